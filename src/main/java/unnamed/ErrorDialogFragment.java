/*
 * Fragment that shows the Play services error dialog for its "dialog_error" argument, using
 * request code 9001.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.android.gms.common.GooglePlayServicesUtil;

public class ErrorDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return GooglePlayServicesUtil.getErrorDialog(getArguments().getInt("dialog_error"), getActivity(), 9001);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the shared flag lets GamesSignInManager connect and handle failures again after
        // the dialog closes.
        GamesSignInManager.resolvingError = false;
        super.onDismiss(dialog);
    }
}
