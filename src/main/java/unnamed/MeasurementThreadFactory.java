/*
 * Names threads measurement-1, measurement-2 and so on from one static counter shared by every
 * factory instance, and creates each one as a MeasurementThread.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class MeasurementThreadFactory implements ThreadFactory {
	private static final AtomicInteger threadCounter = new AtomicInteger();
	@Override
	public Thread newThread(Runnable runnable) {
		int count = threadCounter.incrementAndGet();
		String name = "measurement-" + count;
		return new MeasurementThread(runnable, name);
	}
}
