/*
 * Posts an error notice to the application's main handler, follows the activity it starts into a
 * built SwShowError, takes a screenshot, then clicks restart. Because restart ends the process, a
 * temporary SecurityManager turns the exit into an exception. Afterwards the alarm manager's
 * schedule is searched for a pending activity launch of SwMap3D.
 */
package com.garvinex.swords.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;

import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;

import unnamed.OwnProcess;
import unnamed.ErrorNotice;

/** The error screen that an error notice opens (ErrorHandler to SwShowError), with its restart. */
@RunWith(RobolectricTestRunner.class)
@Category(OwnProcess.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ErrorScreenTest {

    @Test
    public void errorNoticeOpensErrorScreenWhoseRestartSchedulesTheMap() throws Exception {
        // Logger.notifyUser2 posts this notice only where the stored id is a trusted key (a
        // licence check that stays in force), so the test posts it as that method does.
        Message notice = Message.obtain(SwApplication.getMainHandler(), 1);
        // Message what 1 carries the ErrorNotice; the handler acts on it only once the looper is
        // idled below.
        notice.obj = new ErrorNotice(ErrorScreenTest.class.getName(), "fail: test failure");
        notice.sendToTarget();
        ShadowLooper.idleMainLooper();
        Application app = RuntimeEnvironment.getApplication();
        // The next started activity is the one the handler launched; null means nothing was
        // launched.
        Intent errorIntent = shadowOf(app).getNextStartedActivity();
        assertNotNull(errorIntent);
        assertEquals(SwShowError.class.getName(), errorIntent.getComponent().getClassName());

        // Built from the very intent the handler sent, so the screen receives whatever extras it
        // carried.
        SwShowError error = Robolectric.buildActivity(SwShowError.class, errorIntent).setup().get();
        MapRun.shoot(error.getWindow().getDecorView(), "error-screen");
        SecurityManager previous = System.getSecurityManager();
        // Any exit status becomes a SecurityException instead of stopping the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Allowing every permission keeps other checks, including putting the old manager back
            // in finally, from failing.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        boolean exited = false;
        try {
            error.findViewById(R.id.restartBugButton).performClick();
        } catch (SecurityException e) {
            exited = true;
        } finally {
            // Restored in finally so that later tests run without the exit trap.
            System.setSecurityManager(previous);
        }
        assertTrue(exited);
        AlarmManager alarms = (AlarmManager) SwApplication.getContext().getSystemService(Context.ALARM_SERVICE);
        boolean relaunch = false;
        // relaunch becomes true if any scheduled alarm's pending intent is an activity intent
        // naming SwMap3D; other alarms are ignored.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent target = shadowOf(alarm.operation).getSavedIntent();
            relaunch |= shadowOf(alarm.operation).isActivityIntent()
                    && SwMap3D.class.getName().equals(target.getComponent().getClassName());
        }
        assertTrue("no relaunch of the map scheduled", relaunch);
    }
}
