/*
 * Placeholder provider used until create installs a real one: it has no activity, no account
 * selection and no login flow, and every authorization fetch fails.
 */
package unnamed;

import android.app.Activity;

public class NoAuthProvider extends AuthProvider {
  private static final Logger log = new Logger(NoAuthProvider.class);


  protected NoAuthProvider() {
    super(null);
  }

  @Override
  protected Activity getActivity() {
    // Logged as an error because this provider is built with a null activity, so callers receive
    // null.
    log.error("gRA with AuthNone");
    return super.getActivity();
  }

  @Override
  public void ensureAccountSelected() {

  }

  @Override
  public String getName() {
    return "<none>";
  }

  @Override
  public LoginResult fetchAuthorization() throws ServiceException {
    // Always throws CLIENT_AUTH_UNAVAILABLE, so getAuthorization never caches a result for this
    // provider.
    throw new ServiceException(ErrorCause.CLIENT_AUTH_UNAVAILABLE, "rAT with AuthNone");
  }

  @Override
  protected void storeAuth(LoginResult authResult) { }

  @Override
  public boolean hasLoginFlow() {
    return false;
  }

  @Override
  protected void startLoginFlow() {

  }
}
