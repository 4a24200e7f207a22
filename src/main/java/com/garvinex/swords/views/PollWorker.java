package com.garvinex.swords.views;

import android.text.format.DateUtils;

import com.garvinex.common.json.SwFloorPlan;
import com.garvinex.common.json.SwMPRoomUpdate;

import java.util.ArrayList;
import java.util.Collection;

import unnamed.RoomApi;
import unnamed.NetworkTime;
import unnamed.NtpClock;
import unnamed.ServiceException;

/**
 * Background loop that polls room updates every 5 seconds. It runs while this thread is still the
 * layout's current refreshThread, so replacing or nulling that field stops it.
 */
class PollWorker implements Runnable {

    final SwMultiroomCastleLayout layout;

    PollWorker(SwMultiroomCastleLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        while (Thread.currentThread() == layout.refreshThread) {
            final NetworkTime networkTime = NtpClock.getNetworkTime();
            SwMultiroomCastleLayout.log.assertNotNull(networkTime, "tNow null?");

            // Polls only inside the event window: from 30 s before the start until 2 min after the
            // end. For example, with the start 40 s away, it skips this round and only sleeps.
            if ((layout.floorPlan.getTStart() - networkTime.value) <= (30 * DateUtils.SECOND_IN_MILLIS)
                    && (networkTime.value - layout.floorPlan.getEndTime()) <= (2 * DateUtils.MINUTE_IN_MILLIS)) {

                // we are right in the event window, poll the server

                if (layout.refreshActive.getAndSet(false)) {
                    // View changes go through post so they run on the UI thread. The progress
                    // spinner is shown at most once per set of refreshActive.
                    layout.post(new ShowProgressRunnable(this));
                }

                try {
                    final ArrayList<String> visibleQuestKeys = new ArrayList<>();

                    // Only completed rooms whose quest is currently visible are sent in the
                    // request.
                    for (SwFloorPlan.Room r : layout.floorPlan.getRooms()) {
                        String questUUID = r.getChallenge().getQuestUUID();
                        if (r.isComplete() && layout.completedRooms.contains(questUUID)) {
                            visibleQuestKeys.add(questUUID);
                        }
                    }

                    Collection<SwMPRoomUpdate> result = RoomApi.listRooms(layout.floorPlan.getId(), visibleQuestKeys);
                    layout.post(new ApplyUpdatesRunnable(this, result));
                }
                catch (ServiceException e) {
                    SwMultiroomCastleLayout.log.info("multiroom poll got ", e);

                    // When the client is busy, it just retries on the next loop. Too many retries
                    // or no connection stops polling without a dialog. Any other failure stops
                    // polling and shows the error dialog.
                    switch (e.cause) {
                        case CLIENT_API_BUSY:
                            break;

                        case CLIENT_TOO_MANY_RETRIES:
                        case CLIENT_NOT_CONNECTED:
                            layout.stopRefreshTimer();
                            break;

                        default:
                            layout.stopRefreshTimer();
                            layout.refreshOnUiThread();
                            break;
                    }
                }
            }

            try {
                Thread.sleep(5 * DateUtils.SECOND_IN_MILLIS);
            }
            catch (InterruptedException e) {
                // Clearing refreshThread makes the loop condition fail, so an interrupt ends the
                // loop.
                layout.refreshThread = null;
            }
        }
    }
}
