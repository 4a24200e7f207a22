package com.garvinex.swords;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import unnamed.MusicPlayer;

/**
 * Music stops when the screen goes off; a track asked for while the screen is off starts only
 * when it comes back on.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicScreenTest {

    private static boolean playing() throws Exception {
        Field f = MusicPlayer.class.getDeclaredField("player");
        f.setAccessible(true);
        MediaPlayer player = (MediaPlayer) f.get(null);
        return player != null && player.isPlaying();
    }

    private static void screen(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOffStopsMusicAndScreenOnStartsThePendingTrack() throws Exception {
        // SwApplication.onCreate has registered the ScreenReceiver.
        // The host plays any data source (the shadow needs to be told how long it lasts).
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));

        MusicPlayer.playMap();
        assertTrue(playing());

        screen(Intent.ACTION_SCREEN_OFF);
        assertFalse(SwApplication.isScreenOn());
        assertFalse(playing());

        MusicPlayer.playCombat();
        assertFalse(playing());

        screen(Intent.ACTION_SCREEN_ON);
        assertTrue(playing());
    }
}
