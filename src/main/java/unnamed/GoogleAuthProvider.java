/*
 * Obtains a Google ID token for the stored account and turns it into a LoginResult, retrying
 * network failures on a fixed schedule. ensureAccountSelected chooses the account name first, from
 * the games sign-in player id, the stored name or the device's single Google account, and starts
 * sign-in when it cannot choose. fetchAuthorization then requests the token. Recoverable errors
 * launch UI on the owning activity only while some caller is auto-resolving, and each such error
 * still ends the fetch with an exception.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.garvinex.swords.SwApplication;

import java.io.IOException;

public class GoogleAuthProvider extends AuthProvider {

  static final Logger log = new Logger(GoogleAuthProvider.class);
  /**
   * Seconds to wait before each attempt, and its length is the number of attempts: attempt 0 runs
   * at once, attempt 1 after 5 s, attempt 2 after another 15 s.
   */
  private static final int[] retryDelays = {0/*immediate*/, 5/*seconds*/, 15/*seconds*/};

  protected GoogleAuthProvider(Activity activity) {
    super(activity);
  }


  @Override
  public synchronized LoginResult fetchAuthorization() throws ServiceException {

    log.assertNotNull(getActivity(),  "rgat without resolution activity");
    log.assertFalse(SwApplication.isOnMainThread(),  "rgat on UI");

    final RequestContext ctx = new RequestContext();
    for (int ii = 0; ii < retryDelays.length; ++ii) {
      log.debug("rgat ", ii);
      final int delay = retryDelays[ii];
      if (delay > 0) {
        try {
          // An interrupt only cuts the wait short; the attempt still runs.
          Thread.sleep(delay * 1000L);
        } catch (InterruptedException e) {
          // ignore is ok
        }
      }

      // Connectivity and the account name are checked on every attempt, so going offline or losing
      // the account during a wait ends the loop with that cause.
      if (!SwApplication.isNetworkConnected()) {
        throw new ServiceException(ErrorCause.CLIENT_NOT_CONNECTED, "offline");
      }

      final String accountName = getOauthAccountName();
      if (accountName == null) {
        throw new ServiceException(ErrorCause.CLIENT_AUTH_NO_ACCOUNT_SELECTED, "rgat getAccountName is null");
      }
      final String scope = "audience:server:client_id:" + "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
      try {
        // GoogleAuthUtil.getToken blocks, which is why this method must stay off the main thread.
        final String token = GoogleAuthUtil.getToken(SwApplication.getContext(), accountName, scope);
        final TokenResponse tr = TokenResponse.parse(ctx, token);
        log.debug("rgat success");
        final AccountInfo account = tr.getAccountInfo();
        final String secret = account.getSecret();
        final boolean dev = account.isDev();
        final String subject = account.getSubject();
        // The user id is derived from the token's subject, not from the account name.
        final String userId = AccountIds.createAccountId(subject);
        return LoginResult.of(token, account.getGoogleName(), subject, null, secret, dev, userId);
      } catch (GooglePlayServicesAvailabilityException e) {
        log.debug("rgat gpsa ", e);
        // Resolution UI is launched only when some AuthCheckRunnable asked for auto-resolve;
        // otherwise the error just propagates.
        if (isAutoResolving()) {
          final int ec = e.getConnectionStatusCode();
          if (com.google.android.gms.common.GooglePlayServicesUtil.isUserRecoverableError(ec)) {
            getActivity().runOnUiThread(new AuthResolutionRunnable(this, ec, e));
          }
          else {
            log.error("rgat not ure ec ", ec, " e ", e);
          }
        }

        // Thrown whether or not resolution UI was shown, so no retry follows.
        throw new ServiceException(ErrorCause.CLIENT_AUTO_RESOLVED, "rgat resolved " + e.getMessage(), e);
      } catch (UserRecoverableAuthException e) {
        log.debug("rgat urae ", e);
        if (isAutoResolving()) {
          try {
            final Intent i = e.getIntent();
            // The recovery screen's result comes back to the activity under request code 9106.
            getActivity().startActivityForResult(i, 9106);
          } catch (Exception e2) {
            log.error("rgat urae failed e2 ", e2, " e ", e);
          }
        }
        throw new ServiceException(ErrorCause.CLIENT_AUTO_RESOLVED, "rgat resolved " + e.getMessage(), e);
      } catch (GoogleAuthException e) {
        final String pkg = SwApplication.getContext().getPackageName();
        log.warn("rgat gae ", e, " p: ", pkg, " a: ", accountName);
        throw new ServiceException(ErrorCause.CLIENT_AUTH_FAILED, "rgat GAE " + e.getMessage() + " p: " + pkg + " a: " + accountName, e);
      } catch (IOException e) {
        log.debug("rgat IO ", e);
      }
    }

    throw new ServiceException(ErrorCause.CLIENT_AUTH_UNAVAILABLE, "rgat too many retries");
  }

  @Override
  public String getName() {
    return "Google";
  }

  @Override
  public void ensureAccountSelected() throws ServiceException {
    AccountManager mgr = AccountManager.get(SwApplication.getContext());
    Account[] accounts = mgr.getAccountsByType("com.google");
    if (accounts.length == 0) {
      log.debug("No google accounts");
      throw new ServiceException(ErrorCause.CLIENT_AUTH_NO_ACCOUNTS, "no google accounts");
    }

    GamesSignInManager gh = GamesSignInManager.getInstance();
    // Without the games sign-in manager no choice can be made, so the method returns and leaves
    // the stored name unchanged.
    if (gh == null) {
      log.error("cOMAN with null gh; main activity not active?");
      return;
    }

    final String priorOauthAccountName = getOauthAccountName();

    boolean needSelection = true;
    final String gpgSelectedName = gh.getPlayerId();

    // a stored account name that matches the games selection is kept as is
    if (priorOauthAccountName != null) {
      if (priorOauthAccountName.equals(gpgSelectedName)) {
        needSelection = false;
      } else if (gpgSelectedName == null) {
        // no games selection: keep the stored name if the device still has that account
        if (_findMatch(priorOauthAccountName, accounts)) {
          needSelection = false;
        } else {
          log.warn("prior ", priorOauthAccountName, " with null gps and no match in ", accounts);
        }
      } else {
        // The stored name differs from a non-null games selection, so needSelection stays true and
        // the games name replaces it below.
        log.warn("OMAN does not match, update from prior ", priorOauthAccountName, " to gps selection ", gpgSelectedName);
      }
    }

    if (needSelection) {
      // Priority is the games selection, then a lone device account; two accounts and a null
      // player id start sign-in and throw CLIENT_AUTO_RESOLVED.
      if (!StringUtil.isEmptyString(gpgSelectedName)) {
        log.debug("use gps selected account ", gpgSelectedName);
        setOauthAccountName(gpgSelectedName);
      }
      else if (accounts.length == 1) {
        log.debug("no gps selection, use single account ", accounts[0].name);
        setOauthAccountName(accounts[0].name);
      }
      else {
        // show account picker
        log.debug("no gps selection, pick from ", accounts.length);
        gh.startSignIn();
        throw new ServiceException(ErrorCause.CLIENT_AUTO_RESOLVED, "multiple accounts, show picker");
      }
    }
  }

  /**
   * Exact, case-sensitive name comparison against each device account.
   */
  private static boolean _findMatch(String name, Account[] accounts) {
    for (Account acct : accounts) {
      if (acct.name.equals(name)) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected void storeAuth(LoginResult auth) {
    GoogleAuthUtil.invalidateToken(SwApplication.getContext(), auth.getUserId());
  }

  @Override
  public boolean hasLoginFlow() {
    // showLoginDialog expects hasLoginFlow to be true, which this provider never reports.
    return false;
  }

  @Override
  protected void startLoginFlow() {
    log.error("no flow");
  }
}
