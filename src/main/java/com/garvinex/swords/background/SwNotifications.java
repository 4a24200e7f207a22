/*
 * Builds and posts the app's status-bar notices. notifyNotice looks up a notice type's title and
 * text resources and hands them to showNotification. showNotification attaches icons, an optional
 * sound and a tap action that opens the map, then posts under the type's fixed id. cancelNotice
 * removes a notice by that same id, so each type has at most one notice showing.
 */
package com.garvinex.swords.background;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.garvinex.swords.R;
import com.garvinex.swords.activity.SwMap3D;

import unnamed.BitmapLoader;
import unnamed.Logger;
import unnamed.StringUtil;

public class SwNotifications {
    static final Logger log = new Logger(SwNotifications.class);

    /**
     * Notice types that SwBroadcastReceiver re-posts after the app is updated.
     */
    public static final NoticeType[] awardNotices = {
        NoticeType.NOTICE_TEAMWORK_AWARD,
    };


    public static void notifyNotice(final Context context, final NoticeType noticeType, boolean playSound) {
        // Types whose resources are 0, such as NOTICE_EVENT_REMINDER, must call showNotification
        // with their own strings instead.
        log.assertTrue((noticeType.titleResId != 0) && (noticeType.textResId != 0), "Notice has 0 id");
        String title = StringUtil.getString(noticeType.titleResId);
        String desc = StringUtil.getString(noticeType.textResId);
        showNotification(context, noticeType, title, desc, playSound);
    }

    public static void showNotification(final Context c, final NoticeType noticeType, final String title, final String desc, final boolean playSound) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(c);

        mBuilder.setSmallIcon(R.drawable.ic_stat_notify_sword_color);

        Resources res = c.getResources();
        int largeIconWidth = res.getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        int largeIconHeight = res.getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
        Bitmap origIcon = BitmapLoader.loadResource(R.drawable.app_icon_256x256);
        // The 256x256 app icon is scaled to the platform's large-icon size. If it fails to load or
        // has no size, the sizes are logged and the notice is posted without a large icon.
        if ((origIcon == null) || (origIcon.getWidth() <= 0) || (origIcon.getHeight() <= 0)) {
            log.info("largeIcon ", largeIconWidth, "x", largeIconHeight);
            if (origIcon != null) log.info("origIcon ", origIcon.getWidth(), "x", origIcon.getHeight());
        } else {
            Bitmap largeIcon = Bitmap.createScaledBitmap(origIcon, largeIconWidth, largeIconHeight, true);
            mBuilder.setLargeIcon(largeIcon);
        }

        mBuilder.setContentTitle(title);
        mBuilder.setContentText(desc);

        if (playSound) {
            try {
                Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (uri != null) {
                    mBuilder.setSound(uri, 5);
                }
            }
            catch (Exception e) {
                log.warn("Notification sound got ", e);
            }
        }

        Intent resultIntent = new Intent(c, SwMap3D.class);

        // back stack so that navigating back from the map leads out of the app
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(c);

        stackBuilder.addParentStack(SwMap3D.class);
        stackBuilder.addNextIntent(resultIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT means every notice shares one PendingIntent that
        // opens the map.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);

        // Auto-cancel removes the notice once the user taps it.
        mBuilder.setAutoCancel(true);

        NotificationManager nm = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = mBuilder.build();
        // Posting with an id already in use replaces that notice, so a repeated notice type
        // updates in place.
        nm.notify(noticeType.notificationId, notification);
    }

    public static void cancelNotice(final Context c, final NoticeType noticeType) {
        NotificationManager nm = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(noticeType.notificationId);
    }

}
