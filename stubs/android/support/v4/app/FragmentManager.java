// Stand-in for support-v4's FragmentManager (served only as an AAR): the platform
// android.app.FragmentManager of a FragmentActivity.
package android.support.v4.app;

/**
 * Only wraps the platform manager and offers none of the support class's methods.
 */
public class FragmentManager {
    final android.app.FragmentManager platform;

    FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }
}
