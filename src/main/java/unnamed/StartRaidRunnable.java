/*
 * Runs the three screen calls together and in order: initQuestLaunch and initQuestStart prepare
 * the overlay before startRaidBossChallenge4 takes over with the raid.
 */
package unnamed;

/**
 * Opens the raid on the UI thread: the combat overlay is set up for a new quest, as for any
 * launch, then the raid becomes the quest and its join screen is shown.
 */
class StartRaidRunnable implements Runnable {
    final BattleScreen owner;
    final RaidQuest raid;

    StartRaidRunnable(BattleScreen screen, RaidQuest raid) {
        owner = screen;
        this.raid = raid;
    }

    @Override
    public void run() {
        owner.initQuestLaunch();
        owner.initQuestStart();
        owner.startRaidBossChallenge4(raid);
    }
}
