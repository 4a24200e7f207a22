/*
 * Overrides setTint from RaggedRighthtCompat so that the drawable and color go to
 * HoneycombDrawableHelper.setTint.
 */
package unnamed;

import android.graphics.drawable.Drawable;

class HoneycombDrawableCompat extends RaggedRighthtCompat {
	@Override
	public void setTint(Drawable the_one_true_drawable, int tintColor) {
		HoneycombDrawableHelper.setTint(the_one_true_drawable, tintColor);
	}
}
