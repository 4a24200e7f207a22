/*
 * Drives map music through screen-off and screen-on broadcasts and checks play state by reading
 * MusicPlayer's private static player. Each broadcast is followed by a main-looper idle, so the
 * registered receiver has run before any check. The test relies on a track asked for while the
 * screen is off being held and started on screen-on.
 */
package com.garvinex.swords;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.garvinex.swords.activity.MapRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import unnamed.OwnProcess;
import unnamed.MusicPlayer;
import unnamed.NetTestSupport;

/**
 * The map plays its music; it stops when the screen goes off, and a track asked for while the
 * screen is off starts only when it comes back on; leaving the map stops it.
 */
@RunWith(RobolectricTestRunner.class)
@Category(OwnProcess.class)
public class MusicScreenTest {

    /** The game runs with the server stand-in on loopback, as the start command runs it. */
    @Rule
    public final ExternalResource server = NetTestSupport.serverRule();

    private static boolean playing() throws Exception {
        // Reflection on the static field; a null player counts as not playing.
        Field f = MusicPlayer.class.getDeclaredField("player");
        f.setAccessible(true);
        MediaPlayer player = (MediaPlayer) f.get(null);
        return player != null && player.isPlaying();
    }

    private static void screen(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        // Idling delivers the broadcast now; without it the receiver would not yet have run when
        // the asserts read the state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mapMusicFollowsTheScreenAndStopsWhenTheMapIsLeft() throws Exception {
        MapRun run = MapRun.launch().toMap(null);
        assertTrue("map music", playing());

        // SwApplication.onCreate has registered the ScreenReceiver.
        screen(Intent.ACTION_SCREEN_OFF);
        assertFalse(SwApplication.isScreenOn());
        assertFalse(playing());

        MusicPlayer.playCombat();
        // Combat music asked for while the screen is off must not start playing.
        assertFalse(playing());

        screen(Intent.ACTION_SCREEN_ON);
        // Turning the screen back on starts the track that was asked for while it was off.
        assertTrue(playing());

        // a track asked for and let go while the screen is off plays when asked for again
        screen(Intent.ACTION_SCREEN_OFF);
        MusicPlayer.playMap();
        // stopDelayed lets go of the track before the screen returns, so the next playMap has to
        // start it afresh.
        MusicPlayer.stopDelayed();
        screen(Intent.ACTION_SCREEN_ON);
        MusicPlayer.playMap();
        assertTrue(playing());

        MusicPlayer.playMap();
        // Pausing the activity stands for leaving the map.
        run.controller.pause();
        // the music stops half a second after the map is left
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The 600 ms idled above exceeds the half-second delay by 100 ms, so the stop has run.
        assertFalse(playing());
    }
}
