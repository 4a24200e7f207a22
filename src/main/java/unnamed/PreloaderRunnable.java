/*
 * Body of the preloader's background thread: it prepares a looper, publishes a PreloaderHandler
 * bound to it, which the MaterialPreloader constructor waits for, and handles messages until
 * onDestroy quits the looper.
 */
package unnamed;

import android.os.Looper;

class PreloaderRunnable implements Runnable {
	final MaterialPreloader preloader;

	PreloaderRunnable(MaterialPreloader preloader) { this.preloader = preloader; }
	@Override
	public void run() {
		Looper.prepare();
		preloader.handler = new PreloaderHandler(this);
		Looper.loop();
	}
}
