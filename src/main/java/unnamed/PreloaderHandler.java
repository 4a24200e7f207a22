/*
 * For each message, runs drainPending on the preloader's background thread and stores any
 * OutOfMemoryError in deferredError, so processLoaded throws it on the caller's thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

class PreloaderHandler extends Handler {
	final PreloaderRunnable runnable;

	PreloaderHandler(PreloaderRunnable runnable) {
		this.runnable = runnable; 
	}
	@Override
	public void handleMessage(Message msg) {
		try {
			runnable.preloader.drainPending();
		} catch (OutOfMemoryError e) {
			MaterialPreloader.log.warn("SwMaterialPreloader background thread got OutOfMemory; queuing deferred throw");
			runnable.preloader.deferredError = e;
		}
	}
}
