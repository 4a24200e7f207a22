/*
 * Follows a push message from its broadcast to the service's log. The test broadcasts a receive
 * intent addressed to this package, then reads the service intent the receiver started. That
 * intent must carry the note extra, and a wake lock must be held. The test then builds that
 * service by hand, starts it, waits for the lock to be released, and reads the game's buffered log
 * through reflection to find the message.
 */
package com.garvinex.swords.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Method;

import unnamed.Logger;

/**
 * A push broadcast, delivered through the manifest, starts the intent service under a wake lock;
 * the service logs the message and releases the lock.
 */
@RunWith(RobolectricTestRunner.class)
public class SwGcmPushTest {

    private static String gameLog() throws Exception {
        // bufferedLog is not public, so it is looked up by name and opened with setAccessible;
        // invoking it with a null target works because it is a static method.
        Method m = Logger.class.getDeclaredMethod("bufferedLog");
        m.setAccessible(true);
        return (String) m.invoke(null);
    }

    @Test
    public void pushMessageReachesTheServiceWhichLogsItAndReleasesTheWakeLock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // The package name as category addresses the push to this app.
        push.addCategory(app.getPackageName());
        push.putExtra("note", "raid-at-noon");
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();

        // The receiver only starts the service; the host records the start without running it,
        // which is why the service is built below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SwGcmIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals("raid-at-noon", started.getStringExtra("note"));
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The lock must already be held when the start is recorded, before any service code has
        // run.
        assertTrue("held while the service starts", lock.isHeld());

        // The host starts the service it was asked for; its worker thread handles the intent.
        Robolectric.buildService(SwGcmIntentService.class, started).create().startCommand(0, 1);
        // Polls up to 100 times at 50 ms intervals, about 5 seconds, for the worker thread to
        // release the lock.
        for (int i = 0; i < 100 && lock.isHeld(); i++) {
            Thread.sleep(50);
        }
        assertFalse("the service released the wake lock", lock.isHeld());
        // Both the fixed prefix and the extra's value are checked, so a log line without the
        // payload does not pass.
        assertTrue(gameLog().contains("Got message:"));
        assertTrue(gameLog().contains("raid-at-noon"));
    }
}
