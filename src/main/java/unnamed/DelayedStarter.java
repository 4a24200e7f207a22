/*
 * Bridges the delayed main-thread message from PromptScheduler.schedule to
 * PromptScheduler.runWorker.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

final class DelayedStarter implements Handler.Callback
{
  @Override
  public boolean handleMessage(Message msg)
  {
    PromptScheduler.runWorker();
    return true;
  }
}
