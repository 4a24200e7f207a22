/*
 * Holds the process-wide authorization provider and the cached login result that background
 * fetches fill in. create swaps the placeholder NoAuthProvider for a GoogleAuthProvider on its
 * first call and returns that same instance afterwards. checkAuthorized answers from the cache and
 * otherwise starts an AuthCheckRunnable thread, which calls getAuthorization. That method is
 * synchronized per instance and calls the subclass's fetchAuthorization only while the cache lacks
 * a user id. Replacing the stored account name, or forgetting the cached result, empties the cache
 * so the next getAuthorization fetches again.
 */
package unnamed;

import android.app.Activity;
import android.os.SystemClock;

import com.garvinex.swords.SwApplication;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AuthProvider {

  static final Logger log = new Logger(AuthProvider.class);
  private static boolean initialized = false; // set true after first cAS
  /**
   * Starts as a NoAuthProvider and create only assigns a new provider, so getInstance never
   * returns null, even before create runs.
   */
  private static AuthProvider instance = new NoAuthProvider();
  /**
   * Guards the read, compare and write of the stored account name in setOauthAccountName.
   */
  private static final Object lock = new Object();

  private final AtomicBoolean resolving = new AtomicBoolean(false);
  /**
   * Number of AuthCheckRunnable threads now fetching with autoResolve set; the Google subclass
   * launches resolution UI only while it is above zero.
   */
  private final AtomicInteger autoResolveCount = new AtomicInteger(0);
  /**
   * Cached authorization; a result without a user id means a fetch is still needed.
   */
  private LoginResult auth = LoginResult.empty();
  /**
   * Handed to DialogUtil.showDialogOnce by LoginDialogRunnable, so every login prompt from this
   * provider shares it.
   */
  final AtomicBoolean loginDialogShown = new AtomicBoolean(false);

  public static synchronized AuthProvider create(Activity activity) {
    // Later calls keep the first provider, so the activity argument has no effect after the first
    // call.
    if (!initialized) {
      AuthProvider result;
        result = new GoogleAuthProvider(activity);
        log.debug("cAS G");
      instance = result;
      initialized = true;
    }
    return instance;
  }

  public static AuthProvider getInstance() {
    return instance;
  }


  /**
   * @return The stored OAuth account name, or null if none has been selected yet.
   */
  public static String getOauthAccountName() {
    return PrefKey.OAUTH_ACCOUNT_NAME.getString(null);
  }

  public static boolean setOauthAccountName(String accountName) {
    boolean warnDirty = false;
    // Blank names are logged and rejected, and the method then returns false.
    if (StringUtil.isEmptyString(accountName)) {
      log.error("sOAMAN got blank ", accountName);
    } else {
      synchronized (lock) {
        String oman = getOauthAccountName();
        // The preference is written only when the value differs: stored null and new "a" writes,
        // stored "a" and new "a" does not.
        if (oman == null || !oman.equals(accountName)) {
          log.debug("sOAMAN from ", oman, " to ", accountName);
          PrefKey.OAUTH_ACCOUNT_NAME.setString(accountName);
        }

        // Going from null to a name is not dirty; only replacing a different existing name clears
        // the cached auth and returns true.
        if (oman != null && !oman.equals(accountName)) {
          warnDirty = true;
        }
        if (warnDirty) {
          // the account changed: drop the cached authorization
          AuthProvider oas = getInstance();
          if (oas != null) {
            oas.clearAuth();
          } else {
            log.warn("sOAMAN null oas");
          }
        }
      }
    }
    return warnDirty;
  }

  protected AuthProvider(Activity activity) {
    this.activity = activity;
  }

  private final Activity activity;

  protected Activity getActivity() {
    return activity;
  }

  // counts the threads currently allowed to auto-resolve auth errors
  protected void incrementAutoResolve(boolean autoResolve) {
    if (autoResolve) {
      int value = autoResolveCount.incrementAndGet();
      log.check(0 <= value && value <= 5, "autoResolveIncrement out of range ", value);
    }
  }
  protected void decrementAutoResolve(boolean autoResolve) {
    if (autoResolve) {
      int value = autoResolveCount.decrementAndGet();
      log.check(0 <= value && value <= 5, "autoResolveDecrement out of range ", value);
    }
  }

  protected boolean isAutoResolving() {
    return (autoResolveCount.get() > 0);
  }

  /**
   * Must run off the main thread because the subclass fetch may block on the network and on retry
   * sleeps.
   */
  public synchronized LoginResult getAuthorization() throws ServiceException {
    log.assertFalse(SwApplication.isOnMainThread(),  "gAI on UI");
    LoginResult result = auth;
    // Fetches only when the cache has no user id, and the new result is cached before
    // MessageFilter.logoutIfChanged sees it.
    if (!result.hasUserId()) {
      result = auth = fetchAuthorization();
      MessageFilter.logoutIfChanged(result);
    }
    log.assertTrue(result.hasUserId(),  "gAI not authorized");

    return result;
  }

  /** @return true iff authorized now */
  public boolean checkAuthorized(boolean autoResolve) {
    final long ct0 = SystemClock.uptimeMillis();
    // A cached user id returns true at once, without starting a thread.
    if (auth.hasUserId()) {
      return true;
    }


    // not authorized yet: fetch on a background thread
    new Thread(new AuthCheckRunnable(this, autoResolve, ct0)).start();
    // False means only that a fetch was started; its result lands in the cache later.
    return false;
  }

  protected void clearAuth() {
    auth = LoginResult.empty();
  }

  public final void forget(LoginResult prime) {
    // Null results and results without a user id are ignored.
    if (prime == null || !prime.hasUserId()) {
      return;
    }
    // The subclass hook gets the result being forgotten before it is compared with the cache.
    storeAuth(prime);
    // drop the cached authorization if it is the one being forgotten
    if (prime.getUserId().equals(auth.getUserId())) {
      clearAuth();
    }
  }

  public void showLoginDialog(final int titleId, final int messageId) {
    // Only providers that report a login flow are expected here; the dialog itself is built on the
    // UI thread.
    log.assertTrue(hasLoginFlow(), "showLoginDialog no login flow");

    getActivity().runOnUiThread(new LoginDialogRunnable(this, titleId, messageId));
  }

  protected String getAuthPath() {
    // Analytics path prefix, for example "auth/Google" for the Google provider.
    return "auth/" + getName();
  }

  @Override
  public String toString() {
    return getName() + " " + auth;
  }

  /// ABSTRACT ----------------------------------------------------------------


  /**
   * Makes sure an OAuth account name is selected for this device.
   */
  public abstract void ensureAccountSelected() throws ServiceException;

  protected abstract void storeAuth(LoginResult auth);

  /**
   * Fetches a new authorization. Only call when not on main.
   */
  public abstract LoginResult fetchAuthorization() throws ServiceException;

  public abstract String getName();

  public abstract boolean hasLoginFlow();
  protected abstract void startLoginFlow() throws ServiceException;

}
