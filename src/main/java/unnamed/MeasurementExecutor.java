/*
 * Executor with a single thread, whose threads come from MeasurementThreadFactory and whose
 * submitted tasks are wrapped in MeasurementFutureTask.
 */
package unnamed;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class MeasurementExecutor extends ThreadPoolExecutor {
	final MeasurementQueue queue;
	public MeasurementExecutor(MeasurementQueue queue) {
		// One core thread and one maximum thread over an unbounded queue, so tasks run one at a
		// time in arrival order.
		super(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
		this.queue = queue;
		this.setThreadFactory(new MeasurementThreadFactory());
	}
	@Override
	protected <T> RunnableFuture<T> newTaskFor(Runnable work, T result) {
		return new MeasurementFutureTask(this, work, result);
	}
}
