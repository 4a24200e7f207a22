/*
 * Reacts to a difficulty change by asking the player, through the screen's dialog helper, whether
 * to restart the quest or finish without the change; only the confirm path resets the battle.
 */
package unnamed;

import com.garvinex.swords.R;
import com.garvinex.swords.views.DifficultyCallbacks;

class DifficultyListener implements DifficultyCallbacks {

    final BattleScreen owner;

    DifficultyListener(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onDifficultyChanged() {
        owner.dialogHelper.show(owner.dialogTarget, R.string.difficulty_changed, null,
                new DifficultyConfirmListener(this), R.string.restart_quest,
                R.string.finish_without_change);
    }

}
