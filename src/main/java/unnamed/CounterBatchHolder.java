/*
 * Keeps an atomically swappable CounterBatch reference. flush forwards to it, and does nothing
 * while the reference is null.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public abstract class CounterBatchHolder {
	private final AtomicReference<CounterBatch> counter = new AtomicReference<CounterBatch>();

	public void flush() {
		CounterBatch current = counter.get();
		if (current != null) {
			current.flush();
		}
	}
}
