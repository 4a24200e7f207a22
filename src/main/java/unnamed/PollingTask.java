/*
 * Polls the server every five seconds on its own thread for a frenzy room's contributions and
 * merges them into the quest. The loop runs only while this thread is the quest's pollingThread
 * and polling is not stopped.
 */
package unnamed;

import com.garvinex.common.json.SwMPRoomUpdate;

import java.util.Collection;

class PollingTask implements Runnable {
    final MultiFrenzyQuest quest;

    PollingTask(MultiFrenzyQuest quest) {
        this.quest = quest;
    }

    @Override
    public void run() {

        while (Thread.currentThread() == quest.pollingThread && !quest.pollingStopped) {
            try {
                SwMPRoomUpdate requestedState = quest.getRoomUpdate();
                Collection<SwMPRoomUpdate> roomUpdates = RoomApi.getRoom(requestedState.questId.toBase64());
                quest.applyRoomUpdates(roomUpdates);
                quest.setPollStatus(PollStatus.OK);
            } catch (ServiceException exception) {
                MultiFrenzyQuest.log.warn("get current room got ", exception);
                quest.handleServerException(exception);
            }

            try {
                Thread.sleep(5000); // 5 seconds
            } catch (InterruptedException doNothing) {
                // An interrupt clears pollingThread, so the loop test fails on the next pass.
                quest.pollingThread = null;
            }
        }
    }
}
