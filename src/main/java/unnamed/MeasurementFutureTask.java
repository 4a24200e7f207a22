/*
 * FutureTask whose setException first reports the failure to the queue's uncaughtHandler. If no
 * handler is set, it logs the failure under tag GAv4 when error logging is enabled. It then still
 * records the failure, so get() throws.
 */
package unnamed;

import android.util.Log;

import java.util.concurrent.FutureTask;

class MeasurementFutureTask extends FutureTask {
	final MeasurementExecutor executor;
	MeasurementFutureTask(MeasurementExecutor executor, Runnable runnable, Object arg) {
		super(runnable, arg);
		this.executor = executor;
	}
	@Override
	protected void setException(Throwable thrown) {
		Thread.UncaughtExceptionHandler handler = executor.queue.uncaughtHandler;
		if (handler != null) {
			handler.uncaughtException(Thread.currentThread(), thrown);
		} else {
			if (Log.isLoggable("GAv4", 6)) {
				Log.e("GAv4", "MeasurementExecutor: job failed with " + thrown);
			}
		}
		super.setException(thrown);
	}
}
