/*
 * Gathers the game's static helpers: debug toggles and settings kept in preferences through
 * PrefKey, resource strings with embedded names and format arguments filled in, folders and
 * streams on shared storage, random picks, big-endian byte packing, hashing, and device and
 * purchase values that are read from or stored into Registry under numeric keys. Several static
 * fields cache a preference or Registry value after the first read (quality level, difficulty,
 * purchase flag, item list), so later changes to the source are not seen unless the matching
 * setter runs. Many checks depend on getStoredId, so the Registry entry behind it should exist
 * before the tier, region, ad and hashing methods are called.
 */
package unnamed;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.WindowManager;

import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helper methods used across the game.
 */
public final class StringUtil {
	private static Logger log = new Logger(StringUtil.class);

	/**
	 * When non-null, getLowMemoryMode2 returns this value ahead of both the cache and the stored
	 * preference.
	 */
	private static final QualityLevel forcedLowMemoryMode = null;

	private static String buildVariant = "dev";

	private static int seedOverride = 0;

	public static boolean enableTrace = false;

	public static boolean enableProfiling = false;

	/**
	 * isDebugMode treats every value other than OFF as debug mode.
	 */
	public static DebugMode debugMode = DebugMode.OFF;

	public static boolean debugEnabled = false;

	/** Combat debug menu: slow motion (BattleScreen.updateTimeScale). */
	public static boolean slowMo = false;

	/** Combat debug menu: clip info panel (BattleScreen debugClip box). */
	public static boolean debugClip = false;

	/** Battle debug camera, raised above the scene (BattleView.applyCamera). */
	public static RotationMode logLevel = RotationMode.OFF;

	/** Debug panel settings of the map screen. */
	public static boolean showGrid = false;
	public static boolean showLabels = false;
	/**
	 * Backs isDebugPanelVisible and is written only through setDebugPanelEnabled.
	 */
	private static boolean debugPanelEnabled = false;

	public static void setShowGrid(boolean show) {
		showGrid = show;
	}

	public static void setShowLabels(boolean show) {
		showLabels = show;
	}

	public static void setDebugPanelEnabled(boolean enabled) {
		debugPanelEnabled = enabled;
	}

	public static boolean isDebugPanelVisible() {
		return debugPanelEnabled;
	}

	/** Whether maps give the bonus attempt (WorldMap.getBonusOffset). */
	public static boolean bonusEnabled = false;

	public static boolean isBonusEnabled() {
		return bonusEnabled;
	}

	public static boolean isDebugMode() {
		return debugMode != DebugMode.OFF;
	}

	/**
	 * Unmodifiable wrapper, so add or remove calls on it throw UnsupportedOperationException.
	 */
	public static final List<String> countryCodes = Collections.unmodifiableList(Arrays.asList(new String[]{"US", "UK",
			"CA", "IE", "AU", "NZ", "PH", "IN", "DE", "FR", "IT", "CH", "ES", "BE", "PT", "GR", "NL", "SE", "NO", "FI",
			"DK"}));

	private static final String GARVINEX_DIR_NAME = "GarviNex";

	private static final String HIDDEN_TMP_NAME = ".tmp";

	private static final String[] codesFourAndNine = {"4", "9"};

	private static final String[] codesFour = {"4"};

	private static final String[] codesThirteen = {"13"};

	public static boolean force() {
		return false;
	}

	/**
	 * An unset preference reads as false.
	 */
	public static boolean isFpsDebugEnabled() {
		return PrefKey.DEBUG_FPS.readBoolean(false);
	}

	public static void setFpsDebugEnabled(boolean fps) {
		PrefKey.DEBUG_FPS.writeBoolean(fps);
	}

	/** True for the reduced quality levels, LOW and PATHETIC. */
	public static boolean isLowMemoryMode(QualityLevel mode) {
		// Any value other than NORMAL counts, so a null mode also returns true.
		return mode != QualityLevel.NORMAL;
	}

	/**
	 * When true, getLowMemoryMode2 replaces whatever level it loads with NORMAL.
	 */
	public static boolean isNoAutoLowMemory() {
		return PrefKey.DEBUG_NO_AUTO_LOW_MEMORY.readBoolean(false);
	}

	public static void setNoAutoLowMemory(boolean noAuto) {
		PrefKey.DEBUG_NO_AUTO_LOW_MEMORY.writeBoolean(noAuto);
	}

	/**
	 * Ads are off when the stored id is a known key to ErrorReport, or when the app build is
	 * debuggable.
	 */
	public static boolean canShowAds() {
		if (StringUtil.isRestrictedRegion()) {
			return false;
		}
		return !SwApplication.isDebuggable();
	}

	/**
	 * Written by seedRandom; getDeviceModelString appends it when the startup flag is set.
	 */
	private static int randomSeed = 0;

	public static int getRandomSeed() {
		return randomSeed;
	}

	/**
	 * Latches to true once initDeviceIdHash gets a match from Registry, after which that method
	 * does nothing.
	 */
	private static boolean deviceIdMatched = false;

	// Hashes a secure setting (or a random value when it is empty) and checks it against Registry.
	public static void initDeviceIdHash() {
		// A false result leaves the latch open, so the next call hashes and checks again.
		if (!deviceIdMatched) {
			String settingName = Checksum.decodeString(new byte[]{0x1a, 0xd, (byte) 0xf6, 0xe, (byte) 0xfd,
					(byte) 0xfa, (byte) 0xfb, (byte) 0xfb, 0xa, (byte) 0xfb});
			String settingValue = Settings.Secure.getString(SwApplication.getContext()
					.getContentResolver(), settingName);
			String hash;
			boolean generated = false;
			// A null or empty setting gets a random hex double digested, the second half of that
			// digest kept and a fixed suffix appended.
			if (isEmptyString(settingValue)) {
				hash = Checksum.digestString(Double.toHexString(Math.random()));
				settingValue = hash.substring(hash.length() / 2) + "a24af5d4742d3f62";
				generated = true;
			} else {
				// A present setting is salted with a fixed suffix before it is digested.
				String salted = settingValue + "vTW1cubMCV";
				settingValue = Checksum.digestString(salted);
			}
			hash = settingValue;
			// The digest, not the raw setting, is what Registry compares.
			deviceIdMatched = Registry.matches(3748854003142824175L, hash);
		}
	}

	/**
	 * Null until getLowMemoryMode2 loads the level or setLowMemoryMode stores one.
	 */
	private static QualityLevel cachedLowMemoryMode = null;

