/*
 * Checks the receiver's two triggers in sequence on one application. send broadcasts an intent,
 * idles the main looper so the manifest-registered receiver runs, and returns the alarm the
 * AlarmManager shadow holds next. The boot broadcast's alarm is checked in detail. The alarms are
 * then cancelled, and the package-replaced broadcast must schedule the alarm again and also post
 * the teamwork award notice.
 */
package com.garvinex.swords.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garvinex.swords.activity.SwMap3D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The boot broadcast and this app's own update broadcast, delivered through the manifest,
 * reschedule the hourly alarm; the update also re-posts the teamwork award notice, whose tap opens
 * the map.
 */
@RunWith(RobolectricTestRunner.class)
public class SwBroadcastReceiverTest {

    private static ShadowAlarmManager.ScheduledAlarm send(Application app, Intent intent) {
        app.sendBroadcast(intent);
        // Without the idle the broadcast would still be queued and no alarm would be scheduled
        // yet.
        shadowOf(Looper.getMainLooper()).idle();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        return shadowOf(am).getNextScheduledAlarm();
    }

    @Test
    public void bootAndUpdateRescheduleTheHourlyAlarm() {
        Application app = RuntimeEnvironment.getApplication();

        ShadowAlarmManager.ScheduledAlarm alarm = send(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull("boot schedules the regular alarm", alarm);
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device,
        // so the alarm does not follow the wall clock.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // 3600000 ms is 60 × 60 × 1000, one hour.
        assertEquals(3600000L, alarm.getIntervalMs());
        // getSavedIntent reads back the intent wrapped in the PendingIntent, so its action and
        // target class are checked without firing it.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.garvinex.swords.ACTION_REGULAR_ALARM", fired.getAction());
        assertEquals(SwAlarm.class.getName(), fired.getComponent().getClassName());

        // Cancelling first means an alarm found after the next broadcast can only have come from
        // the update.
        SwAlarm.cancelAlarms();
        alarm = send(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertNotNull("update schedules it again", alarm);
        assertEquals(3600000L, alarm.getIntervalMs());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification award = shadowOf(nm).getNotification(NoticeType.NOTICE_TEAMWORK_AWARD.notificationId);
        assertNotNull("the award notice is posted again", award);
        assertEquals("Teamwork award", shadowOf(award).getContentTitle().toString());
        // The award's PendingIntent holds a stack of intents. The last one is the activity left in
        // front, so it must be the map.
        Intent[] stack = shadowOf(award.contentIntent).getSavedIntents();
        assertEquals(SwMap3D.class.getName(), stack[stack.length - 1].getComponent().getClassName());
    }
}
