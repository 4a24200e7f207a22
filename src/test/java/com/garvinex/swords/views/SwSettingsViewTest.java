/*
 * Drives the map's settings view on a landscape 1280×720 dp screen with native graphics.
 * openSettings clicks the map's settings button and returns the settings view that is a direct
 * child of the root. drag moves a slider by calling its change listener with fromUser true. The
 * first test sets both volumes, visits credits and feedback, saves with OK, cancels a later
 * change, and reads the saved values after restartApp. The second turns hard difficulty on,
 * confirms a reset through its alert dialog while a security manager refuses the exit, and checks
 * after a restart that the flag is gone.
 */
package com.garvinex.swords.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.garvinex.swords.R;
import com.garvinex.swords.activity.MapRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.OwnProcess;
import unnamed.NetTestSupport;
import unnamed.PrefKey;
import unnamed.SoundEffect;
import unnamed.StringUtil;

/** The settings opened from the running map's settings button. */
@RunWith(RobolectricTestRunner.class)
@Category(OwnProcess.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SwSettingsViewTest {

    /** The game runs with the server stand-in on loopback, as the start command runs it. */
    @Rule
    public final ExternalResource server = NetTestSupport.serverRule();

    private static ResolveInfo app(String pack) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pack;
        // The activity name is just the package plus .Send; only the package matters for the mail
        // check below.
        info.activityInfo.name = pack + ".Send";
        return info;
    }

    private static SwSettingsView openSettings(MapRun run) {
        run.map.findViewById(R.id.settingsButton).performClick();
        // The map's own settings view, a child of its root (the battle overlay holds another).
        ViewGroup root = run.map.findViewById(R.id.RootView);
        // findViewById would return the first view with this id in tree order, so the root's
        // direct children are walked instead.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getId() == R.id.settingsView) {
                // isShown requires the view and all its ancestors to be visible, so the button
                // click must have actually opened it.
                assertTrue(root.getChildAt(i).isShown());
                return (SwSettingsView) root.getChildAt(i);
            }
        }
        throw new AssertionError("no settings view on the map");
    }

    /**
     * Volumes moved on the sliders and confirmed with OK are read back from game.db after a
     * restart (cancel keeps none); the credits open and close; feedback goes out as an email
     * through the one known mail app.
     */
    @Test
    public void volumesCreditsAndFeedbackFromTheMap() throws Exception {
        // Starting from a fresh app means the volumes read at the end come only from this test.
        NetTestSupport.restartApp();
        MapRun run = MapRun.launch().toMap(null);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(run.map.getPackageManager()).addResolveInfoForIntent(send, app("com.example.notes"));
        // Two apps answer a plain-text send, so picking the mail package proves the choice is not
        // simply the first or only match.
        shadowOf(run.map.getPackageManager()).addResolveInfoForIntent(send, app("com.google.android.gm"));

        SwSettingsView settings = openSettings(run);
        run.shoot("settings-1");
        drag(settings, R.id.musicSeekBar, 600);   // -10 dB
        drag(settings, R.id.soundSeekBar, 200);   // -20 dB

        settings.findViewById(R.id.buttonCredits).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.creditsLayout).getVisibility());
        run.shoot("settings-2-credits");
        settings.findViewById(R.id.closeCredits).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settingsControls).getVisibility());

        settings.findViewById(R.id.buttonFeedback).performClick();
        ((EditText) settings.findViewById(R.id.feedbackMessage)).setText("The orc is too strong");
        run.shoot("settings-3-feedback");
        settings.findViewById(R.id.feedbackDone).performClick();
        // The feedback send is started from the map activity, so the map's shadow records it.
        Intent mail = shadowOf(run.map).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // A set package shows the intent was aimed at that one app rather than left to a chooser.
        assertEquals("com.google.android.gm", mail.getPackage());
        assertArrayEquals(new String[] {"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the start of the body is checked; anything after the separator is not asserted.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("The orc is too strong\n---\n"));

        // The OK click is what the saved values read after the restart depend on.
        settings.findViewById(R.id.buttonOk).performClick();
        assertFalse(settings.isShown());
        settings = openSettings(run);
        // This move to 1000 is dropped by the cancel that follows, so the music volume read later
        // must still be the −10 dB set before OK.
        drag(settings, R.id.musicSeekBar, 1000);
        settings.findViewById(R.id.buttonCancel).performClick();

        // Restarting makes the values come from what was saved rather than from the running
        // settings view.
        NetTestSupport.restartApp();
        // The progress values 600 and 200 are expected to be stored as the gains for −10 and −20
        // dB, compared through decibelsToGain with a tolerance of 1e-4.
        assertEquals(SoundEffect.decibelsToGain(-10f), PrefKey.MUSIC_VOLUME.readFloat(-1f), 1e-4f);
        assertEquals(SoundEffect.decibelsToGain(-20f), PrefKey.SOUND_VOLUME.readFloat(-1f), 1e-4f);
    }

    /** Reset game asks first; its OK drops the saved progress and restarts the app (the exit is refused here). */
    @Test
    public void resetGameFromTheMapClearsProgressAfterConfirm() throws Exception {
        NetTestSupport.restartApp();
        // Hard difficulty gives the reset something to clear, and reading it back shows it was
        // saved.
        StringUtil.setHardDifficulty(true);
        assertTrue(PrefKey.DIFFICULTY_HARD.readBoolean(false));
        MapRun run = MapRun.launch().toMap(null);
        SwSettingsView settings = openSettings(run);
        settings.findViewById(R.id.buttonResetGame).performClick();
        // The reset click does not reset at once; it opens an alert dialog, taken here as the
        // latest one shown.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        MapRun.shoot(confirm.getWindow().getDecorView(), "settings-4-reset-confirm");

        // A one-element array lets the anonymous security manager record the exit status; it stays
        // −1 if exit is never called.
        int[] exitStatus = { -1 };
        System.setSecurityManager(new SecurityManager() {
            // Every other permission is allowed, so only the exit is intercepted.
            @Override public void checkPermission(java.security.Permission permission) {}
            @Override public void checkExit(int status) {
                exitStatus[0] = status;
                // Throwing stops System.exit from ending the test JVM; the exception comes back
                // out of the click or the idle and is caught below.
                throw new SecurityException("exit refused in the test");
            }
        });
        try {
            // The looper is idled after the click so that work the click posts also runs before
            // the exit status is checked.
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException expected) {
        } finally {
            // The security manager is removed in finally, so later code runs without it even when
            // the click did not throw.
            System.setSecurityManager(null);
        }
        // Status 0 shows that a normal exit was requested.
        assertEquals(0, exitStatus[0]);
        NetTestSupport.restartApp();
        // After the restart the flag reads its default of false, so the reset removed the saved
        // value before the exit.
        assertFalse(PrefKey.DIFFICULTY_HARD.readBoolean(false));
    }

    private static void drag(SwSettingsView settings, int id, int progress) {
        SeekBar bar = (SeekBar) settings.findViewById(id);
        // Calling the listener with fromUser true exercises only the settings' handling of the
        // change; the bar's own progress is not changed.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }
}
