package com.garvinex.swords.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.SeekBar;

import com.garvinex.swords.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.NetTestSupport;
import unnamed.PrefKey;
import unnamed.SoundEffect;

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

    private static void drag(SwSettingsView settings, int id, int progress) {
        SeekBar bar = (SeekBar) settings.findViewById(id);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }
}