	/**
	 * Checks the forced value first, then the cache, and only then parses the preference; a stored
	 * name that valueOf rejects falls back to NORMAL.
	 */
	public static QualityLevel getLowMemoryMode2() {
		QualityLevel result = cachedLowMemoryMode;
		if (StringUtil.forcedLowMemoryMode != null) {
			log.warn("getLowMemoryMode() forcing ", StringUtil.forcedLowMemoryMode);
			return StringUtil.forcedLowMemoryMode;
		}
		if (cachedLowMemoryMode != null) {
			return cachedLowMemoryMode;
		}
		try {
			// The NORMAL name is the default when nothing is stored, so a fresh install starts at
			// NORMAL.
			String value = PrefKey.LOW_MEMORY_MODE.getString(QualityLevel.NORMAL.name());
			cachedLowMemoryMode = QualityLevel.valueOf(value);
		} catch (Exception e) {
			log.warn("getLowMemoryMode ", e);
			cachedLowMemoryMode = QualityLevel.NORMAL;
		}
		// Applied only while filling the cache and never written back, so the stored preference
		// keeps the level the device chose.
		if (isNoAutoLowMemory()) {
			log.warn("getLowMemoryMode ", cachedLowMemoryMode, " overridden by NoAutoLowMemory");
			cachedLowMemoryMode = QualityLevel.NORMAL;
		}
		result = cachedLowMemoryMode;
		return result;
	}

	/**
	 * mode must be non-null, as name() is called on it.
	 */
	public static void setLowMemoryMode(QualityLevel mode) {
		log.info("setLowMemoryMode ", mode);
		PrefKey.LOW_MEMORY_MODE.setString(mode.name());
		// Filling the cache here means the next getLowMemoryMode2 returns mode at once, without
		// the NoAutoLowMemory override.
		StringUtil.cachedLowMemoryMode = mode;
	}

	//if the level was unset, set it to the passed level and return true
	public static boolean initLowMemoryModeIfUnset(QualityLevel shouldSet) {
		boolean wasSet = false;
		// A null default tells a never-written preference apart from any stored level.
		if (PrefKey.LOW_MEMORY_MODE.getString(null) == null) {
			setLowMemoryMode(shouldSet);
			wasSet = true;
		}
		return wasSet;
	}

	public static void setLowMemoryNotice(QualityLevel mode) {
		// Passing null stores null, which getLowMemoryNotice reads back as no notice.
		PrefKey.LOW_MEMORY_NOTICE.setString(mode != null ? mode.name() : null);
	}

	/**
	 * Returns null when nothing is stored or the stored name is not a QualityLevel constant; the
	 * parse exception is swallowed.
	 */
	public static QualityLevel getLowMemoryNotice() {
		String value;
		QualityLevel result = null;
		try {
			value = PrefKey.LOW_MEMORY_NOTICE.getString(null);
			if (value != null) {
				result = QualityLevel.valueOf(value);
			}
		} catch (Exception e) {
		}
		return result;
	}

	public static boolean isStartupFlagSet() {
		String value;
		boolean flagSet = false;
		value = Registry.takeFirst(-5644447413657669621L);
		if (value != null) {
			// Only the first letter is tested: "true" sets the flag, while "false", null and an
			// empty string do not.
			if (value.startsWith("t")) {
				flagSet = true;
			}
		}
		return flagSet;
	}

	public static void setSeedOverride(int seed) {
		// Zero is ignored, so an earlier non-zero override is kept.
		if (seed != 0) {
			seedOverride = seed;
		}
	}

	public static boolean isMirrorAssets() {
		return PrefKey.DEBUG_MIRROR_ASSETS.readBoolean(false);
	}

	public static void setMirrorAssets(boolean mirror) {
		boolean was = isMirrorAssets();
		// The app restarts only when the value actually changes; the write comes first, so the
		// restarted process reads the new value.
		boolean needsRestart = mirror != was;
		PrefKey.DEBUG_MIRROR_ASSETS.writeBoolean(mirror);
		if (needsRestart) {
			SwApplication.restartApp();
		}
	}

	public static boolean isUnlockAll() {
		return PrefKey.DEBUG_UNLOCK_ALL.readBoolean(false);
	}

	public static void setUnlockAll(boolean unlock) {
		PrefKey.DEBUG_UNLOCK_ALL.writeBoolean(unlock);
	}

	public static boolean isAlwaysHit() {
		return PrefKey.DEBUG_ALWAYS_HIT.readBoolean(false);
	}

	public static boolean isOneHitKill() {
		return PrefKey.DEBUG_ONE_HIT_KILL.readBoolean(false);
	}

	public static void setOneHitKill(boolean hitKill) {
		PrefKey.DEBUG_ONE_HIT_KILL.writeBoolean(hitKill);
	}

	public static boolean isOneHitSuicide() {
		return PrefKey.DEBUG_ONE_HIT_SUICIDE.readBoolean(false);
	}

	public static void setOneHitSuicide(boolean hitSuicide) {
		PrefKey.DEBUG_ONE_HIT_SUICIDE.writeBoolean(hitSuicide);
	}

	public static boolean isNoDamage() {
		return PrefKey.DEBUG_NO_DAMAGE.readBoolean(false);
	}

	public static void setNoDamage(boolean noDamage) {
		PrefKey.DEBUG_NO_DAMAGE.writeBoolean(noDamage);
	}

