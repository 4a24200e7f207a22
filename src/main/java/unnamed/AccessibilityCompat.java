/*
 * Picks an accessibility implementation once, at class load, from the SDK level (19 and up, 14 and
 * up, or older), and wraps each event in a new AccessibilityRecordWrapper.
 */
package unnamed;

import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

public class AccessibilityCompat {

	private static AccessibilityImpl compat;

	static {
		int sdkVersion = Build.VERSION.SDK_INT;
		if (sdkVersion >= 19) {
			compat = new AccessibilityApi19Impl();
		}else if(sdkVersion >= 14) {
			compat = new DefaultComponent();
		} else {
			compat = new EmptyListener();
		}
	}

	public static AccessibilityRecordWrapper wrapEvent(AccessibilityEvent event) {
		return new AccessibilityRecordWrapper(event);
	}
}
