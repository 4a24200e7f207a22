/*
 * Adds one to the lifetime count of joined raids kept in preferences and logs the new total.
 */
package unnamed;

final class IncrementJoinedTask implements Runnable {
   @Override public void run() {
      final int nJoined = RaidQuest.getLifetimeNJoined() + 1;
      PrefKey.LIFETIME_N_RAIDS_JOINED.writeInt(nJoined);
      RaidQuest.log.debug("incrementLifetimeNJoined ", nJoined);
   }
}
