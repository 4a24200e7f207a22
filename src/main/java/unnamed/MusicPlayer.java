/*
 * Plays continuous background music for the map or combat style through one shared MediaPlayer,
 * cycling through the sorted assets in that style's folder. A MusicState pair of playback state
 * and style drives it. play starts a track, or while the screen is off records STARTING until
 * onScreenStateChanged turns it on. stopDelayed sets STOPPING and posts a 500 ms message, and
 * onStopTimeout stops only if nothing resumed playback. At each track's end
 * MusicCompletionListener calls onTrackCompleted, which starts the next track while PLAYING.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.garvinex.swords.SwApplication;

import java.io.IOException;
import java.util.Arrays;

public class MusicPlayer {
    private MusicPlayer() {
        // static class
        log.fail("static only");
    } // static only

    static Logger log = new Logger(MusicPlayer.class);
    private static Handler handler;
    private static boolean volumeLoaded = false;
    private static float volume;

    private static MediaPlayer player = null;

    // manage track state as a pair
    private static MusicState state = new MusicState(PlaybackState.STOPPED, MusicStyle.NONE);

    public static void setVolume(float v) {
        volume = v;
        applyPlayerVolume();
    }

    public static void saveVolume() {
        PrefKey.MUSIC_VOLUME.writeFloat(volume);
    }

    public static float getVolume() {
        if (!volumeLoaded) {
            volume = PrefKey.MUSIC_VOLUME.readFloat(0.25f);
            volumeLoaded = true;
        }
        return volume;
    }

    public static void playMap() {
        play(MusicStyle.MAP);
    }

    public static void playCombat() {
        play(MusicStyle.COMBAT);
    }

    public static synchronized void onScreenStateChanged(boolean on) {
        if (on) {
            if (state.isStarting()) { // start the pending track
                state.state = PlaybackState.PLAYING;
                startTrack();
            }
        } else {
            stopMusic();
        }
    }

    private synchronized static void play(MusicStyle style) {
        if (state.isPlaying() && state.style == style) {
            return; // already playing desired track
        } else if (SwApplication.isScreenOn()) {
            // A pending delayed stop of the same style is cancelled by switching back to PLAYING
            // while the old track keeps going; the queued timeout then finds PLAYING and does
            // nothing.
            if (state.style == style && state.isStopping() && player != null && player.isPlaying()) {
                state.state = PlaybackState.PLAYING; // use current track
                return;
            }
            state = new MusicState(PlaybackState.PLAYING, style); // start next file
            startTrack();
        } else { // pause play until screen on
            // Screen off: the request is only remembered, and onScreenStateChanged(true) starts it
            // later.
            state = new MusicState(PlaybackState.STARTING, style);
        }
    }

    static synchronized void onStopTimeout() {
        // ignore if playback resumed meanwhile
        if (state.isStopping() || state.isStopped()) {
            stopMusic();
        }

    }

    public synchronized static void stopDelayed() {
        if (handler == null) {
            handler = new MusicTimeoutHandler();
        }
        // Each call that passes this check posts another message, and every message rechecks the
        // state when it arrives.
        if (state.isPlaying() || state.isStarting()) {
            state.state = PlaybackState.STOPPING;
            Message m = Message.obtain(handler, 0);
            handler.sendMessageDelayed(m, 500);
        }
    }

    static synchronized void onTrackCompleted() {
        if (state.isPlaying()) {
            startTrack();
        } else if (state.isStopping()) {
            stopMusic();
        }

    }

    /**
     * Returns null for NONE after logging an error.
     */
    private static String getMusicPath(MusicState state) {
        String musicPath = null;
        switch (state.style) {
        case MAP:
            musicPath = "music/map";
            break;
        case COMBAT:
            musicPath = "music/combat";
            break;
        default:
            log.error("getMusicPath " + String.valueOf(state.style));
        }
        return musicPath;
    }

    /**
     * Changes the current state object in place rather than replacing it.
     */
    private static void stopMusic() {
        if (player != null) {
            resetPlayer();
        }
        state.state = PlaybackState.STOPPED;
        state.style = MusicStyle.NONE;
    }

    private synchronized static void createPlayer() {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnCompletionListener(new MusicCompletionListener());
            log.debug("created musicPlayer");
        }
    }

    /**
     * Requires a non-null player; if reset throws IllegalStateException, a fresh instance with the
     * completion listener is created and reset instead.
     */
    private synchronized static void resetPlayer() {
        try {
            player.reset();
        } catch (IllegalStateException e) {
            // recreate the player and reset the new one
            log.warn("resetMusicPlayer got ", e);
            player = null;
            createPlayer();
            player.reset();
        }
    }

    /**
     * Per-style counters that keep growing; the modulo below maps them onto the current list, so
     * with 3 map tracks the fifth map start (index 4) plays the second sorted name.
     */
    private static int mapTrackIndex = 0;
    private static int combatTrackIndex = 0;

    private static void startTrack() {
        log.assertTrue(state.isPlaying(), "not playing state");
        createPlayer();
        // Resetting puts the player in idle, so setDataSource is accepted even after a previous
        // track.
        resetPlayer();
        AssetManager am = SwApplication.getContext().getAssets();
        String musicPath = getMusicPath(state);
        String[] trackNames;
        try {
            trackNames = am.list(musicPath);
        } catch (IOException e) {
            log.error("Could not list asset path " + musicPath, e);
            return;
        }
        log.checkTrue((trackNames.length) > 0, "No music files found at ", musicPath);
        Arrays.sort(trackNames);
        int index;
        if (musicPath.equals("music/map")) {
            index = mapTrackIndex++;
        } else {
            index = combatTrackIndex++;
        }
        String track = trackNames[index % trackNames.length];
        try {
            AssetFileDescriptor fd = am.openFd(musicPath + "/" + track);
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            player.prepare();
        } catch (IOException e) {
            log.warn("Could not open " + track + ", " + e);
            // Dropping the player makes the next startTrack create a new one; the state stays
            // PLAYING without sound.
            player = null;
            return;
        }
        applyPlayerVolume();
        player.start();
    }

    private static void applyPlayerVolume() {
        if (player != null) {
            float v = getVolume();
            player.setVolume(v, v);
        }
    }

}
