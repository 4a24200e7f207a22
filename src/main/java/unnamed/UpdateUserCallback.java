/*
 * Handles the reply to saveUser's PUT: saves the first returned user as JSON in SERVER_USER_ME,
 * caches it as current, then passes the response or error to the wrapped callback if there is one.
 */
package unnamed;

import com.garvinex.common.json.SwServerUser;

import java.util.Collection;

final class UpdateUserCallback
  implements ResultCallback<SwServerUser>
{
  final ResultCallback<SwServerUser> callback;

  UpdateUserCallback(ResultCallback<SwServerUser> callback)
  {
    this.callback = callback; }

  @Override
  public void onSuccess(Collection<SwServerUser> response) {
    try {
      SwServerUser u = (SwServerUser)response.iterator().next();
      String newJson = MessageFilter.gson.toJson(u);
      PrefKey.SERVER_USER_ME.setString(newJson);
      MessageFilter.cacheUser(u);
      MessageFilter.log.debug("gocm updated");
    } finally {
      // In finally, so the caller hears back even if saving throws.
      if (this.callback != null) this.callback.onSuccess(response); 
    }
  }

  @Override
  public void onError(ServiceException e) {
    if (this.callback != null) this.callback.onError(e); 
  }
}
