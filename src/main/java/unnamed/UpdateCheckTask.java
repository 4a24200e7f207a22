/*
 * Reads a registry value, tests it against two matchers, and on this worker thread records either
 * the pending or the default outcome.
 */
package unnamed;

final class UpdateCheckTask implements Runnable
{
  @Override
  public void run()
  {
    String update = Registry.takeFirst(1876309561592643638L);
    boolean firstMatch = AppConstants.primaryMatcher.matches(update);
    boolean secondMatch = AppConstants.secondaryMatcher.matches(update);
    // only the second check decides the branch
    if (! secondMatch)
    {
      PromptScheduler.applyDefault();
    }
    else
    {
      PromptScheduler.applyPending();
    }
  }
}
