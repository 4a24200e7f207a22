/*
 * Server call for the "user" API plus static bookkeeping of the signed-in user. The current user
 * loads lazily from the SERVER_USER_ME preference and is dropped when the OAuth account name
 * changes. When absent, it is fetched or created on a background thread. Creation and saveUser PUT
 * through executeAsync, and their callbacks write the returned user back to the preference and
 * cache.
 */
package unnamed;

import com.garvinex.common.json.SwServerUser;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;

public class MessageFilter extends ServerCall<SwServerUser>
{
  static final Logger           log      = new Logger(MessageFilter.class);
  static final MessageFilter    INSTANCE = new MessageFilter();
  static final Gson          gson     = GameJson.getGson();
  private static SwServerUser   currentUser;
  /**
   * Guarded by its own monitor; cacheUser and clearCachedUser take it while already holding the
   * class lock.
   */
  private static final HashMap<String, SwServerUser> usersById = new HashMap<>();

  private MessageFilter() {
  }

  @Override
  protected String getApiName()
  {
    return "user";
  }

  @Override
  public Type getResultType() {
    return new UserListTypeToken(this).getType();
  }

  @Override
  public boolean requiresAuth()
  {
    return true;
  }

  /**
   * The authorization label becomes the account id. The GOOGLE provider also sets the OAuth
   * account name and uses getEmail as the google id. A non-empty getSecret is stored as the email
   * with its verified flag.
   */
  final SwServerUser buildNewUser() throws ServiceException
  {
    LoginResult auth = getAuthProvider().getAuthorization();
    String id = auth.getLabel();
    SwServerUser user = new SwServerUser();
    user.setAccountId(id);
    if (auth.getProvider() == LoginProvider.GOOGLE) {
      user.setGAccountName(AuthProvider.getOauthAccountName());
      String gid = auth.getEmail();
      user.setGoogleId(gid);
      log.assertFalse(StringUtil.isEmptyString(gid), "cupfm blank gid");
    }
    String email = auth.getSecret();
    if (!StringUtil.isEmptyString(email)) {
      user.setEmail(email);
      boolean verified = auth.isVerified();
      user.setEmailVerified(verified);
    } else {
      log.error("cupfm blank email");
    }
    user.setLocale(Locale.getDefault().toString());
    return user;
  }

  /**
   * Reads the preference only while nothing is cached; users that fail to parse or fail
   * isIdentified are logged and skipped. If a known OAuth account name differs from the cached
   * user's, the stored user is erased and null is returned. Callers receive
   * currentUser.shallowCopy(), not the field itself.
   */
  public static synchronized SwServerUser getCurrentUser()
  {
    if (currentUser == null) {
      String savedJson = PrefKey.SERVER_USER_ME.getString(null);
      if (savedJson != null) {
        try {
          SwServerUser u = gson.fromJson(savedJson, SwServerUser.class);
          if (u.isIdentified())
            cacheUser(u);
          else
            log.warn("Invalid savedJson ", savedJson);
        }
        catch (Exception e)
        {
          log.error("Failed savedJson ", savedJson, e);
        }
      }
    }
    String accountName = AuthProvider.getOauthAccountName();
    if ((accountName != null) && (currentUser != null) && (!accountName.equals(currentUser.getGAccountName()))) {
      PrefKey.SERVER_USER_ME.setString(null);
      clearCachedUser();
    }
    return currentUser != null ? currentUser.shallowCopy() : null;
  }

  public static String getCurrentAccountId() {
    SwServerUser u = getCurrentUser();
    return u != null ? u.getAccountId() : null;
  }

  public static boolean isCurrent(SwServerUser u)
  {
    return u == null ? false : u.equals(getCurrentUser());
  }

  public static boolean isCurrentAccountId(String accountId)
  {
    SwServerUser u = getCurrentUser();
    return (u != null) && (u.getAccountId().equals(accountId));
  }

  /**
   * Answers at once on the calling thread when a current user exists; otherwise it starts
   * FetchOrCreateUserTask on a new thread and returns. callback may be null.
   */
  public static synchronized void fetchCurrentUser(boolean silent, ResultCallback<SwServerUser> callback) {
    INSTANCE.warnIfNullCs();
    SwServerUser user = getCurrentUser();
    if (user != null) {
      if (callback != null) callback.onSuccess(Arrays.asList(new SwServerUser[] { user }));
    }
    else
      new Thread(new FetchOrCreateUserTask(silent, callback)).start();
  }

  static synchronized void cacheUser(SwServerUser u)
  {
    synchronized (usersById) {
      usersById.put(u.getAccountId(), u);
    }
    currentUser = u;
  }

  private static synchronized void clearCachedUser() {
    SwServerUser prevUser = currentUser;
    if (prevUser != null)
      synchronized (usersById) {
        usersById.remove(prevUser.getAccountId());
      }
    currentUser = null;
  }

  /**
   * Logs out when a current user's account id differs from the login result's label, and returns
   * whether it did.
   */
  public static boolean logoutIfChanged(LoginResult lr)
  {
    boolean response = false;
    SwServerUser user = getCurrentUser();
    if ((user != null) && (!user.getAccountId().equals(lr.getLabel()))) {
      logout();
      response = true;
    }
    return response;
  }

  public static synchronized void saveUser(SwServerUser user, boolean silent, ResultCallback<SwServerUser> callback)
  {
    INSTANCE.executeAsync(ApiMethod.PUT, Arrays.asList(new SwServerUser[] { user }), silent, 1, 1, new UpdateUserCallback(callback));
  }

  public static void logout()
  {
    PrefKey.SERVER_USER_ME.setString(null);
    clearCachedUser();
  }

  /**
   * Returns the shared instance for accountId, adding one that holds only the id if none exists; a
   * non-empty screenName replaces the stored one.
   */
  public static SwServerUser findOrCreateUser(String accountId, String screenName)
  {
    log.assertFalse(StringUtil.isEmptyString(accountId), "findOrCreate blank id");
    synchronized (usersById) {
      SwServerUser u = usersById.get(accountId);
      if (u == null) {
        u = new SwServerUser();
        u.setAccountId(accountId);
        usersById.put(accountId, u);
      }
      if (!StringUtil.isEmptyString(screenName))
        u.setScreenName(screenName);
      return u;
    }
  }

  /**
   * Accepts only SERVER_USER_ACCOUNT_DISABLED errors. The message must match dataPattern: an end
   * value of 0 clears the stored record, any other value stores the whole message. Parse failures
   * are logged silently and change nothing.
   */
  public static void handleAccountDisabled(ServiceException e)
  {
    if (e.cause != ErrorCause.SERVER_USER_ACCOUNT_DISABLED)
      throw new IllegalArgumentException("Wrong type ", e);
    String msgData = e.getMessage();
    try
    {
      Matcher m = ServiceException.dataPattern.matcher(msgData);
      if (!m.matches()) {
        throw new IllegalStateException("No match");
      }
      int warnings = Integer.parseInt(m.group(1));
      long endDate = Long.parseLong(m.group(2));
      String tag = m.group(3);
      if (endDate == 0L) {
        PrefKey.USER_ACCOUNT_DISABLED.setString(null);
        Registry.matches(4012241996240909241L, "");
      } else {
        PrefKey.USER_ACCOUNT_DISABLED.setString(msgData);
        Registry.matches(4012241996240909241L, msgData);
      }
    }
    catch (Exception c)
    {
      log.errorSilent("Cannot parse ", msgData, "; got ", c);
    }
  }
}
