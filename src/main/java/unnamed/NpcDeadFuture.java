/*
 * Represents one kill post to the server, started in the constructor, whose outcome a listener may
 * request before or after it arrives. deliverTo and NpcDeadCallback both synchronize on this
 * object, so the listener is told at once if the result is stored, or later by the callback.
 */
package unnamed;

import com.garvinex.common.json.SwMPRoomUpdate;

public class NpcDeadFuture extends LevelState {
    final MultiFrenzyQuest quest;

    NpcDeadListener listener = null;
    boolean serverSuccess = false;

    ServiceException serverException = null;

    NpcDeadFuture(MultiFrenzyQuest quest, Battle battle, SwMPRoomUpdate update) {
        this.quest = quest;
        MultiFrenzyQuest.log.debug("NpcIsDeadFuture start put ", update);
        RoomApi.putRoomAsync(update, new NpcDeadCallback(this, quest, update, battle));
    }

    @Override
    public void deliverTo(NpcDeadListener listener) {
        synchronized (this) {
            MultiFrenzyQuest.log.debug("NpcIsDeadFuture getResult serverSuccess ", serverSuccess, " serverException ", serverException);
            if (serverSuccess) {
                listener.onComplete(this);
            } else if (serverException != null) {
                listener.onFailure(this, serverException);
            } else {
                //we are waiting for a success or failure event
                this.listener = listener;
            }
        }
    }
}
