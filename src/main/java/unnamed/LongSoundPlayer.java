/*
 * Plays one asset from the sounds folder at a time through a shared MediaPlayer, and counts
 * successful plays per asset path for diagnostics. resetPlayer must run before playLongSound,
 * which otherwise only warns. Each play resets, loads, prepares and starts synchronously, and any
 * failure recreates the player so the next call starts clean.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import com.garvinex.swords.SwApplication;

import java.io.IOException;
import java.util.HashMap;

/**
 * Plays long sound assets from the "sounds/" folder through a single MediaPlayer.
 */
public class LongSoundPlayer {
    private static final Logger log = new Logger(LongSoundPlayer.class);

    private static MediaPlayer player = null;

    /**
     * Release errors are only logged, so a broken player is still discarded and replaced with a
     * new one.
     */
    protected synchronized static void resetPlayer() {
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                log.debug("longSoundPlayer.release got ", e);
            }
        }
        player = new MediaPlayer();
        log.debug("initLongSound");
    }

    /**
     * The volume is applied to both channels, and sound is a name relative to sounds/, so
     * "hit.ogg" is opened as "sounds/hit.ogg".
     */
    protected synchronized static void playLongSound(String sound,
            float volume) {
        String assetPath = "sounds/" + sound;
        if (player == null) {
            log.warn("playLongSound before initLongSound");
        } else {
            player.reset();
            AssetManager mAssetManager = SwApplication.getContext()
                    .getAssets();
            try {
                AssetFileDescriptor afd = mAssetManager
                        .openFd(assetPath);
                try {
                    player.setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(), afd.getLength());
                } catch (IllegalStateException e) {
                    // reset and retry once
                    log.warn("longSoundPlayer.setDataSource got ", e);
                    player.reset();
                    player.setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(), afd.getLength());
                } catch (IOException e) {
                    // recreate the player, log asset details and retry once
                    log.warn("longSoundPlayer.setDataSource got ", e);
                    // The fresh player retries with the same descriptor, which stays open until
                    // setDataSource succeeds; a second failure falls through to the outer catch.
                    resetPlayer();
                    SoundEffect.logAssetInfo(assetPath);
                    player.setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(), afd.getLength());
                }
                afd.close();
                player.prepare();
                player.setVolume(volume, volume);
                player.start();
                log.debug("playLongSound ", assetPath);
                // Only plays that reach start are counted, so the counts logged on failure show
                // how often the asset worked before.
                incrementPlayCount(assetPath);
            } catch (Exception e) {
                // only a small sample of unexpected failures is reported as an error
                if (SoundEffect.isCompressedAssetError(e)) {
                    log.info("Play failed ", assetPath, " ", e);
                } else if (Math.random() < 0.01f) {
                    // About one in a hundred failures that are not compressed-asset errors is
                    // logged as an error; the rest are warnings carrying the same counts.
                    log.error("playLongSound failed ", assetPath, " prior this ", getPlayCount(assetPath), " all ", getTotalPlayCount(), " ", "errors ", errorCount, " ", e);
                } else {
                    log.warn("playLongSound failed ", assetPath, " prior this ",
                            getPlayCount(assetPath), " all ",
                            getTotalPlayCount(), " ", "errors ", errorCount,
                            " ", e);
                }
                // Recreating the player discards whatever state the failed call left behind.
                ++errorCount;
                resetPlayer();
            }
        }
    }

    private static HashMap<String, Integer> playCounts = new HashMap<String, Integer>();
    private static int errorCount = 0;

    private static int getPlayCount(String assetPath) {
        synchronized (playCounts) {
            Integer i = playCounts.get(assetPath);
            return i != null ? i.intValue() : 0;
        }
    }

    private static void incrementPlayCount(String assetPath) {
        synchronized (playCounts) {
            // Re-entering the monitor through getPlayCount works because Java locks are reentrant;
            // a missing path counts as 0, so the first play stores 1.
            int i = getPlayCount(assetPath);
            playCounts.put(assetPath, i + 1);
        }
    }

    private static int getTotalPlayCount() {
        synchronized (playCounts) {
            int accum = 0;
            for (Integer i : playCounts.values()) {
                accum = i != null ? (accum + i) : accum;
            }
            return accum;
        }
    }

}
