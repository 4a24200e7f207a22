// Stand-in for support-v4's FragmentActivity (served only as an AAR), built on the platform
// Activity and its fragment manager.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        // Returns a new wrapper on each call, whereas the support class returns one lasting
        // manager.
        return new FragmentManager(getFragmentManager());
    }
}
