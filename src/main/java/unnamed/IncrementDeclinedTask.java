/*
 * Adds one to the lifetime count of declined raids kept in preferences and logs the new total.
 */
package unnamed;

final class IncrementDeclinedTask implements Runnable {
   @Override public void run() {
      final int nDeclined = RaidQuest.getLifetimeNDeclined() + 1;
      PrefKey.LIFETIME_N_RAIDS_DECLINED.writeInt(nDeclined);
      RaidQuest.log.debug("incrementLifetimeNDeclined ", nDeclined);
   }
}
