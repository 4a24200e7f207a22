/*
 * Handles the login dialog's buttons: accepting starts the provider's login flow and sends a
 * launch screen, cancelling sends a cancel screen, both under the provider's auth path.
 */
package unnamed;

import com.garvinex.swords.views.DialogCallback;

class LoginDialogCallback implements DialogCallback {
  final LoginDialogRunnable parent;

  LoginDialogCallback(LoginDialogRunnable parent) {
    this.parent = parent;
  }

  @Override
  public void accept() {
    AuthProvider.log.debug("showLoginDialog ok");
    try {
      // If startLoginFlow throws, the launch screen is not sent and the failure is only logged.
      parent.provider.startLoginFlow();
      Analytics.sendScreenWithDimensions(parent.provider.getAuthPath() + "/loginLaunch");
    } catch (ServiceException e) {
      AuthProvider.log.warn("showLoginDialog ok got ", e);
    }
  }

  @Override
  public void cancel() {
    Analytics.sendScreenWithDimensions(parent.provider.getAuthPath() + "/loginCancel");
  }
}
