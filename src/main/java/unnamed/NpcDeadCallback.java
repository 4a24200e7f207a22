/*
 * Handles the server's reply to one kill post made by NpcDeadFuture. On success it merges the
 * player's contribution into the challenge and queues the next battle. On success or failure,
 * while holding the future's lock, it notifies a listener already attached or else stores the
 * outcome on the future for a later deliverTo.
 */
package unnamed;

import com.garvinex.common.json.SwMPRoomUpdate;

import java.util.Collection;

class NpcDeadCallback implements ResultCallback<String> {
    final NpcDeadFuture future;
    final MultiFrenzyQuest quest;
    final SwMPRoomUpdate roomUpdate;
    final Battle battle;

    NpcDeadCallback(NpcDeadFuture future, MultiFrenzyQuest quest, SwMPRoomUpdate roomUpdate, Battle battle) {
        this.future = future;
        this.quest = quest;
        this.roomUpdate = roomUpdate;
        this.battle = battle;
    }

    @Override
    public void onSuccess(Collection<String> result) {
        MultiFrenzyQuest.log.debug("NpcIsDeadFuture put onSuccess listener ", future.listener != null);
        future.quest.challenge.setIndividualContribution(roomUpdate);
        if (future.quest.challenge.isComplete()) {
            MultiFrenzyQuest.log.debug("recording frenzy room is complete");
            roomUpdate.roomIsComplete = true;
        }
        int nLeft = future.quest.getBattlesRemaining();
        MultiFrenzyQuest.log.debug("npcIsDead with ", nLeft, " left, last battle ", battle.isLastBattle());
        // No battle follows the last battle; otherwise the next is a boss when at most one enemy
        // remains, so 2 left gives a normal battle and 1 left gives a boss.
        if (!battle.isLastBattle()) {
            if (nLeft > 1) {
                future.quest.addFrenzyBattle(false);
            } else {
                future.quest.addFrenzyBattle(true);
            }
        }
        synchronized (future) {
            if (future.listener != null) {
                future.listener.onComplete(future);
            } else {
                future.serverSuccess = true;
            }
        }
        Analytics.trackEvent("api", "room", "put-frenzy", 1);
    }

    @Override
    public void onError(ServiceException exception) {
        synchronized (future) {
            MultiFrenzyQuest.log.warn("NpcIsDeadFuture put onError ", exception, " listener ", future.listener != null);
            if (future.listener != null) {
                future.listener.onFailure(future, exception);
            } else {
                future.serverException = exception;
            }
            // Runs under the same lock, after the failure has been recorded or delivered.
            future.quest.handleServerException(exception);
        }
    }
}
