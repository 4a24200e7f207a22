// Stand-in for support-v4's DialogFragment (served only as an AAR), built on the platform
// android.app.DialogFragment.
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {
    public void show(FragmentManager manager, String tag) {
        // Shows the dialog through the platform fragment manager.
        show(manager.platform, tag);
    }
}
