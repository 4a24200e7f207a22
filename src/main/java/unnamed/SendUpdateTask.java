/*
 * Drains the raid's pending contribution update on its own thread. It takes and clears the update
 * under updateLock, puts it to the room API, then waits four seconds before looking again. It ends
 * when nothing is pending, clearing sendThread under the same lock so sendThrottledUpdate starts a
 * fresh sender. It also ends when it is no longer the registered sender or its sleep is
 * interrupted.
 */
package unnamed;

import com.garvinex.common.json.SwMPRoomUpdate;

class SendUpdateTask implements Runnable {
final RaidQuest raidQuest;

SendUpdateTask(RaidQuest raidQuest) {
   this.raidQuest = raidQuest;
}

@Override public void run() {
   RaidQuest.log.debug("sendThrottledUpdateToServer thread starts");

   while (raidQuest.sendThread == Thread.currentThread()) {
      SwMPRoomUpdate request;
      synchronized (raidQuest.updateLock) {
         if (raidQuest.pendingUpdate == null) {
            raidQuest.sendThread = null;
            RaidQuest.log.debug("sendThrottledUpdateToServer thread ends");
            return;
         }
         request = raidQuest.pendingUpdate;
         raidQuest.pendingUpdate = null;
      }

      try {
         try {
            RoomApi.putRoom(request);
            RaidQuest.log.debug("sendThrottledUpdateToServer ok");

         } catch (ServiceException e) {
            // A failed put is logged and not retried; any update queued meanwhile is still sent on
            // the next pass.
            RaidQuest.log.warn("sendThrottledUpdateToServer put got ", e);

            switch (e.cause) {
            default:
               break;
            }
         }

         // Throttle: wait before sending the next queued update.
         try {
            Thread.sleep(4000L);
         } catch (InterruptedException __) {
            raidQuest.sendThread = null;
            break;
         }

      } catch (Exception e) {
         RaidQuest.log.error("sendThrottledUpdateToServer unexpected ", e);
      }
   }
}
}
