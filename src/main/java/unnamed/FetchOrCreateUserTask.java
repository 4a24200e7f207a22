/*
 * Runs on its own thread to build a new user from the current login and PUT it to the server;
 * CreateUserCallback handles the reply and forwards it to callback.
 */
package unnamed;

import com.garvinex.common.json.SwServerUser;

import java.util.Arrays;

final class FetchOrCreateUserTask
  implements Runnable
{
  final boolean silent;
  final ResultCallback<SwServerUser> callback;

  FetchOrCreateUserTask(boolean silent, ResultCallback<SwServerUser> callback)
  {
    this.silent = silent;
    this.callback = callback;
  }

  @Override
  public void run() {
    MessageFilter.log.debug("gocm start");
    SwServerUser user;
    try {
      try {
        MessageFilter.INSTANCE.getAuthProvider().incrementAutoResolve(silent);
        user = MessageFilter.INSTANCE.buildNewUser();
      } finally {
        // Paired in finally, so the auto-resolve increment above is undone even when building the
        // user throws.
        MessageFilter.INSTANCE.getAuthProvider().decrementAutoResolve(silent);
      }
    }
    catch (ServiceException se)
    {
      // A build failure ends the task here, with no server call.
      if (callback != null)
        callback.onError(se);
      return;
    }

    MessageFilter.INSTANCE.executeAsync(ApiMethod.PUT, Arrays.asList(new SwServerUser[] { user }), silent, 1, 1, new CreateUserCallback(this));
  }
}
