package com.garvinex.swords.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.SeekBar;

import com.garvinex.swords.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.NetTestSupport;
import unnamed.PrefKey;
import unnamed.SoundEffect;
import unnamed.StringUtil;

@RunWith(RobolectricTestRunner.class)
public class SwSettingsViewTest {

    /** Volumes moved on the sliders and confirmed with OK are read back from game.db after a restart; cancel keeps none. */
    @Test
    public void volumesConfirmedWithOkAreKeptAfterRestart() throws Exception {
        NetTestSupport.restartApp();
        SwSettingsView settings = new SwSettingsView(Robolectric.buildActivity(Activity.class).setup().get());
        settings.showWithListener(null, null);
        drag(settings, R.id.musicSeekBar, 600);   // -10 dB
        drag(settings, R.id.soundSeekBar, 200);   // -20 dB
        settings.findViewById(R.id.buttonOk).performClick();
        settings.showWithListener(null, null);
        drag(settings, R.id.musicSeekBar, 1000);
        settings.findViewById(R.id.buttonCancel).performClick();

        NetTestSupport.restartApp();
        assertEquals(SoundEffect.decibelsToGain(-10f), PrefKey.MUSIC_VOLUME.readFloat(-1f), 1e-4f);
        assertEquals(SoundEffect.decibelsToGain(-20f), PrefKey.SOUND_VOLUME.readFloat(-1f), 1e-4f);
    }

    /** Reset game asks first; its OK drops the saved progress and restarts the app (the exit is refused here). */
    @Test
    public void resetGameClearsProgressAfterConfirm() throws Exception {
        NetTestSupport.restartApp();
        StringUtil.setHardDifficulty(true);
        assertTrue(PrefKey.DIFFICULTY_HARD.readBoolean(false));
        SwSettingsView settings = new SwSettingsView(Robolectric.buildActivity(Activity.class).setup().get());
        settings.showWithListener(null, null);
        settings.findViewById(R.id.buttonResetGame).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();

        int[] exitStatus = { -1 };
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission permission) {}
            @Override public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit refused in the test");
            }
        });
        try {
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(0, exitStatus[0]);
        NetTestSupport.restartApp();
        assertFalse(PrefKey.DIFFICULTY_HARD.readBoolean(false));
    }

    private static void drag(SwSettingsView settings, int id, int progress) {
        SeekBar bar = (SeekBar) settings.findViewById(id);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }
}
