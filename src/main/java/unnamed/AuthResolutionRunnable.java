/*
 * Runs on the UI thread to show the Play services error dialog for a recoverable availability
 * error raised during a token fetch.
 */
package unnamed;

import android.app.Dialog;
import android.view.WindowManager;

import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;

class AuthResolutionRunnable implements Runnable {
  final GoogleAuthProvider owner;
  final int errorCode;
  final GooglePlayServicesAvailabilityException exception;

  AuthResolutionRunnable(GoogleAuthProvider owner, int errorCode, GooglePlayServicesAvailabilityException exception) {
    this.owner = owner;
    this.errorCode = errorCode;
    this.exception = exception;
  }

  @Override
  public void run() {
    try {
      final Dialog dialog = com.google.android.gms.common.GooglePlayServicesUtil.getErrorDialog(errorCode, owner.getActivity(), 9105);
      StringUtil.showDialogSafely(dialog);
    } catch (WindowManager.BadTokenException e2) {
      GoogleAuthProvider.log.warn("rgat failed e2 ", e2, " e ", exception);
    }
  }
}
