/*
 * Drives the app's background alarm work. scheduleRegularAlarm sets an hourly wakeup alarm. Each
 * broadcast that reaches onReceive takes a partial wake lock and hands the intent to an
 * SwAlarmWorker thread, which runs runStartupTasks and then calls handleRegularAlarm or
 * handleEventReminder according to the action. A regular alarm may post the tax-ready notice and
 * schedules reminder alarms for upcoming floor plans; each reminder comes back here as its own
 * broadcast, with the event details in extras.
 */
package com.garvinex.swords.background;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;

import com.garvinex.common.json.SwFloorPlan;
import com.garvinex.common.json.SwServerDrop;
import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;
import com.garvinex.swords.activity.SwMap3D;

import java.util.List;

import unnamed.Analytics;
import unnamed.Checksum;
import unnamed.Drop;
import unnamed.FloorPlanCache;
import unnamed.HostActivity;
import unnamed.Logger;
import unnamed.NetworkTime;
import unnamed.NtpClock;
import unnamed.PrefKey;
import unnamed.StartupConfig;
import unnamed.StringUtil;
import unnamed.Uid;
import unnamed.World;

public class SwAlarm extends BroadcastReceiver {

    static final Logger log = new Logger(SwAlarm.class);

    /**
     * Clears the tax-ready notice and stamps now as the last tax notification time, so
     * checkTaxReady waits at least another 20 hours before notifying again.
     */
    public static void notifyTaxReady(Context context) {
        SwNotifications.cancelNotice(context, NoticeType.NOTICE_TAX_READY_TO_COLLECT);
        PrefKey.TAX_NOTIFICATION_T_LAST.writeLong(System.currentTimeMillis());
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        final PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU awake after onReceive returns while the worker
        // thread runs, and the worker releases it when it is done.
        final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "lwWakeLock");
        wl.acquire();

