/*
 * Forwards each game-over choice to BattleScreen: onReplay restarts the quest, onShare and onExit
 * open the recording's share and save screens, and onDismiss and onNextLevel both call
 * launchMapOrStartRaid. onXpAnimationDone does nothing.
 */
package unnamed;

import com.garvinex.swords.views.GameOverListener;

/**
 * The game-over view's choices: play the quest again, go on, watch the recorded highlights (with a
 * save button) or share them.
 */
class CombatGameOverListener implements GameOverListener {
    final BattleScreen owner;

    CombatGameOverListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onReplay() {
        owner.restartQuest();
    }

    @Override
    public void onShare() {
        owner.showRecordingShare();
    }

    @Override
    public void onExit() {
        owner.showRecordingSave();
    }

    @Override
    public void onDismiss() {
        owner.launchMapOrStartRaid();
    }

    @Override
    public void onNextLevel() {
        owner.launchMapOrStartRaid();
    }

    @Override
    public void onXpAnimationDone() {
    }
}
