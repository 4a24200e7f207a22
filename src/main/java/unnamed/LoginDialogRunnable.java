/*
 * Shows the login prompt on the UI thread with the given title and message resources, wiring its
 * buttons to a LoginDialogCallback.
 */
package unnamed;

import com.garvinex.swords.views.DialogUtil;

class LoginDialogRunnable implements Runnable {
  final AuthProvider provider;
  final int titleId;
  final int messageId;

  LoginDialogRunnable(AuthProvider provider, int titleId, int messageId) {
    this.provider = provider;
    this.titleId = titleId;
    this.messageId = messageId;
  }

  @Override
  public void run() {
    AuthProvider.log.debug("showLoginDialog ", StringUtil.getString(titleId));
    // The provider's loginDialogShown flag goes to showDialogOnce, and the negative button uses
    // the platform cancel string.
    DialogUtil.showDialogOnce(provider.getActivity(), provider.loginDialogShown,
        null, titleId, null, messageId, android.R.string.cancel,
        new LoginDialogCallback(this));
  }
}
