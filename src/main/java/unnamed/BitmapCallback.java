/*
 * Receives an achievement icon bitmap after GameAchievement.loadIcon loads it.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapCallback {
	public abstract void onBitmapLoaded(Bitmap image);
}
