/*
 * When run, raises the stored lifetime quest count by one.
 */
package unnamed;

final class BackgroundRefresher implements Runnable {
    @Override
    public void run() {
        PrefKey.LIFETIME_N_QUESTS.writeInt(Quest.getLifetimeQuestCount() + 1);
    }
}
