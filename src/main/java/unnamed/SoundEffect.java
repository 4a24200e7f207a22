/*
 * Each constant names a folder of alternative samples under sounds/, read from the SD card folder
 * first and from the app's assets otherwise. loadSounds must run before anything plays: it creates
 * the shared SoundPool, starts the SoundLooperTask thread that installs playHandler, and loads
 * every constant's samples. play and enqueue post the ordinal and gain to that handler, and
 * SoundHandler calls playRandom on the looper thread, which picks a sample other than the last one
 * and plays short ones through the SoundPool and .long ones through LongSoundPlayer. Looped sounds
 * share one MediaPlayer through playLooped, stopLoop and stopAllLoops.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.SystemClock;

import com.garvinex.swords.SwApplication;

import java.io.File;
import java.io.IOException;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public enum SoundEffect {
    /**
     * The path names a folder under sounds/; a .long suffix sends playback through
     * LongSoundPlayer, and loop anywhere in it marks a looped sound. The optional number is a gain
     * in decibels, turned into a linear factor by decibelsToGain: -10 gives 0.1, -6 about 0.25, 22
     * about 158.
     */
    UNSHEATH("combat/unsheath"),
    STRIKE("combat/strike"),
    STRIKE_ARMOR ("combat/strike_armor"),
    WHIP("combat/whip"),
    SPIN("combat/spin"),
    PUNCH("combat/punch"),
    EXPLOSION("combat/explosion"),
    STUN("stun.long", -9),
    WHIRLWIND("misc/whirlwind"),
    EFFORT_MALE("human/effort/male"),
    EFFORT_FEMALE("human/effort/female"),
    FOOTSTEP("human/footstep"),
    CRACK_KNUCKLES("human/crack_knuckles"),
    SKELETON_FOOTSTEP("skeleton/footstep"),
    SKELETON_PAIN("skeleton/pain", -4),
    SKELETON_CHALLENGE("skeleton/challenge.long"),
    SKELETON_DEATH("skeleton/death.long", -6),
    SKELETON_TORNADO("skeleton/tornado.long", -6),
    ORC_PAIN("orc/pain", -4),
    ORC_CHALLENGE("orc/challenge.long"),
    ORC_DEATH("orc/death.long"),
    GARGOYLE_PAIN("gargoyle/pain"),
    GARGOYLE_CHALLENGE("gargoyle/challenge.long", -10),
    GARGOYLE_DEATH("gargoyle/death.long"),
    FIRE_ELE_BLOCK("elemental/fire-block", 22),
    FROST_ELE_BLOCK("elemental/frost-block"),
    FROST_ELE_HIT("elemental/frost-hit"),
    LIGHTNING_ELE_BLOCK("elemental/lightning-block", -10),
    LIGHTNING_ELE_HIT("elemental/lightning-hit"),
    DRAGON_FLAP_LONG("dragon/flap_long"),
    DRAGON_FLAP_SHORT("dragon/flap_short"),
    DROP_CASH("drop/cash", -6),
    DROP_ITEM("drop/item"),
    FLAME_ON("effects/flame_on"),
    FLAME_LOOP("effects/flame_loop"),
    WATER_ON("effects/water_on", -6),
    WATER_LOOP("effects/water_loop"),
    WIND_ON("effects/wind_on"),
    WIND_LOOP("effects/wind_loop", -15),
    STONE_ON("effects/stone_on"),
    STONE_LOOP("effects/stone_loop"),
    SPIRIT_ON("effects/spirit_on"),
    SPIRIT_LOOP("effects/spirit_loop"),
    BUBBLES_LOOP("effects/bubbles_loop", -15),
    LIGHTNING_LOOP("effects/lightning_loop", -12),
    FROST_LOOP("effects/frost_loop", -12),
    UPGRADE("upgrade.long"),
    WEAPON_DROP("weapon_drop.long");

    /**
     * SoundPool ids parallel to sampleNames, built only for sounds without .long; entries for
     * looped sounds stay 0 because those play through the MediaPlayer.
     */
    private int[] sampleIds;
    /**
     * For short sounds, full asset paths or absolute SD card paths; for .long sounds the bare file
     * names, which playRandom joins to path.
     */
    private String[] sampleNames;
    /**
     * Index last chosen by pickIndex, shared by both playback routes, so the next pick can avoid
     * repeating it.
     */
    private int lastIndex = -1;
    private final String path;

    private final boolean isLong;
    private final boolean looped;

    /**
     * Linear per-sound factor, 1 unless a decibel value was given.
     */
    private float gain;
    /**
     * Global factor multiplied into every playback; read from preferences in loadSounds.
     */
    private static float volume;

    private static Logger log = new Logger(SoundEffect.class);
    private static SoundPool soundPool;
    private static SoundEffect[] byOrdinal;

    /**
     * Created lazily on first use; the one instance is shared by all looped sounds, so starting
     * one loop replaces the previous one.
     */
    private static synchronized MediaPlayer getLoopPlayer() {
        if (_loopPlayer == null) {
            _loopPlayer = new MediaPlayer();
            log.d("created _loopPlayer");
        }
        return _loopPlayer;
    }

    public synchronized static void loadSounds() {
        // The body runs only once, while soundPool is still null. The pool must exist before the
        // loadSamples loop because loading calls soundPool.load; it allows four streams at once on
        // the music stream.
        if (soundPool == null) {
            volume = PrefKey.SOUND_VOLUME.readFloat(1.0f);
            startTime = SystemClock.uptimeMillis();
            // This thread prepares a Looper and sets playHandler; until it does, enqueue drops
            // requests with a log message.
            new Thread(new SoundLooperTask()).start();
            VersionTracker v = VersionTrackerHolder.getVersionTracker(null);
            if (v != null && v.isFlagged()) {
                Registry.put (-6531451942236460861L, v.getSavedValue());
            }
            long freemem = SwApplication.getHeapBytesInUse();
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
            int sampleCount = 0;
            // Counts only SoundPool ids, so .long sounds add nothing to the logged total.
            for (SoundEffect s : values()) {
                s.loadSamples();
                if (s.sampleIds != null) {
                    sampleCount += s.sampleIds.length;
                }
            }
            LongSoundPlayer.resetPlayer();
            long loadtime = SystemClock.uptimeMillis();
            log.d("gi07 E post ", sampleCount, " SoundPool sounds, ", (SwApplication.getHeapBytesInUse() - freemem) / 1024, "K ", loadtime - startTime, " ms");
        }
    }

    /**
     * Changes the in-memory value only; saveVolume writes it to preferences.
     */
    public static void setVolume(float volume) {
        SoundEffect.volume = volume;
    }

    public static void saveVolume() {
        PrefKey.SOUND_VOLUME.writeFloat(volume);
    }

    public static float getVolume() {
        return volume;
    }

    private SoundEffect(String path) {
        this.path = path;
        gain = 1.0f;
        // isLong is case-sensitive, while loop is matched on the lowercased path:
        // effects/flame_loop is looped, stun.long is long.
        this.isLong = path.endsWith(".long");
        String s = StringUtil.toLowerCaseUs(path);
        looped = s.contains("loop");
    }

    private SoundEffect(String path, float gainDb) {
        this.path = path;
        this.gain = decibelsToGain(gainDb);
        this.isLong = path.endsWith(".long");
        String s = StringUtil.toLowerCaseUs(path);
        looped = s.contains("loop");
    }

    public final boolean matchesName(String name) {
        return name().equalsIgnoreCase(name);
    }

    /**
     * Opens the installed package as a zip to log the asset entry's size, compressed size and CRC;
     * any exception, including a missing entry, is only logged.
     */
    protected static void logAssetInfo (String path) {
        try {
            String fullName = "assets/" + path;
            String assets = SwApplication.getContext().getPackageManager().getApplicationInfo(
                    SwApplication.getContext().getPackageName(), 0).sourceDir;
            ZipFile zf = new ZipFile (assets);
            ZipEntry ze = zf.getEntry(fullName);
            log.d (fullName, " size ", ze.getSize(), " compressed ", ze.getCompressedSize(),
                " CRC ", ze.getCrc());
            zf.close();
        } catch (Exception e) {
            log.d("logAssetInfo failed ", e);
        }
    }

    /**
     * True only for a non-null message containing the text openFd gives for a compressed asset.
     */
    protected static boolean isCompressedAssetError (Exception e) {
        boolean result = false;
        String message = e.getMessage();
        result |= message != null;
        result = result && message.contains("This file can not be opened as a file descriptor; it is probably compressed");
        return result;
    }

    private final void loadSamples() {
        // The SD card folder wins when loadFromSdCard succeeds; otherwise sampleNames is refilled
        // from the asset listing, replacing anything a failed SD attempt left.
        if (path != null && !loadFromSdCard(path)) {
            String subpath = "sounds/" + path;
            AssetManager assets = SwApplication.getContext().getAssets();
            try {
                sampleNames = assets.list(subpath);
            } catch (IOException e) {
                log.warn("Could not list asset path " + subpath, e);
                return;
            }
            // In the lowest memory mode only the first two listed samples are kept.
            if (StringUtil.getLowMemoryMode2() == QualityLevel.PATHETIC && sampleNames.length > 2) {
                log.e("very low memory, truncating ", this, " to 2 samples");
                sampleNames = new String[]{sampleNames[0], sampleNames[1]};
            }
            // .long sounds load nothing here; only their names are kept.
            if (!isLong) {
                sampleIds = new int[sampleNames.length];
                boolean looped = this.looped;
                for (int i = 0; i < sampleNames.length; ++i) {
                    try {
                        sampleNames[i] = subpath + "/" + sampleNames[i];
                        log.expectFalse(StringUtil.isInsideGarviNexDir(sampleNames[i]), "isInsideAcmeFolder() true for " + sampleNames[i]);
                        // Looped samples are only named, not loaded into the pool, since
                        // playLooped plays them through the MediaPlayer by name.
                        if (!looped) {
                            AssetFileDescriptor afd = assets.openFd(sampleNames[i]);
                            int id = soundPool.load(afd, 1);
                            afd.close();
                            sampleIds[i] = id;
                        }
                    } catch (IOException e) {
                        // Any IOException stops loading the rest of this sound, leaving later ids
                        // at 0; a compressed-asset error is reported, other errors log package
                        // info first.
                        if (isCompressedAssetError(e)) {
                            log.report("Could not load sound ", subpath, " ", e);
                            return;
                        }
                        logAssetInfo(sampleNames[i]);
                        // About one failure in a hundred is logged as a warning, the rest as info.
                        if (Math.random() < 0.01f) {
                            log.warn("Could not load sound ", path, " ", e);
                        } else {
                            log.info("Could not load sound ", path, " ", e);
                        }
                        return;
                    }
                }
            }
            if (sampleNames.length == 0) {
                log.e("No sounds found at path ", path);
            }
        }
    }

    /**
     * Returns true only when the folder under the GarviNex directory exists, lists at least one
     * file, and every non-looped short sample gets a non-zero SoundPool id; false lets loadSamples
     * fall back to assets.
     */
    private final boolean loadFromSdCard(String path) {
        boolean result = false;
        try {
            File dir = new File(StringUtil.getGarviNexDir(), "sounds/" + path);
            if (dir.exists() && dir.isDirectory()) {
                sampleNames = dir.list();

                if (sampleNames == null || sampleNames.length == 0) {
                    log.warn("Could not list SD card path " + dir.getAbsolutePath());
                    return false;
                }
                if (!isLong) {
                    sampleIds = new int[sampleNames.length];
                    boolean looped = this.looped;
                    for (int i = 0; i < sampleNames.length; ++i) {
                        sampleNames[i] = dir.getAbsolutePath() + "/" + sampleNames[i];
                        log.expect(StringUtil.isInsideGarviNexDir(sampleNames[i]), "isInsideAcmeFolder() false for " + sampleNames[i]);
                        if (!looped) {
                            sampleIds[i] = soundPool.load(sampleNames[i], 1);
                            // An id of 0 abandons the SD card copy of this sound, so assets are
                            // tried.
                            if (sampleIds[i] == 0) {
                                log.warn("Got id 0 loading sound " + path);
                                return false;
                            }
                        }
                    }
                }
                log.d("Found " + sampleNames.length + " sounds from " + dir.getAbsolutePath());
                return true;
            }
        } catch (IOException x) {
            // swallow: try loading from assets
        }
        return result;
    }

    public final void play() {
        enqueue(1);
    }

    /**
     * Posts a request to the looper thread instead of playing directly: what is the ordinal, arg1
     * the gain's float bits since Message arguments are ints, and arg2 the milliseconds since
     * startTime at queueing; gain 1.0f travels as 0x3F800000.
     */
    public final void enqueue(float gain) {
        if (playHandler != null) {
            int fb = Float.floatToIntBits(gain);
            int delayMs = (int) (SystemClock.uptimeMillis() - startTime);
            playHandler.obtainMessage(ordinal(), fb, delayMs).sendToTarget();
        } else {
            log.info("play with null playSoundHandler; called before init()? Ignoring");
        }
    }

    final void playRandom(float gain0, Random random) {
        AnimationTimer.playMovie(name(), gain0, SoundAction.PLAY);
        // Example: volume 0.5, request gain 1 and a -6 dB sound (about 0.25) give about 0.126,
        // used for both channels.
        float gain = volume * gain0 * this.gain;
        if (isLong) {
            if (sampleNames == null || sampleNames.length == 0) {
                log.info("SwSound ", name(), " has no sounds");
            } else {
                int index = pickIndex(sampleNames.length, random);
                String name = sampleNames[index];
                LongSoundPlayer.playLongSound(path + "/" + name, gain);
            }
        } else {
            if (sampleIds == null || sampleIds.length == 0) {
                log.info("SwSound ", name(), " has no sounds");
            } else {
                int index = pickIndex(sampleIds.length, random);
                int sound = sampleIds[index];
                soundPool.play(sound, gain, gain, 0, 0, 1f);
            }
        }
    }

    /**
     * With 0 or 1 samples returns 0; otherwise draws again until the index differs from lastIndex,
     * so with two samples the picks alternate.
     */
    private final int pickIndex(int limit, Random random) {
        int newIndex = 0;
        if (limit > 1) {
            do {
                newIndex = random.nextInt(limit);
            } while (newIndex == lastIndex);
        }
        lastIndex = newIndex;
        return newIndex;
    }

    /**
     * Set by playLooped and cleared by stopAllLoops; stopLoop resets the player but leaves it set.
     */
    private static SoundEffect currentLoopSound = null;

    /**
     * Resets the shared player, picks a random sample and starts it looping at volume times the
     * sound's gain. SD card paths are given by name, assets by file descriptor with offset and
     * length.
     */
    public final synchronized void playLooped() {
        if (!looped) {
            log.info("Playing non-looped sound as loop ", this);
        }
        if (sampleNames == null || sampleNames.length == 0) {
            log.info("playLoop ", name(), " has no sounds");
            return;
        }
        float gain = volume * this.gain;
        String filename = null;
        MediaPlayer loopPlayer = getLoopPlayer();
        loopPlayer.reset();
        int index = (int) Math.floor(Math.random() * sampleNames.length);
        filename = sampleNames[index];
        try {
            if (StringUtil.isInsideGarviNexDir(filename)) {
                loopPlayer.setDataSource(filename);
            } else {
                AssetFileDescriptor afd = SwApplication.getContext().getAssets().openFd(filename);
                try {
                    loopPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } catch (IllegalStateException e) {
                    log.info("loopPlayer.setDataSource got ", e);
                    loopPlayer.reset();
                    loopPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                }
                afd.close();
            }
            // prepare blocks until ready; an IOException from opening or preparing abandons the
            // loop without starting it or changing currentLoopSound.
            loopPlayer.prepare();
        } catch (IOException e) {
            log.info("Could not open " + filename + ", " + e);
            return;
        }
        loopPlayer.setVolume(gain, gain);
        loopPlayer.setLooping(true);
        loopPlayer.start();
        currentLoopSound = this;
        AnimationTimer.playMovie(name(), 1, SoundAction.PLAYLOOP);

    }

    public static SoundEffect getLoopingSound() {
        return currentLoopSound;
    }

    /**
     * Resets the shared player whichever sound started it.
     */
    public final synchronized void stopLoop() {
        MediaPlayer loopPlayer = getLoopPlayer();
        loopPlayer.reset();
        AnimationTimer.playMovie(name(), 1, SoundAction.STOPLOOP);
    }

    /**
     * Loads sounds on first use, then matches the enum name case-insensitively; returns null when
     * nothing matches.
     */
    public final static SoundEffect forName(String name) {
        loadSounds();
        for (SoundEffect se : values()) {
            if (se.matchesName(name)) {
                return se;
            }
        }
        log.warn("Did not find sound " + name);
        return null;
    }

    /**
     * Builds the table once, so each lookup by message ordinal is an array index rather than a
     * fresh values() copy.
     */
    final static SoundEffect fromOrdinal(int ordinal) {
        if (byOrdinal == null) {
            byOrdinal = new SoundEffect[values().length];
            for (SoundEffect se : values()) {
                byOrdinal[se.ordinal()] = se;
            }
        }
        return byOrdinal[ordinal];
    }

    private static MediaPlayer _loopPlayer = null;
    /**
     * Set by SoundLooperTask on its own thread; null until then.
     */
    static Handler playHandler;

    /**
     * Base time for the queue delay carried in each message.
     */
    static long startTime;
    static Random random = new Random();

    public final static void stopAllLoops() {
        getLoopPlayer().reset();
        currentLoopSound = null;
        AnimationTimer.playMovie ("(all)", 1, SoundAction.STOPLOOP);
    }

    /**
     * Power-ratio form, 10 to the power dB/10: 0 dB gives 1, -10 gives 0.1, 10 gives 10.
     */
    public final static float decibelsToGain (float decibels) {
        return (float) Math.pow(10, 0.1f * decibels);
    }

    /**
     * Inverse of decibelsToGain: 0.1 gives -10, and a gain of 0 gives negative infinity.
     */
    public final static float gainToDecibels (float gain) {
        return (float) (10.0 * Math.log10(gain));
    }
}
