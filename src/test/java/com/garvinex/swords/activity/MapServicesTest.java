/*
 * Restarts the app and marks Play services unavailable before launching, so the sign-in at start
 * meets the missing services. It then checks their notice dialog, dismisses it, and confirms the
 * map's controls and the FPS text. One frame is drawn after the dismissal, so the dialog state and
 * the FPS line are read after a rendered frame.
 */
package com.garvinex.swords.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.garvinex.swords.R;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import unnamed.OwnProcess;
import unnamed.NetTestSupport;

/**
 * What the map runs beside its own screen: the Play Games sign-in as it starts, which on a device
 * without Play services (the stand-in switched to missing) fails with the services' own notice,
 * the game going on once it is closed; and the debug FPS line, which counts the frames the map draws.
 */
@RunWith(RobolectricTestRunner.class)
@Category(OwnProcess.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MapServicesTest {

    /** The game runs with the server stand-in on loopback, as the start command runs it. */
    @Rule
    public final ExternalResource server = NetTestSupport.serverRule();

    @Test
    public void signInWithoutPlayServicesShowsTheirNoticeAndTheFpsLineCountsFrames() throws Exception {
        NetTestSupport.restartApp();
        // Set before launch, since the sign-in runs as the map starts.
        GooglePlayServicesUtil.setAvailable(false);
        MapRun run = MapRun.launch().toMap(null);
        // The most recent dialog shown is taken as the notice; a null or hidden one fails the next
        // assert.
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("no sign-in notice", notice != null && notice.isShowing());
        MapRun.shoot(notice.getWindow().getDecorView(), "signin-unavailable");
        assertFalse(run.map.signInHelper.isGoogleApiConnected());

        // The positive button closes the notice; the frame after it lets the map go on.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run.frame();
        assertFalse(notice.isShowing());
        assertEquals(View.VISIBLE, run.map.findViewById(R.id.mapControls).getVisibility());
        String fps = ((TextView) run.map.findViewById(R.id.debugFPS)).getText().toString();
        // After trimming, the line must start with digits, a space and "fps", as in "58 fps".
        assertTrue(fps, fps.trim().matches("\\d+ fps.*"));
    }
}
