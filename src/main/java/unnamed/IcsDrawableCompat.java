/*
 * Adds isAutoMirrored, answered by IcsDrawableHelper, and inherits setTint from
 * HoneycombDrawableCompat.
 */
package unnamed;

import android.graphics.drawable.Drawable;

class IcsDrawableCompat extends HoneycombDrawableCompat {
	@Override
	public boolean isAutoMirrored(Drawable drawable) {
		return IcsDrawableHelper.isAutoMirrored(drawable);
	}

}
