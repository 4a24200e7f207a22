/*
 * Handles the reply to the user-creation PUT: stores the first returned user as JSON in
 * SERVER_USER_ME, caches it as current, records an analytics event, then forwards the result or
 * error to the task's callback.
 */
package unnamed;

import com.garvinex.common.json.SwServerUser;

import java.util.Collection;

class CreateUserCallback
  implements ResultCallback<SwServerUser>
{
  final FetchOrCreateUserTask task;

  CreateUserCallback(FetchOrCreateUserTask task)
  {
    this.task = task; }

  @Override
  public void onSuccess(Collection<SwServerUser> users) {
    try {
      SwServerUser u = (SwServerUser)users.iterator().next();
      String newJson = MessageFilter.gson.toJson(u);
      PrefKey.SERVER_USER_ME.setString(newJson);
      MessageFilter.cacheUser(u);
      Analytics.trackEvent("Debug", "userAccount", "created", 1);
      MessageFilter.log.debug("gocm saved");
    }
    finally {
      // In finally, so the caller is notified even if saving throws.
      if (this.task.callback != null) this.task.callback.onSuccess(users);
    }
  }

  @Override
  public void onError(ServiceException se) {
    if (this.task.callback != null) this.task.callback.onError(se);
  }
}
