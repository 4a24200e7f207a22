/*
 * Applies a raid player's updated battle data to the screen's player list and, for players other
 * than the current one, flashes at most one message: joined if the player is new, otherwise item
 * used if an item is given, otherwise stunned.
 */
package unnamed;

import com.garvinex.common.json.SwPlayerBattleData;
import com.garvinex.common.json.SwServerUser;
import com.garvinex.swords.R;

class PlayerStatsUpdateRunnable implements Runnable {
  final BattleScreen owner;
  final boolean isNew;
                                    final SwServerUser user;
  final SwPlayerBattleData battleData;
  final GameItem item;
  final boolean stunned;

                                    PlayerStatsUpdateRunnable(BattleScreen bs, boolean n, SwServerUser pi, SwPlayerBattleData bd, GameItem i, boolean s) {
        owner = bs;
                                        isNew = n;
                                        user = pi;
                                        battleData = bd;
        item = i;
        stunned = s;
      }

      @Override
      public void run() {
    BattleScreen.log.debug("raidUpdatePlayerStats ", (isNew ? "new " : ""), user, " -> ", battleData);
                                        // Stats are updated even for the current user; only the flash
                                        // is suppressed.
                                        owner.playerList.addPlayerBattle(user, battleData);
      // One flash per update, chosen by precedence, so a new player who also used an item gets
      // only the joined message.
      if (!MessageFilter.isCurrent(user)) {
        String name = user.getScreenName();
        if (isNew)
          owner.flashText(true, StringUtil.getStringInsertObject( R.string.flash_player_X_joined, name));
        else if (item != null) {
          String itemName = item.getName();
          owner.flashText(true, StringUtil.getStringInsertStringString( R.string.flash_player_X_used_item_X,
                    name, itemName));
        } else if (stunned) {
          // Passes false to flashText, unlike the joined and item flashes, which pass true.
          owner.flashText(false, StringUtil.getStringInsertObject( R.string.flash_player_X_stunned, name));
        }
      }
    }
  }
