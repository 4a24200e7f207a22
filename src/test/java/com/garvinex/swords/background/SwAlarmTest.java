/*
 * Checks the hourly alarm end to end without the map running. The test launches the map so the
 * alarm gets scheduled and syncs server time. It records a victory on the first tile of the second
 * map, then pauses and stops the map and takes the scheduled alarm's PendingIntent. fire sends
 * that intent, idles the main looper, waits for the latest wake lock to be released, and returns
 * whatever tax-ready notification is posted. The same alarm is fired once soon after the win and
 * once after twenty more hours of looper time.
 */
package com.garvinex.swords.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.garvinex.swords.activity.MapRun;
import com.garvinex.swords.activity.SwMap3D;

import org.junit.Rule;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

import unnamed.OwnProcess;
import unnamed.NetTestSupport;
import unnamed.Quest;
import unnamed.ServerTimeApi;
import unnamed.World;

/**
 * The hourly alarm that the map schedules, fired as the system fires it while the game is not in
 * use: its worker posts the tax-ready notice for a won castle whose tax has come in, and the
 * notice's tap opens the map.
 */
@RunWith(RobolectricTestRunner.class)
@Category(OwnProcess.class)
public class SwAlarmTest {

    /** The game runs with the server stand-in on loopback, as the start command runs it. */
    @Rule
    public final ExternalResource server = NetTestSupport.serverRule();

    private static Notification fire(Application app, PendingIntent alarm) throws Exception {
        // send delivers the alarm's intent as the system would at its trigger time, and the
        // main-looper idle then runs the broadcast it leads to.
        alarm.send();
        shadowOf(Looper.getMainLooper()).idle();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The worker finishes apart from the main looper, so the lock is polled: up to 200 checks
        // 50 ms apart, about 10 seconds, before the assertion below.
        for (int i = 0; i < 200 && lock.isHeld(); i++) {
            Thread.sleep(50);
        }
        assertFalse("the worker released its wake lock", lock.isHeld());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when no notification with the tax-ready id has been posted, which is what
        // the first firing expects.
        return shadowOf(nm).getNotification(NoticeType.NOTICE_TAX_READY_TO_COLLECT.notificationId);
    }

    @Test
    public void hourlyAlarmPostsTaxReadyForAWonCastleAndItsTapOpensTheMap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MapRun run = MapRun.launch().toMap(null);
        // Tax runs on network time. NTP can't be reached from the host, and the game's server-time
        // sync (SyncTimeTask) has no starter in the tree, so the time is fetched as that task does.
        ServerTimeApi.getServerTime();
        // a castle won in battle starts paying tax (one of the second map: the world stays in memory
        // for the tests that follow, which start from the first map's castles)
        Quest won = World.getDefault().getMaps().get(1).getFirstTile();
        // The castle is recorded as won before the map is stopped, so the win exists when the
        // alarm fires.
        won.recordVictory(false, 0, 1);
        // The alarm is read right after the map stops, so it must already have been scheduled
        // while the map ran.
        run.controller.pause().stop();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // This one PendingIntent is fired by hand twice below, so both checks go through the same
        // scheduled alarm.
        PendingIntent hourly = shadowOf(alarms).getNextScheduledAlarm().operation;

        // a minute after the map was left the game counts as not in use
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // Two minutes passes the one-minute not-in-use mark but is too soon after the win for tax
        // to have come in, so fire returns null.
        assertNull("no tax ready yet", fire(app, hourly));

        // Twenty more hours of looper time let the tax come in; the total since the win is then 20
        // h 2 min.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(20));
        Notification notice = fire(app, hourly);
        assertNotNull("tax-ready notice", notice);
        assertEquals("Tax is ready", shadowOf(notice).getContentTitle().toString());

        // The content intent starts its activity through the application, so the started intent is
        // read from the application's shadow, not an activity's.
        notice.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SwMap3D.class.getName(), opened.getComponent().getClassName());
    }
}
