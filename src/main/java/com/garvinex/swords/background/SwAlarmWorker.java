/*
 * Carries one alarm broadcast off the main thread. It initializes startup services, dispatches on
 * the intent's action to the matching SwAlarm handler, and always gives back the wake lock that
 * onReceive acquired.
 */
package com.garvinex.swords.background;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

class SwAlarmWorker implements Runnable {

    final SwAlarm alarm;
    final Context context;
    final Intent intent;
    final PowerManager.WakeLock wakeLock;
    SwAlarmWorker(SwAlarm alarm, Context context, Intent intent, PowerManager.WakeLock wakeLock) {
        this.alarm = alarm;
        this.context = context;
        this.intent = intent;
        this.wakeLock = wakeLock;
    }

    @Override
    public void run() {
        try {
            SwAlarm.runStartupTasks(context);
            String action = intent.getAction();
            if (SwAlarm.actionName(context, "ACTION_EVENT_REMINDER").equals(action)) {
                SwAlarm.handleEventReminder(context, intent);
            }
            else if (SwAlarm.actionName(context, "ACTION_REGULAR_ALARM").equals(action)) {
                SwAlarm.handleRegularAlarm(context);
            }
            else if (action != null) {
                SwAlarm.log.warn("onReceive unknown action ", action);
            }
        }
        catch (Exception e) {
            SwAlarm.log.warn("onReceive got ", e);
        }
        finally {
            // The release runs even when a handler throws; the isHeld check and the catch keep a
            // lock that is already released from raising out of the thread.
            try {
                if (wakeLock.isHeld()) wakeLock.release();
            }
            catch (Exception e) {
                SwAlarm.log.info("wakeLock.release threw ", e);
            }
        }
    }
}
