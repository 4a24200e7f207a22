/*
 * Restores background state after app updates and reboots: both re-create the hourly alarm, and an
 * update also re-posts the award notices. Every broadcast received here starts a network time sync
 * when no network time is known yet.
 */
package com.garvinex.swords.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.Logger;
import unnamed.NtpClock;

public class SwBroadcastReceiver extends BroadcastReceiver {
    private static final Logger log = new Logger(SwBroadcastReceiver.class);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Sent only to this app, when it itself was replaced (the manifest's join from API 26 on).
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            log.error("Got ACTION_PACKAGE_REPLACED");
            // The loop runs only when the award list is non-null, so it is skipped if
            // SwNotifications' static array is not yet set.
            if (SwNotifications.awardNotices != null) {
                for (NoticeType type : SwNotifications.awardNotices)
                    SwNotifications.notifyNotice(context, type, false);
            }
            SwAlarm.scheduleRegularAlarm();
        }

        // Alarms do not survive a reboot, so the hourly alarm is set again here.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            SwAlarm.scheduleRegularAlarm();
        }

        if (!NtpClock.hasNetworkTime()) {
            NtpClock.ensureSynced();
        }
    }
}
