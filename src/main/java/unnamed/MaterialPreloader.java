/*
 * Passes shapes between the caller's thread and a background looper thread. enqueue adds shapes to
 * a pending set. processLoaded, called repeatedly, refreshes loaded shapes for up to 10 ms and,
 * while pending shapes remain, posts message 1 so PreloaderHandler runs drainPending in the
 * background, which moves shapes to the loaded list. An OutOfMemoryError there is stored and
 * rethrown by the next processLoaded.
 */
package unnamed;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class MaterialPreloader {
	static Logger log = new Logger(MaterialPreloader.class);
	
	Handler handler;
	private HashSet<Shape> pendingAssets = new HashSet<Shape>();
	private ArrayList<Shape> loadedAssets = new ArrayList<Shape>();
	
	OutOfMemoryError deferredError = null;
	
	/**
	 * Blocks, polling every 10 ms, until the background thread has created its handler, so
	 * processLoaded can post to it.
	 */
	public MaterialPreloader() {
		Thread t = new Thread(new PreloaderRunnable(this));
		t.start();
		
		while (handler == null) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
	}
	
	public synchronized void enqueue(Collection<Shape> assets) {
		pendingAssets.addAll(assets);
	}
	
	final synchronized void drainPending() {
		// Stops after the first shape whose hasAlpha2() is true and leaves the rest for a later
		// message; the set gives no fixed order.
		while (true) {
			Shape next = pollPending();
			if (next == null) return;
			boolean stop = next.hasAlpha2();
			markLoaded(next);
			if (stop) return;
		}
	}
		
	private synchronized Shape pollPending() {
		return pendingAssets.isEmpty() ? null : pendingAssets.iterator().next();
	}

	private synchronized boolean isPendingEmpty() {
		return pendingAssets.isEmpty();
	}
	
	private synchronized void markLoaded(Shape om) {
		pendingAssets.remove(om);
		loadedAssets.add(om);
	}
	
	private synchronized Shape pollLoaded() {
		// Takes from the end, so the most recently loaded shape is refreshed first.
		return loadedAssets.isEmpty() ? null : loadedAssets.remove(loadedAssets.size()-1);
	}
	
	public synchronized boolean isEmpty() {
		return pendingAssets.isEmpty() && loadedAssets.isEmpty();
	}

	public synchronized void freeMemory() {
		pendingAssets.clear();
		loadedAssets.clear();
	}

	public void processLoaded() {
		if (deferredError != null) {
			OutOfMemoryError toThrow = deferredError;
			deferredError = null;
			throw toThrow;
		}
		
		long start = AnimationTimer.getAnimTimeMillis();
		int count = 0;
		while (AnimationTimer.getAnimTimeMillis() - start < 10) {
			Shape om = pollLoaded();
			if (om != null) {
				om.refresh();
				count ++;
				continue;
			}
			// Posts only when no request is already queued, so repeated calls don't pile up
			// messages.
			if (!isPendingEmpty() && !handler.hasMessages(1)) {
				handler.sendEmptyMessage(1);
			}
			break;
		}
	}
	
	public void onDestroy() {
		log.debug("Activity: SwMaterialPreloader.onDestroy()");
		handler.getLooper().quit();
		handler = null;
	}
}
