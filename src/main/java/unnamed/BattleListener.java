package unnamed;

import com.garvinex.common.json.SwPlayerBattleData;
import com.garvinex.common.json.SwServerUser;

public interface BattleListener {
    void onStateChanged(Battle battle, RaidBattleState newState);

    void onAttack(Battle battle, AttackAccumulator accumulation, AttackMessage attack);

    void onBattleFinished(Battle battle, SwServerUser user, SwPlayerBattleData rewards, boolean battleWon, GameItem memento, boolean headedToCasino);

    void onBattleStatus(Battle battle, boolean forceUpdate);

    void onRaidOver(Battle battle);

    void onJoinRejected(JoinRejectReason reason);

    void onTimerEvent(Battle battle, int total);

    void onRoundEnd(Battle battle, int total);
}