        Thread worker = new Thread(new SwAlarmWorker(this, context, intent, wl));
        worker.start();
    }

    private static boolean isAppActive() {
        // Active means the map is showing, or it was active less than 60000 ms (one minute) of
        // elapsed realtime ago.
        return SwMap3D.isMapActive() || (SystemClock.elapsedRealtime() - SwMap3D.getLastActiveTime() < 60000);
    }

    /**
     * The worker runs this before it handles any action, so these services are initialized before
     * the handlers use them.
     */
    static void runStartupTasks(Context context) {
        Checksum.initStore();
        HostActivity.start();
        StartupConfig.initialize();
        NtpClock.ensureSynced();
    }

    /**
     * Analytics and the tax check run only when the app is not active. Reminder scheduling instead
     * needs event notices turned on, a launch within the last 90 days and some world progress.
     */
    static void handleRegularAlarm(Context context) {
        if (!isAppActive()) {
            Analytics.sendScreenWithDimensions("alarm");
            if (StringUtil.isTaxNotificationEnabled()) {
                checkTaxReady(context);
            }
        }

        if (StringUtil.isEventNotificationEnabled() && !isInactiveLongTime() && World.hasProgress()) {
            scheduleFloorPlanAlarms(context);
        }
    }

    private static boolean isInactiveLongTime() {
        long now = NtpClock.currentTime();
        long tLast = PrefKey.T_LAST_APP_LAUNCH.readLong(0);
        long tIdle = now - tLast;
        // Example: a last launch 91 days ago gives tIdle 7862400000 ms, which is above this limit,
        // so the result is true; a stored launch time of 0 also counts as inactive.
        long expiration = 7776000000L;	// 90 days
        return tIdle > expiration;
    }

    private static void checkTaxReady(Context c) {
        int n = World.getDefault().countAvailableQuests();
        int n0 = PrefKey.TAX_NOTIFICATION_N_READY.getInt(0);
        long t0 = PrefKey.TAX_NOTIFICATION_T_LAST.readLong(0);
        long t = System.currentTimeMillis();
        long diff = t - t0;
        if (n > 0) {
            // 20 hours if the count changed, otherwise 7 days
            if (((n != n0) && (diff > 72000000L)) || (diff > 604800000L)) {
                SwNotifications.notifyNotice(c, NoticeType.NOTICE_TAX_READY_TO_COLLECT, false);
                PrefKey.TAX_NOTIFICATION_T_LAST.writeLong(t);
                PrefKey.TAX_NOTIFICATION_N_READY.writeInt(n);
            }
        }
    }

    /**
     * Schedules a reminder for each floor plan that starts after now and at most 8 hours ahead.
     * Later plans are reached by later hourly passes, and any failure is only logged.
     */
    private static void scheduleFloorPlanAlarms(Context context) {
        try {
            NetworkTime t = NtpClock.getNetworkTime();
            List<SwFloorPlan> plans = FloorPlanCache.getSortedFloorPlansBlocking(t);
            long now = NtpClock.currentTime();
            long nowElapsed = SystemClock.elapsedRealtime();

            long alarmBefore = now + 3600000L - 180000L;
            long tMin = now + 0;
            long tMax = now + 28800000L;	// 8 hours ahead

            for (SwFloorPlan plan : plans) {
                long dt = plan.getTStart() - now;
                long dt2 = plan.getEndTime() - now;

                if (dt > 0) {
                    long alarmTime = plan.getTStart();
                    if ((alarmTime > tMin) && (alarmTime <= tMax)) {
                        long dTryAlarm = alarmTime - now;
                        // Maps network-clock time to elapsed realtime: a plan starting in 2 hours,
                        // with elapsedRealtime at 5000000 ms, gets 5000000 + 7200000 = 12200000.
                        long elapsedNext = nowElapsed + dTryAlarm;
                        scheduleEventAlarm(context, plan, elapsedNext);
                    }
                }
            }
        }
        catch (Exception e) {
            log.warn("dACC got ", e);
        }
    }

    /**
     * For package name p and base ACTION_REGULAR_ALARM this returns p.ACTION_REGULAR_ALARM, the
     * same string the worker compares incoming actions against.
     */
    static String actionName(Context context, String base) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getPackageName());
        sb.append(".");
        sb.append(base);
        return sb.toString();
    }

    /**
     * An intent with no action, so cancelAlarms can also remove an alarm that matches a plain
     * broadcast to this receiver.
     */
    private static PendingIntent baseAlarmIntent(Context context) {
        Intent intent = new Intent(context, SwAlarm.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent regularAlarmIntent(Context context) {
        Intent intent = new Intent(context, SwAlarm.class);
        intent.setAction(actionName(context, "ACTION_REGULAR_ALARM"));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent eventReminderIntent(Context context, Uid id, long tStart, long tEnd, String name, String desc) {
        Intent intent = new Intent(context, SwAlarm.class);
        intent.setAction(actionName(context, "ACTION_EVENT_REMINDER"));
        intent.putExtra("floorplanId", id.toBase64());
        intent.putExtra("tStart", tStart);
        intent.putExtra("tEnd", tEnd);
        intent.putExtra("eventName", name);
        intent.putExtra("eventPrize", desc);
        // Using the id's hash as the request code gives each plan its own PendingIntent, so
        // rescheduling the same plan replaces its alarm and extras instead of adding another.
        return PendingIntent.getBroadcast(context, id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void scheduleEventAlarm(Context context, SwFloorPlan plan, long elapsed) {
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        SwServerDrop serverDrop = plan.getGrandPrizeDrop();
        Drop drop = (serverDrop != null) ? Drop.fromServer(serverDrop) : null;
        String desc = (drop != null) ? Drop.describe(drop) : null;
        // ELAPSED_REALTIME does not wake the device, so a reminder that falls due during sleep
        // arrives at the next wake; desc is null when the plan has no grand prize drop.
        am.set(AlarmManager.ELAPSED_REALTIME, elapsed, eventReminderIntent(context, plan.getId(), plan.getTStart(), plan.getEndTime(), plan.getName(), desc));
    }

    static void handleEventReminder(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String idString = extras.getString("floorplanId");
        long tStart = extras.getLong("tStart");
        long tEnd = extras.getLong("tEnd");
        String name = extras.getString("eventName");
        String desc = extras.getString("eventPrize");

        log.debug("handleEventReminder ", idString, " ", tStart, " ", name, " ", desc, " isAppActive ", isAppActive());

        if (StringUtil.isEventNotificationEnabled() && !isAppActive()) {
            Analytics.sendScreenWithDimensions("reminder/event");

            long now = NtpClock.currentTime();
            // do not show notification for event that already ended
            if ((tEnd == 0) || (now < tEnd)) {
                String title;
                // Half the time, when a prize description exists, the title names the event and
                // the text is the prize. Otherwise the title is the app name and a generic
                // starting text replaces desc.
                if ((Math.random() > 0.5) && !StringUtil.isEmptyString(desc)) {
                    title = StringUtil.getStringInsertObject(R.string.notice_event_title_X_starting, name);
                } else {
                    title = StringUtil.getString(R.string.app_name);
                    desc = StringUtil.getStringInsertObject(R.string.notice_event_text_X_starting, name);
                }
                // NOTICE_EVENT_REMINDER has 0 for both resources, so it cannot go through
                // notifyNotice and passes explicit strings here instead.
                SwNotifications.showNotification(context, NoticeType.NOTICE_EVENT_REMINDER, title, desc, true);
            }
        }
    }

    public static void scheduleRegularAlarm() {
        // Cancels the base and regular alarms before setting a new one. The first trigger is
        // immediate, and later ones are inexact, about hourly.
        cancelAlarms();

        Context context = SwApplication.getContext();

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = regularAlarmIntent(context);
        // hourly
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 3600000L, pi);
    }

    /**
     * Event reminder alarms use other actions and request codes, so they are not cancelled here.
     */
    public static void cancelAlarms() {
        Context context = SwApplication.getContext();
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent baseAlarmPi = baseAlarmIntent(context);
        am.cancel(baseAlarmPi);

        PendingIntent regularPi = regularAlarmIntent(context);
        am.cancel(regularPi);
    }
}
