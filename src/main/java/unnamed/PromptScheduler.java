/*
 * Posts one delayed message to the main looper; DelayedStarter then starts a background thread
 * running UpdateCheckTask, which ends in applyPending or applyDefault. The static scheduled flag
 * lets only the first schedule call post.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class PromptScheduler
{
  private static final Logger log = new Logger(PromptScheduler.class);
  
  private static boolean scheduled = false;
  
  public static void schedule()
  {
    if (! scheduled)
    {
      scheduled = true;
      Handler handler = new Handler(Looper.getMainLooper(), new DelayedStarter());
      // random delay between 5 and 20 seconds
      long delayMs = (long) (5000.0 + 15000.0 * Math.random());
      handler.sendEmptyMessageDelayed(0, delayMs);
    }
  }
  
  static void runWorker()
  {
    new Thread(new UpdateCheckTask()).start();
  }
  
  static void applyPending()
  {
    log.d("uy1");
    Registry.put(-860430098123306721L, true);
  }
  
  static void applyDefault()
  {
    log.d("uy2");
    VersionTracker versionTracker = VersionTrackerHolder.getVersionTracker(GameItem.getTertiaryInstance());
    versionTracker.markSet(1);
    versionTracker.saveIfNeeded(GameItem.getTertiaryInstance());
    Registry.put(-860430098123306721L, false);
  }
}
