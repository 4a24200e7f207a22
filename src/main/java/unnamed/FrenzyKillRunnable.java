/*
 * Flashes a player-killed-a-foe message naming the player, unless the name equals the current
 * user's display name, so the user is not told about their own kills.
 */
package unnamed;

import com.garvinex.swords.R;

class FrenzyKillRunnable implements Runnable {
    final BattleScreen owner;
    final String name;

    FrenzyKillRunnable(BattleScreen screen, String n) {
        owner = screen;
        name = n;
    }

    @Override
    public void run() {
        if (!MessageFilter.getCurrentUser().getDisplayName().equals(name)) {
            BattleScreen.log.debug("registerFrenzyKills ", name, " got one");
            owner.flashText(true, StringUtil.getStringInsertObject(R.string.flash_player_X_killed_a_foe, name));
        }
    }
}