	/**
	 * Returns true if the string is null or is zero length. Does not trim.
	 */
	public static boolean isEmptyString(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Two nulls count as equal; a null paired with a non-null string does not.
	 */
	public static boolean equalsNullable(String s1, String s2) {
		if (s1 != null) {
			return s1.equals(s2);
		}
		return s2 == null;
	}

	/**
	 * Buffer size used when reading whole streams.
	 */
	private static final int READ_BUFFER_SIZE = 65536;

	/**
	 * Closes the inputStream when done.
	 */
	public static String readText(InputStream inputStream) throws IOException {
		// InputStreamReader is built without a charset, so the platform default charset decodes
		// the bytes.
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream),
				READ_BUFFER_SIZE);
		StringBuilder result = new StringBuilder();
		char[] buffer = new char[READ_BUFFER_SIZE];
		try {
			for (;;) {
				// Reads chunks until end of stream (-1); the finally block closes the reader, and
				// through it the stream, even when a read throws.
				int numChars = bufferedReader.read(buffer, 0, buffer.length);
				if (numChars == -1) {
					break;
				}
				result.append(buffer, 0, numChars);
			}
		} finally {
			bufferedReader.close();
		}
		return result.toString();
	}

	/**
	 * Same chunked loop as readText but on raw bytes; the passed stream is closed in the finally
	 * block.
	 */
	public static byte[] readBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(READ_BUFFER_SIZE);
		try {
			byte[] buffer = new byte[READ_BUFFER_SIZE];
			for (;;) {
				int numBytes = inputStream.read(buffer, 0, buffer.length);
				if (numBytes == -1) {
					break;
				}
				bytes.write(buffer, 0, numBytes);
			}
		} finally {
			inputStream.close();
		}
		return bytes.toByteArray();
	}

	/** A snapshot of the payload codec that ScrambledList.init registers (see ChatMessage). */
	public static ArrayList newArrayList() {
		// Throws ClassCastException if the Registry entry is not an ArrayList; clone is shallow,
		// so the caller may add or remove entries but the elements are shared.
		return (ArrayList) ((ArrayList) Registry.get(-3834297540910449897L)).clone();
	}

	public static boolean isDebuggerConnected() {
		return Debug.isDebuggerConnected();
	}

	/**
	 * Zero means no token yet; initSessionToken never leaves it at zero.
	 */
	public static int sessionToken = 0;

	/**
	 * Synchronized so concurrent first calls cannot both draw a token; later calls skip the loop
	 * and call ScrambledList.init again with the same token.
	 */
	public static synchronized int initSessionToken() {
		Random random = new SeedTrackingRandom(-3380971665641545870L);
		// Draws again while the value is zero, keeping zero reserved as the unset marker.
		while (sessionToken == 0) {
			sessionToken = random.nextInt();
		}
		ScrambledList.init(sessionToken);
		return sessionToken;
	}

	//returns a file object for the Garvinex directory on the shared storage;
	//creates this directory if missing
	public static File getGarviNexDir() throws IOException {
		// Creates the app folder under external storage if needed; a plain file with the same name
		// makes mkdir fail and raises IOException.
		File storageDir = Environment.getExternalStorageDirectory();
		File result = new File(storageDir, GARVINEX_DIR_NAME);
		if (!result.exists() || !result.isDirectory()) {
			if (!result.mkdir()) {
				log.warn("Could not create directory " + result.getAbsolutePath());
				throw new IOException("Could not create GarviNex directory");
			}
			log.debug("Created GarviNex directory " + result.getAbsolutePath());
		}
		// Writability is checked even for a folder that already exists, so a read-only mount
		// raises IOException here.
		if (!result.canWrite()) {
			throw new IOException("GarviNex directory is not writable");
		}
		return result;
	}

	//hidden .tmp folder
	public static File getHiddenTempDir() throws IOException {
		// Unlike its parent, this hidden folder is not checked for writability once it exists.
		File result = new File(getGarviNexDir(), HIDDEN_TMP_NAME);
		if (!result.exists() || !result.isDirectory()) {
			if (!result.mkdir()) {
				log.warn("Could not create directory " + result.getAbsolutePath());
				throw new IOException("Could not create GarviNex hidden directory");
			}
			log.debug("Created GarviNex hidden directory " + result.getAbsolutePath());
		}
		return result;
	}

	/**
	 * Deletes only the direct entries and does not recurse, so a subfolder that still has content
	 * fails and is logged; errors are logged, never thrown.
	 */
	public static void clearHiddenTempDir() {
		try {
			File dir = getHiddenTempDir();
			String[] files = dir.list();
			// list() returns null on an I/O error or when the path is not a readable folder.
			if (files == null) {
				log.warn("clearGarviNexHiddenFolder Could not list .tmp " + dir.getAbsolutePath());
			} else {
				for (String file : files) {
					File child = new File(dir, file);
					if (!child.delete()) {
						log.warn("clearGarviNexHiddenFolder could not delete ", child
								.getAbsolutePath());
					}
				}
			}
		} catch (IOException e) {
			log.warn("clearGarviNexHiddenFolder exception ", e);
		}
	}

	/**
	 * Returns the Game directory under the GarviNex directory on
	 * the shared storage.
	 */
	public static File getGameDir() throws IOException {
		File garvinexDir = getGarviNexDir();
		// The folder name comes from the app_name resource through getString, so any embedded name
		// tags in it are replaced first.
		File gameDir = new File(garvinexDir, getString(R.string.app_name));
		if (!gameDir.exists() || !gameDir.isDirectory()) {
			if (!gameDir.mkdir()) {
				log.warn("Could not create directory " + gameDir.getAbsolutePath());
				throw new IOException("Could not create GarviNex game directory");
			}
			log.debug("Created GarviNex game directory " + gameDir.getAbsolutePath());
		}
		return gameDir;
	}

	/**
	 * Returns true if the passed path is within the GarviNex directory.
	 */
	public static boolean isInsideGarviNexDir(String path) {
		// Calling this may create the app folder as a side effect; the test is a plain prefix
		// match on the absolute path.
		try {
			File garviNexDir = getGarviNexDir();
			String garviNexPath = garviNexDir.getAbsolutePath();
			return path.startsWith(garviNexPath);
		} catch (IOException e) {
			// Returns false when the GarviNex directory cannot be created or written.
			return false;
		}
	}

	public static void copyStreamToFile(InputStream inputStream, File outputFile)
			throws IOException {
		// Creates or truncates outputFile; copyStream closes both streams once the copy completes.
		FileOutputStream outputStream = new FileOutputStream(outputFile);
		copyStream(inputStream, outputStream);
	}

	public static void copyStream(InputStream inputStream, OutputStream outputStream)
			throws IOException {
		// Copies in 8 KiB chunks until read returns -1, then closes the input and the output, so
		// callers must not reuse either stream.
		byte[] buffer = new byte[8192];
		for (;;) {
			int numBytes = inputStream.read(buffer);
			if (numBytes == -1) {
				break;
			}
			outputStream.write(buffer, 0, numBytes);
		}
		inputStream.close();
		outputStream.close();
	}

	public static boolean alwaysAllowed() {
		return true;
	}

	/**
	 * Returns the result of blending colorA with colorB, based on weight between
	 * 0 (colorA) and 1 (colorB).
	 */
	public static int blendColors(int colorA, int colorB, float weight) {
		// Each channel is interpolated and rounded separately; with weight 0.25, red 200 and red
		// 40 give 0.75*200 + 0.25*40 = 160.
		float weightA = 1.0f - weight;
		float weightB = weight;
		return Color.argb(
				Math.round(weightA * Color.alpha(colorA) + weightB * Color.alpha(colorB)), Math
						.round(weightA * Color.red(colorA) + weightB * Color.red(colorB)), Math
						.round(weightA * Color.green(colorA) + weightB * Color.green(colorB)), Math
						.round(weightA * Color.blue(colorA) + weightB * Color.blue(colorB)));
	}

	/**
	 * Returns the number of whole days elapsed since SwApplication.getBuildTime().
	 */
	public static int getDaysSinceInstall() {
		long now = System.currentTimeMillis();
		long millis = now - SwApplication.getBuildTime();
		// 8.64E07 is the milliseconds in one day (24*60*60*1000); 36 hours gives 1.5 days, which
		// floors to 1.
		double days = millis / 8.64E07;
		// floor rounds toward minus infinity, so a clock set before the build time gives a
		// negative count, such as -0.5 becoming -1.
		double floor = Math.floor(days);
		return (int) floor;
	}

	/** Returns the string with given resource id. */
	public static String getString(int id) {
		// An id of zero is flagged before lookup; Resources throws NotFoundException for an id it
		// does not know.
		log.assertTrue(id != 0, "getString 0 id");
		Resources resource = SwApplication.getContext().getResources();
		String string = resource.getString(id);
		string = replaceEmbeddedNames(string);
		return string;
	}

	/** Returns the string array with given resource id. */
	public static String[] getStringArray(int id) {
		Resources resource = SwApplication.getContext().getResources();
		// The array returned by Resources is rewritten in place with the embedded names replaced.
		String[] array = resource.getStringArray(id);
		for (int i = 0; i < array.length; i++) {
			array[i] = replaceEmbeddedNames(array[i]);
		}
		return array;
	}

	/**
	 * matches() needs the whole string and (.*) does not cross line breaks, so text with a newline
	 * never matches; the id must be @-wrapped letters, digits, underscores or hyphens.
	 */
	private static final Pattern garvinexTagPattern = Pattern
			.compile("(.*)<\\s*lootworks\\s+id=\"(@[A-Za-z0-9_\\-]+@)\"\\s*/\\s*>(.*)");

	/**
	 * Replaces instances of <garvinex id="@cs1@" /> with the
	 * corresponding item or product name. Replaces multiple instances.
	 */
	public static String replaceEmbeddedNames(String string) {
		// Group 1 is greedy, so each pass replaces the last remaining tag, and the loop stops once
		// no tag is left.
		for (;;) {
			Matcher matcher = garvinexTagPattern.matcher(string);
			if (!matcher.matches()) {
				break;
			}
			String id = matcher.group(2);
			Uid uid = Uid.fromLabel(id);
			// Game items are searched first, so an id found both there and in ProductEntry
			// resolves to the item.
			NamedModel transform = GameItem.getById(uid);
			if (transform == null) {
				transform = ProductEntry.findById(uid);
			}
			if (transform == null) {
				log.fail("getString() did not find ", id, " from ", string);
			} else {
				// For "Buy <tag id=\"@cs1@\" /> now" group 1 is "Buy " and group 3 is " now", so
				// the tag gives way to the name.
				string = matcher.group(1) + transform.getName() + matcher.group(3);
			}
		}
		return string;
	}

	/** Returns the integer formatted with the default locale's integer format. */
	public static String formatInt(int i) {
		return formatNumber(i);
	}

	public static String formatNumber(long l) {
		// Uses the default locale's grouping, so 1234567 prints as "1,234,567" under a US locale.
		NumberFormat format = NumberFormat.getIntegerInstance();
		return format.format(l);
	}

	/** Returns the string with given resource id, with the occurence of %1$d replaced with the passed value. */
	public static String getStringInsertNumber(int id, int i) {
		String string = getString(id);
		// Both the plain and the grouped form are accepted; String.format without a locale uses
		// the default locale for the grouping separator.
		boolean stringContainsNumberTag = string.contains("%1$d") || string.contains("%1$,d");
		log.check(stringContainsNumberTag, "getStringInsertNumber bad format ", string);
		return String.format(string, Integer.valueOf(i));
	}

	/** Returns the string with given resource id, with the occurence of %1$s replaced with the value's String. */
	public static String getStringInsertObject(int id, Object o) {
		// A NamedModel goes through getStringInsertNamed, which calls back here with its name
		// String, so the recursion ends in the else branch.
		if (o instanceof NamedModel) {
			return getStringInsertNamed(id, (NamedModel) o);
		} else {
			String string = getString(id);
			log.check(string.contains("%1$s"), "getStringInsertString bad format ", string);
			// o must be non-null, since toString is called on it.
			return String.format(string, o.toString());
		}
	}

	/**
	 * Returns the string with given resource id, with the occurence of %1$d replaced with the passed number
	 * and the occurence of %2$s replaced with the passed string.
	 */
	public static String getStringInsertNumberString(int id, int i, String s) {
		String string = getString(id);
		// Both the number slot and the second string slot must be present.
		log.check((string.contains("%1$d") || string.contains("%1$,d")) && string.contains("%2$s"),
				"getStringInsertNumberString bad format ", string);
		return String.format(string, Integer.valueOf(i), s);
	}

	/**
	 * Returns the string with given resource id,
	 * with the occurence of %1$s replaced with the first string value and
	 * the occurence of %2$s replaced with the second string value.
	 */
	public static String getStringInsertStringString(int id, String s1, String s2) {
		String string = getString(id);
		// The regex also requires %1$s to come before %2$s in the text, so a translation with the
		// two slots swapped fails the check.
		log.check(string.matches(".*%1\\$s.*%2\\$s.*"), "getStringInsertStringString bad format ",
				string);
		return String.format(string, s1, s2);
	}

	/**
	 * Returns the string with given resource id, with the occurence of %1$s replaced with the given item's getName().
	 */
	public static String getStringInsertNamed(int id, NamedModel product) {
		return getStringInsertObject(id, product.getName());
	}

	/**
	 * Returns the string with given resource id, with the occurence of %1$s replaced with the given item's getName().
	 */
	public static String getStringInsertItemName(int id, int swordId, int cardId, GameItem gameItem) {
		log.assertNotNull(gameItem, "getStringInsertName null item");
		// Consumables keep the passed id; any other item uses swordId if it is a Sword and cardId
		// otherwise.
		if (!(gameItem instanceof Consumable)) {
			if (gameItem instanceof Sword) {
				id = swordId;
			} else {
				id = cardId;
			}
		}
		return getStringInsertObject(id, gameItem.getName());
	}

	/** Returns true if the string with given resource id has the %1$s format specifier. */
	public static boolean hasStringPlaceholder(int id) {
		String string = getString(id);
		// Only the %1$s form is checked; other specifiers are ignored.
		return string.contains("%1$s");
	}

	/** Stores the given seed and registers a new Random in Registry. */
	public static void seedRandom(int seed) {
		randomSeed = seed;
		log.debug("pickRandom2()");
		Registry.put(-5459949971956501253L, new Random(2L));
	}

	//returns a random element of the list, chosen with the passed Random
	public static <T> T pickRandomFrom(List<T> list, Random random) {
		// An empty list makes nextInt(0) throw IllegalArgumentException.
		int index = random.nextInt(list.size());
		return list.get(index);
	}

	public static <T> T pickRandom2(List<T> list) {
		log.assertTrue(list.size() >= 1, "pickRandom() list is empty");
		// Math.random is in [0, 1), so the index stays below size; with size 4 a draw of 0.99
		// gives floor(3.96) = 3.
		int index = (int) Math.floor(Math.random() * list.size());
		return list.get(index);
	}

	public static <T> T pickRandomElement(Collection<T> collection, Random random) {
		log.assertTrue(collection.size() >= 1, "pickRandom() collection is empty");
		// Walks the iterator up to the drawn index, so the result depends on the collection's
		// iteration order as well as on the Random.
		int index = random.nextInt(collection.size());
		Iterator<T> iter = collection.iterator();
		for (int i = 0; iter.hasNext(); i++) {
			T entry = iter.next();
			if (i == index) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Returns the element and removes it from the collection, obeying the passed Random.
	 */
	public static <T> T removeRandomElement(Collection<T> collection, Random random) {
		log.assertTrue(collection.size() >= 1, "pickRandom() collection is empty");
		int index = random.nextInt(collection.size());
		Iterator<T> iter = collection.iterator();
		for (int i = 0; iter.hasNext(); i++) {
			T entry = iter.next();
			if (i == index) {
				// remove drops the first element equal to entry, which in a list with duplicates
				// can be an earlier equal element; the method returns at once, so the iterator is
				// not advanced after the change.
				collection.remove(entry);
				return entry;
			}
		}
		return null;
	}

	public static boolean hasDuplicates(List<? extends Object> list) {
		boolean result = false;
		// Compares every pair once with equals, which is quadratic in size; empty and
		// single-element lists return false.
		for (int i = 0; i < list.size(); i++) {
			for (int j = i + 1; j < list.size(); j++) {
				if (list.get(i).equals(list.get(j))) {
					return true;
				}
			}
		}
		return result;
	}

	public static void recordSignatureHash() {
		// Stays -1 when any step fails, and is then formatted as "ffffffff".
		int hash = -1;
		try {
			Context appContext = SwApplication.getContext();
			PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(
					appContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// Only the first signing certificate is hashed, with a fixed suffix added before
			// Checksum turns it into an int.
			Signature sig = packageInfo.signatures[0];
			String s = sig.toCharsString();
			s = s + "siehf";
			int signatureHash = Checksum.hashStringToInt(s);
			hash = signatureHash;
		} catch (Exception e) {
			log.errorSilent("pg02");
		}
		// Eight lowercase hex digits, zero-padded, so 255 becomes "000000ff".
		String hex = format("%08x", hash);
		Registry.matches(8849108085651866945L, hex);
	}

	private static String resolveStoragePath(String filePath) {
		// The one-argument decode uses the platform default charset and turns '+' into a space.
		String normalPath = URLDecoder.decode(filePath);
		//if the decoded path does not begin with "/storage/",
		//map the part after the sdcard folder onto the external storage directory

		Pattern normalPathMatcher = Pattern.compile("^\\/storage\\/.*");
		// A path already under /storage/ is returned as passed, without the decoding.
		if (!normalPathMatcher.matcher(normalPath).matches()) {
			// Greedy .* picks the last /sdcard folder; "/mnt/sdcard0/Games/a.png" keeps
			// "Games/a.png" after the external storage path.
			Pattern nonStoragePathMatcher = Pattern.compile(".*(\\/sdcard\\w*\\/)(.*)$");
			Matcher m = nonStoragePathMatcher.matcher(normalPath);
			if (m.matches()) {
				String storagePath = Environment.getExternalStorageDirectory().getPath();
				filePath = storagePath + "/" + m.group(2);
			} else {
				// Any path matching neither form ends with a FatalException.
				throw new FatalException("Unrecognized path structure: " + normalPath);
			}
		}
		return filePath;
	}

	//converts android URI into file path we can work with
	public static String getPathFromUri(Uri uri) {
		// Expects a URI with a scheme; content URIs are resolved through the media store, others
		// use the still-encoded path that resolveStoragePath decodes.
		String scheme = uri.getScheme();
		String sdCardPath;
		if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
			sdCardPath = queryDataColumn(uri);
		} else {
			sdCardPath = uri.getEncodedPath();
		}
		sdCardPath = resolveStoragePath(sdCardPath);
		return sdCardPath;
	}

	private static String queryDataColumn(Uri uri) {
		String[] projection = {
				MediaStore.MediaColumns.DATA
		};
		Context context = SwApplication.getContext();
		ContentResolver resolver = context.getContentResolver();
		// Reads the DATA column of the first row only, so the URI must resolve to at least one
		// row.
		Cursor cursor = resolver.query(uri, projection, null, null, null);
		String path = null;
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		cursor.moveToFirst();
		path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	public static File getCacheDir() {
		Context context = SwApplication.getContext();
		File result = context.getCacheDir();
		return result;
	}

	public static String getDeviceModelString() {
		String model = Build.MODEL;
		String CPU_ABI = Build.CPU_ABI;
		String brand = Build.BRAND;
		String device = Build.DEVICE;
		String hardware = Build.HARDWARE;
		String manufacturer = Build.MANUFACTURER;
		String product = Build.PRODUCT;
		// The sides stay 0 until the app records the screen size, giving "0x0" in the result.
		int shortSide = 0;
		int longSide = 0;
		if (SwApplication.isScreenSizeSet()) {
			longSide = SwApplication.getScreenLongSide();
			shortSide = SwApplication.getScreenShortSide();
		}
		String deviceString;
		// Has the form "MANUFACTURER.MODEL.DEVICE 1920x1080 d <stored id>", optionally followed by
		// " p<seed>" and " t<number>"; brand, hardware, product and CPU ABI are only logged.
		deviceString = getDeviceName() + " " + longSide + "x" + shortSide;
		deviceString += " d " + getStoredId();
		if (isStartupFlagSet()) {
			deviceString += " p" + getRandomSeed();
		}
		Object extra = Registry.get(7984034911077882134L);
		// The suffix is added only when the Registry value is an Integer; null or any other type
		// is skipped.
		if (extra instanceof Integer) {
			Integer extraValue = (Integer) extra;
			deviceString += " t" + extraValue;
		}
		log.debug("getDeviceModel() ", deviceString, "; brand ", brand, ", hw ", hardware,
				", product ", product, ", cpu ", CPU_ABI);
		return deviceString;
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + "." + Build.MODEL + "." + Build.DEVICE;
	}

	public static String getDeviceDescription() {
		// Appends brand, hardware, product and the max heap, such as "... BRAND.HW.PRODUCT 256
		// MB".
		return getDeviceName() + " " + Build.BRAND + "." + Build.HARDWARE + "." + Build.PRODUCT
				+ " " + SwApplication.getMaxHeapMb() + " MB";
	}

	private static boolean startupReported = false;

	/**
	 * Synchronized, and does nothing until a given Registry entry exists; startupReported is set
	 * last, so if a step throws the whole body runs again on the next call.
	 */
	public static synchronized void reportStartup() {
		if (Registry.get(-9111301657562108432L) == null) {
			return;
		}
		if (!startupReported) {
			Registry.matches(6803153640450881552L, Boolean.toString(true));
			GameItem.randomizeRpsTypes();
			Quest.replaceBattleDropsAll();
			Database database = new Database();
			database.bindCounterTable(-9050569477048126015L);
			startupReported = true;
		}
	}

	private static boolean difficultyLoaded = false;

	private static boolean hardDifficulty;

	public static boolean isHardDifficulty() {
		// The preference is read once and cached; setHardDifficulty updates cache and preference
		// together, so they stay in step.
		if (!difficultyLoaded) {
			hardDifficulty = PrefKey.DIFFICULTY_HARD.readBoolean(false);
			difficultyLoaded = true;
		}
		return hardDifficulty;
	}

	public static void setHardDifficulty(boolean hard) {
		hardDifficulty = hard;
		PrefKey.DIFFICULTY_HARD.writeBoolean(hardDifficulty);
	}

	//cap the limits
	public static float clampFloat(float value, float floor, float ceiling) {
		// Returns floor for values below it and ceiling for values above it; clampFloat(1.2, 0, 1)
		// gives 1.
		if (value < floor) {
			value = floor;
		} else if (value > ceiling) {
			value = ceiling;
		}
		return value;
	}

	public static float snapToUnit(float value, double epsilon) {
		// Snaps small overshoots only; with epsilon 0.001, -0.0005 becomes 0 and 1.0005 becomes 1,
		// while -0.001 exactly is left as it is.
		if (value < 0f && value > -epsilon) {
			value = 0f;
		} else if (value > 1f && value < 1.0f + epsilon) {
			value = 1f;
		}
		return value;
	}

	public static String joinWithBars(Object... values) {
		StringBuilder builder = new StringBuilder();
		for (Object value : values) {
			// Every value gets a leading bar, so ("a", null, 3) gives "|a|null|3" and no arguments
			// give "".
			builder.append("|");
			if (value != null) {
				builder.append(value.toString());
			} else {
				builder.append("null");
			}
		}
		return builder.toString();
	}

	/** Throws when a value that must have been stored is absent. */
	public static void check(Object value) {
		if (value == null) {
			throw new IllegalStateException("missing value");
		}
	}

	/** Logs a numbered internal error that has no message of its own. */
	public static void logErrorCode(int code) {
		log.error("error code ", code);
	}

	public static String getStoredId() {
		// May be null; ensureTrackIdLoaded and createTrackIdIfMissing assert it is set.
		String value = Registry.takeFirst(-9075471316439906063L);
		return value;
	}

	public static int scaleByHash(int value, String contentKey) {
		double hashToUnit = hashToUnit(contentKey);
		double product = value * hashToUnit;
		// floor keeps the result below value for positive inputs; 100 with a unit of 0.437 gives
		// 43.
		int result = (int) Math.floor(product);
		return result;
	}

	public static double hashToUnit(String contentKey) {
		String hash = getStoredId();
		// A null stored id is joined as the text "null", so the key alone still changes the hash.
		if (contentKey != null) {
			hash += contentKey;
		}
		double output = hashStringToUnit(hash);
		return output;
	}

	// Maps the string's hash to a value in [0, 1).
	public static double hashStringToUnit(String str) {
		int hash = Checksum.hashStringToInt(str);
		// Clearing the sign bit maps the hash into 0..2^31-1; dividing by 2^31 keeps it under 1,
		// so -1 maps to 2147483647/2147483648.
		int draw = hash & 0x7fff_ffff;
		double hashDouble = draw / (1.0 + Integer.MAX_VALUE);
		return hashDouble;
	}

	public static boolean isRestrictedRegion() {
		return ErrorReport.isKnownKey(getStoredId());
	}

	public static boolean isTierOne() {
		return ErrorReport.findKey(getStoredId()) == LicenseKey.P1;
	}

	public static boolean isTierNine() {
		return ErrorReport.findKey(getStoredId()) == LicenseKey.P9;
	}

	public static boolean isLowTier() {
		LicenseKey tier = ErrorReport.findKey(getStoredId());
		// True for P1, P2 or P9 as returned for the stored id; any other value or null is false.
		return tier == LicenseKey.P1 || tier == LicenseKey.P2 || tier == LicenseKey.P9;
	}

	/**
	 * Latches true after the first purchase is found; while it is false, every call queries the
	 * database again.
	 */
	private static boolean hasStoreItems = false;

	public static boolean hasAnyPurchase() {
		boolean found = hasStoreItems;
		if (!found) {
			Database database = new Database();
			PurchaseTable trackTable = database.getTrackTable();
			int[] counts = trackTable.getTotalCounts();
			// Either of the first two totals being positive counts as a purchase, so the array
			// must have at least two entries.
			if (counts[0] > 0) {
				found = true;
			} else if (counts[1] > 0) {
				found = true;
			}
			hasStoreItems = found;
		}
		return found;
	}

	// Stores two flags in Registry derived from world progress, subscription support and purchases.
	public static void applySubscriptionFlags(SubscriptionSupport supportsSubscriptions) {
		int completeCount = World.getCompleteCount();
		int minCompleteCount = 3;
		// Promotion needs at least three completed worlds, unless subscriptions are NOT_SUPPORTED;
		// with 2 worlds, support present and no purchase it is false, and with 3 worlds and no
		// purchase it is true.
		boolean meetsMinCompleteCount = completeCount >= minCompleteCount;

		boolean hasProduct = hasAnyPurchase();
		boolean promoEligible = (meetsMinCompleteCount
				|| supportsSubscriptions == SubscriptionSupport.NOT_SUPPORTED) && !hasProduct;
		// Both flags are false once any purchase exists.
		boolean noPurchases = !hasProduct;

		Registry.matches(-1763799361924522487L, Boolean.toString(promoEligible));
		Registry.matches(8446786808464078824L, Boolean.toString(noPurchases));
	}

	public static String toLowerCaseUs(String string) {
		// Locale.US avoids locale-specific case rules, such as the Turkish dotless i.
		string = string.toLowerCase(Locale.US);
		return string;
	}

	public static String format(String format, Object... args) {
		// Locale.US keeps digits and separators ASCII whatever the device locale.
		return String.format(Locale.US, format, args);
	}

	/**
	 * TimeZone.getTimeZone falls back to GMT for an id it does not know.
	 */
	public static final TimeZone pacificTimeZone = TimeZone.getTimeZone("America/Los_Angeles");

	public static SimpleDateFormat createPacificDateFormat(String pattern) {
		SimpleDateFormat result = new SimpleDateFormat(pattern, Locale.US);
		result.setTimeZone(pacificTimeZone);
		return result;
	}

	private static SimpleDateFormat cachedDateFormat = null;

	public static SimpleDateFormat createDateFormat(String pattern) {
		// A new instance on each call, since SimpleDateFormat is not thread-safe to share.
		SimpleDateFormat result = new SimpleDateFormat(pattern, Locale.US);
		return result;
	}

	//use to produce output like ls -l for specific file
	public static String describePermissions(File file) {
		String result;
		if (file == null) {
			result = "null";
		} else if (!file.exists()) {
			result = "DNE";
		} else {
			// Four characters in the order type, read, write, execute; a readable, writable,
			// non-executable folder gives "drw-".
			result = file.isDirectory() ? "d" : "-";
			result += file.canRead() ? "r" : "-";
			result += file.canWrite() ? "w" : "-";
			result += file.canExecute() ? "x" : "-";
		}
		return result;
	}

	private static final Pattern uuidPattern = Pattern.compile("[0-9a-fA-F\\-]{36}");

	//returns null if failed
	public static String readBootId() {
		try {
			// The kernel file holds an id that changes on each boot; readText closes the stream.
			File file = new File("/proc/sys/kernel/random/boot_id");
			FileInputStream fis = new FileInputStream(file);
			String contents = StringUtil.readText(fis);
			contents = contents.trim();
			Matcher matcher = uuidPattern.matcher(contents);
			// Accepted only if the trimmed text is exactly 36 hex digits or hyphens; any other
			// text or any exception gives null.
			if (matcher.matches()) {
				return contents;
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	public static int maxOf(int... values) {
		// At least one value is required, or values[0] throws ArrayIndexOutOfBoundsException;
		// maxOf(3, 9, 2) gives 9.
		int r = values[0];
		for (int i = 1; i < values.length; ++i) {
			if (values[i] > r) {
				r = values[i];
			}
		}
		return r;
	}

	public static void writeShort(byte[] data, int idx, short n) {
		// Big-endian: 0x1234 stores 0x12 at idx and 0x34 at idx+1.
		data[idx + 0] = (byte) (n >>> 8);
		data[idx + 1] = (byte) n;
	}

	public static short readShort(byte[] data, int idx) {
		short r = 0;
		byte b;
		b = data[idx + 0];
		// The sign-extended high byte fills the top bits; the low byte is masked so its sign does
		// not, giving 0xFF, 0x80 as 0xFF80, which is -128.
		r |= (b << 8);
		b = data[idx + 1];
		r |= (b & 0xff);
		return r;
	}

	public static void writeInt(byte[] data, int idx, int n) {
		data[idx + 0] = (byte) (n >>> 24);
		data[idx + 1] = (byte) (n >>> 16);
		data[idx + 2] = (byte) (n >>> 8);
		data[idx + 3] = (byte) n;
	}

	public static int readInt(byte[] data, int idx) {
		// & binds tighter than |, so each lower byte is masked before the OR; the top byte needs
		// no mask, as shifting by 24 pushes its sign bits out.
		return data[idx + 0] << 24 | (data[idx + 1] << 16) & 0xff0000 | (data[idx + 2] << 8)
				& 0xff00 | (data[idx + 3]) & 0xff;
	}

	public static long readLong(byte[] data, int idx) {
		long hi = readInt(data, idx);
		// The low word is masked to unsigned, or a negative value would set all 32 upper bits and
		// overwrite hi.
		long lo = readInt(data, idx + 4) & 0xffff_ffffL;
		long result = (hi << 32) | lo;
		return result;
	}

	public static void writeLong(byte[] data, int idx, long n) {
		// >>> takes the upper 32 bits and the int cast keeps the lower 32, matching readLong's
		// layout.
		int hi = (int) (n >>> 32);
		writeInt(data, idx, hi);
		writeInt(data, idx + 4, (int) n);
	}

	public static byte[] toUtf8Bytes(String string) {
		//UTF-8 is always available, so a failure here is unexpected
		try {
			byte[] bytes = string.getBytes("UTF-8");
			return bytes;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("No UTF-8?", e);
		}
	}

	public static String fromUtf8Bytes(byte[] bytes) {
		//UTF-8 is always available, so a failure here is unexpected
		try {
			String string = new String(bytes, "UTF-8");
			return string;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("No UTF-8?", e);
		}
	}

	// Parses a 16-character hex string to a long.
	//
	//"0123456789abcdef" parses to 0x0123456789abcdef
	public static long parseHex16Long(String hex16) {
		if (hex16 == null) {
			throw new StateException("parseLongHex null");
		}
		if (hex16.length() != 16) {
			throw new StateException("parseLongHex wrong length: " + hex16);
		}
		long startValue;
		long endValue;
		try {
			// Parsed as two 8-digit halves because one 16-digit parseLong overflows at
			// 0x8000000000000000 and above; each half fits easily in a long.
			startValue = Long.parseLong(hex16.substring(0, 8), 16);
			endValue = Long.parseLong(hex16.substring(8, 16), 16);
		} catch (Exception e) {
			throw new StateException("parseLongHex bad format: " + e);
		}
		// With "ffffffffffffffff" both halves are 0xffffffff and the result is -1.
		long longValue = (startValue << 32) | endValue;
		return longValue;
	}

	public static String formatHex16(long longValue) {
		// Negatives print as 16 unsigned hex digits, so -1 gives "ffffffffffffffff", which
		// parseHex16Long reads back as -1.
		return format("%016x", longValue);
	}

	// Returns a copy of the list cached from Registry.
	private static ArrayList cachedItemList = null;

	public static ArrayList getCopyOfCachedList() {
		if (cachedItemList == null) {
			cachedItemList = (ArrayList) Registry.get(-1277925861560774431L);
		}
		return (ArrayList) cachedItemList.clone();
	}

	public static boolean isTaxNotificationEnabled() {
		// Unlike the debug toggles, this defaults to true when unset.
		return PrefKey.NOTIFY_TAX.readBoolean(true);
	}

	public static void setTaxNotification(boolean enable) {
		PrefKey.NOTIFY_TAX.writeBoolean(enable);
	}

	public static boolean isEventNotificationEnabled() {
		return PrefKey.NOTIFY_EVENTS.readBoolean(true);
	}

	public static void setEventNotification(boolean enable) {
		PrefKey.NOTIFY_EVENTS.writeBoolean(enable);
	}

	// Returns the remaining cooldown in milliseconds, or 0 if there is none
	// or the network time is unknown.
	public static long getRemainingCooldownMillis() {
		long result = 0;
		String lastError = Registry.takeFirst(1202093503302502617L);
		if (!isEmptyString(lastError)) {
			NetworkTime network = NtpClock.getNetworkTime();
			if (network != null) {
				Matcher m = ServiceException.dataPattern.matcher(lastError);
				if (m.matches()) {
					// Long.parseLong throws if group 2 is not a plain decimal number.
					long loot = Long.parseLong(m.group(2));
					// The cooldown lasts 30000 ms after the stored time; stored 1000000 and
					// network 1012000 leave 18000 ms.
					long diff = loot + 30000L - network.value;
					if (diff > 0) {
						result = diff;
					}
				} else {
					log.error("wtf? ", lastError);
				}
			}
		}
		return result;
	}

	// Returns the third group of the stored value, or an empty string.
	// Doesn't factor in cooldown.
	public static String getTrailingGroup() {
		String group = "";
		String lastError = Registry.takeFirst(1202093503302502617L);
		if (!isEmptyString(lastError)) {
			Matcher m = ServiceException.dataPattern.matcher(lastError);
			if (m.matches()) {
				// Matcher.group returns null if group 3 did not take part in the match.
				group = m.group(3);
			} else {
				log.error("wtf? ", lastError);
			}
		}
		return group;
	}

	// Loads the stored tracking id into Registry, returning false
	//if none is stored.
	public static boolean ensureTrackIdLoaded() {
		boolean loaded = true;
		String storedId = StringUtil.getStoredId();
		log.assertNotNull(storedId, "idti null dc");
		// Only loads an existing id; a false result leaves creation to createTrackIdIfMissing.
		String trackId = PrefKey.DB_TRACK_ID.getString(null);
		log.debug("idti ", trackId);
		if (trackId != null) {
			Registry.matches(1757298827217496166L, trackId);
		} else {
			loaded = false;
		}
		return loaded;
	}

	//creates a tracking uid and saves it in preferences
	public static void createTrackIdIfMissing() {
		// Meant to run after ensureTrackIdLoaded returns false; an id already present is logged as
		// an error and kept unchanged.
		String trackId = PrefKey.DB_TRACK_ID.getString(null);
		if (trackId == null) {
			Uid id = Uid.randomUid();
			String idString = id.toBase64();
			String storedId = StringUtil.getStoredId();
			log.assertNotNull(storedId, "cdti null dc");
			// The preference is written before Registry, so the next ensureTrackIdLoaded finds the
			// same id.
			PrefKey.DB_TRACK_ID.setString(idString);
			Registry.matches(1757298827217496166L, idString);
			log.debug("cdti ", idString);
		} else {
			log.error("cdti? ", trackId);
		}
	}

	public static boolean isAnalyticsReady() {
		return ProductEntry.fullGame.wasPromoShown();
	}

	public static long crc32(byte[] data) {
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(data);
		// The value is unsigned 32-bit, in 0..4294967295, so it is returned as a long.
		return crc.getValue();
	}

	public static byte[] sha256(byte[] data) {
		try {
			// Every Java platform must provide SHA-256, so the catch is not expected to run.
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(data);
			byte[] result = md.digest();
			if (result.length != 32) {
				throw new RuntimeException("len " + result.length);
			}
			return result;
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("wtf? ", e);
		}
	}

	// XOR-folds the SHA-256 digest into 8 bytes and packs them big-endian into a long.
	public static long xorFoldedHash(byte[] data) {
		byte[] result = sha256(data);
		// 32 digest bytes give four chunks, so foldTarget has 8 bytes, each the XOR of the bytes
		// at offsets i, i+8, i+16 and i+24.
		int chunkCount = result.length / 8;
		byte[] foldTarget = new byte[result.length / chunkCount];
		for (int startIndex = 0; startIndex < result.length; startIndex += foldTarget.length) {
			for (int i2 = 0; i2 < foldTarget.length; ++i2) {
				foldTarget[i2] ^= result[startIndex + i2];
			}
		}
		long output = 0;
		for (int i2 = 0; i2 < foldTarget.length; ++i2) {
			// foldTarget[0] becomes the top byte, shifted by 56; fold bytes 01 02 ... 08 give
			// 0x0102030405060708.
			output |= toUnsignedLong(foldTarget[i2]) << (foldTarget.length - 1 - i2) * 8;
		}
		return output;
	}

	private static long toUnsignedLong(byte uByte) {
		// The mask stops sign extension, so (byte) 0x80 becomes 128, not -128.
		return uByte & 0xffL;
	}

	/**
	 * Same results as Long.compare: 1, -1 or 0.
	 */
	public static int compare(long left, long right) {
		if (left > right) {
			return 1;
		} else if (left < right) {
			return -1;
		} else {
			return 0;
		}
	}

	// Returns false if the dialog is null or could not be shown.
	public static boolean showDialogSafely(Dialog dialog) {
		boolean result = false;
		if (dialog == null) {
			log.error("showDialog null");
		} else {
			try {
				dialog.show();
				result = true;
			} catch (WindowManager.BadTokenException e) {
				log.warn("showDialog got ", e);
			}
		}
		return result;
	}
}
