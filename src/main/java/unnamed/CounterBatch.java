/*
 * Holds named counters in a map guarded by lock. flush passes each key and its current value to
 * the subclass's reportCounter and then empties the map, all while holding lock.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class CounterBatch {
	final Object lock = new Object();
	private HashMap<String, AtomicInteger> counters = new HashMap<String, AtomicInteger>();
	
	public void flush() {
		synchronized (lock) {
			for (Map.Entry<String, AtomicInteger> entry : counters.entrySet()) {
				reportCounter(entry.getKey(), entry.getValue().get());
			}
			counters.clear();
		}
	}
	
	protected abstract void reportCounter(String key, int value);
}
