/*
 * Adds one to the lifetime count of scouted raids kept in preferences and logs the new total.
 */
package unnamed;

final class IncrementScoutedTask implements Runnable {
   @Override public void run() {
      final int nScouted = RaidQuest.getLifetimeNScouted() + 1;
      PrefKey.LIFETIME_N_RAIDS_SCOUTED.writeInt(nScouted);
      RaidQuest.log.debug("incrementLifetimeNScouted ", nScouted);
   }
}
