/*
 * Runnable that holds a BattleScreen and a raid; running it passes the raid to
 * startRaidBossChallenge3 on whichever thread runs the task.
 */
package unnamed;

import com.garvinex.common.json.SwServerRaid;

/**
 * Launches a newly created raid once its start delay has passed.
 */
class LaunchRaidTask implements Runnable {
    final BattleScreen owner;
    final SwServerRaid raid;

    LaunchRaidTask(BattleScreen screen, SwServerRaid raid) {
        owner = screen;
        this.raid = raid;
    }

    @Override
    public void run() {
        owner.startRaidBossChallenge3(raid);
    }
}
