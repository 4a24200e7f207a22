package com.garvinex.swords.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import com.garvinex.swords.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The map signs in to Play Games as it starts; without Play services (the stand-in has none) the
 * sign-in fails with the services' own notice, and the game goes on once it is closed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SignInUnavailableTest {

    @Test
    public void signInWithoutPlayServicesShowsTheirNoticeAndTheMapGoesOn() throws Exception {
        MapRun run = MapRun.launch().toMap(null);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("no sign-in notice", notice != null && notice.isShowing());
        MapRun.shoot(notice.getWindow().getDecorView(), "signin-unavailable");
        assertFalse(run.map.signInHelper.isGoogleApiConnected());

        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run.frame();
        assertFalse(notice.isShowing());
        assertEquals(View.VISIBLE, run.map.findViewById(R.id.mapControls).getVisibility());
    }
}
