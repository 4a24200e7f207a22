/*
 * Callback contract for raid battle events: state changes, creation, boss HP updates and results,
 * join errors, partner damage, player join or status changes, and connection changes. Every
 * callback except raidError passes the Battle the event concerns.
 */
package unnamed;

import com.garvinex.common.json.SwPlayerBattleData;
import com.garvinex.common.json.SwServerUser;

/** What a RaidBattle tells the combat screen (BattleScreen implements it). */
public interface BattleListener {
    void setRaidState(Battle battle, RaidBattleState newState);
    void raidCreated(Battle battle);
    void raidBattleUpdate(Battle battle, int opponentHp);
    void raidBattleResult(Battle battle, int opponentHp);
    void raidError(JoinRejectReason reason);
    void raidUpdatePartnerDamage(Battle battle, AttackAccumulator accumulation, AttackMessage attack);
    void raidPlayerUpdate(Battle battle, SwServerUser user, SwPlayerBattleData data, boolean joined, GameItem item, boolean self);
    void raidConnectionChanged(Battle battle, boolean connected);
}
