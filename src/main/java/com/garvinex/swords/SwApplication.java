/*
 * Application subclass that holds process-wide static state. This covers the application context,
 * a main-thread Handler that shows errors, screen size and density, memory and texture modes,
 * cached typefaces, and package metadata. onCreate must run before any helper that calls
 * getContext, and it also sets up logging, analytics, the crash handler, the screen receiver and
 * the database. Game data loads later through initializeAll or initializeCore, and checkMemoryMode
 * must run before isLowMemoryDevice. updateScreenSize fills the screen fields that the getters and
 * scaling helpers read.
 */
package com.garvinex.swords;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.garvinex.swords.activity.SwMap3D;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import unnamed.AppConstants;
import unnamed.Analytics;
import unnamed.AttackType;
import unnamed.CrashHandler;
import unnamed.Database;
import unnamed.GameDatabase;
import unnamed.GameItem;
import unnamed.Logger;
import unnamed.NoOpHelper;
import unnamed.PrefKey;
import unnamed.QualityLevel;
import unnamed.Registry;
import unnamed.SoundEffect;
import unnamed.StartupHooks;
import unnamed.StringUtil;
import unnamed.TextureBinding;
import unnamed.World;

public class SwApplication extends Application
	{
	static Logger log = new Logger(SwApplication.class);
	/**
	 * Null until onCreate runs, or until initEditMode sets it to a view's context inside a layout
	 * editor.
	 */
	private static Context appContext = null;
	private static boolean inEditMode = false;

	private static Handler mainHandler;

	/**
	 * Written by ScreenReceiver on each screen broadcast; starts true.
	 */
	static boolean screenOn = true;

	static private boolean lowMemoryDevice = false;
	static private boolean memoryChecked = false;
	/**
	 * Becomes true once updateScreenSize sees a landscape reading; after that, portrait readings
	 * are ignored.
	 */
	static private boolean displayFlipped = false;
	/**
	 * Defaults used until updateScreenSize runs; the getters log an error if they are read before
	 * then outside edit mode.
	 */
	static private int screenLongSide = 800;
	static private int screenShortSide = 480;
	static private int screenDensityDpi = 90;
	static private boolean screenSizeSet = false;
	/**
	 * Set in onCreate; applyTextureMode reads it to force a texture shrink of at least 2.
	 */
	static private boolean lowResDevice = false;

	static private Tracker tracker = null;

	/**
	 * Set by initializeCore only after all of its loads return.
	 */
	private static boolean coreInitialized = false;

	public static Context getContext()
		{
		return appContext;
		}

	public static Handler getMainHandler()
		{
		return mainHandler;
		}

	public static boolean isLowMemoryDevice()
		{
		// The assertion fails if checkMemoryMode has not run, since lowMemoryDevice would still
		// hold its default of false.
		log.assertTrue(memoryChecked, "wtf?");
		return lowMemoryDevice;
		}

	public static void updateScreenSize()
		{
		WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		Display disp = windowManager.getDefaultDisplay();

		int longDim = disp.getWidth();
		int shortDim = disp.getHeight();

		DisplayMetrics displayMetrics = new DisplayMetrics();
		disp.getMetrics(displayMetrics);
		screenDensityDpi = displayMetrics.densityDpi;

		// Example: 480x800 with no earlier landscape reading is swapped to long 800, short 480.
		// After a landscape reading, the same portrait reading returns early and leaves the stored
		// sizes unchanged.
		if (longDim < shortDim)
			{
			if (displayFlipped)
				{
				// Keep the dimensions already set rather than flipping back
				log.warn("Ignoring portrait display ", longDim, "x", shortDim, ", keeping ", screenLongSide, "x",
						screenShortSide);
				return;
				}
			else
				{
				log.warn("Display is portrait ", longDim, "x", shortDim, ", flipping");
				int tmp = longDim;
				longDim = shortDim;
				shortDim = tmp;
				}
			}
		else
			{
			log.debug("Display ", longDim, "x", shortDim);
			displayFlipped = true;
			}

		screenLongSide = longDim;
		screenShortSide = shortDim;
		screenSizeSet = true;
		}

	public static boolean isScreenSizeSet()
		{
		return screenSizeSet;
		}

	public static int getScreenLongSide()
		{
		if (!screenSizeSet && !isInEditMode())
			{
			log.error("activity screen dimensions not set");
			}
		return screenLongSide;
		}

	public static int getScreenShortSide()
		{
		if (!screenSizeSet && !isInEditMode())
			{
			log.error("activity screen dimensions not set");
			}
		return screenShortSide;
		}

	public static int getScreenDensity()
		{
		if (!screenSizeSet && !isInEditMode())
			{
			log.error("activity screen dimensions not set");
			}
		return screenDensityDpi;
		}

	/**
	 * Returns the larger of percent of the short side and density times maxDip. Example: 0.1 × 480
	 * = 48 against 160 × 0.5 = 80 gives 80.
	 */
	public static float scaleToMax(float percent, float maxDip)
		{
		float percentPix = percent * (float)getScreenShortSide();
		float maxPix = (float)getScreenDensity() * maxDip;
		return percentPix > maxPix ? percentPix : maxPix;
		}

	/**
	 * Returns the smaller of the same two values; with the numbers above, 48 against 80 gives 48.
	 */
	public static float scaleToMin(float percent, float minDip)
		{
		float percentPix = percent * (float)getScreenShortSide();
		float minPix = (float)getScreenDensity() * minDip;
		return percentPix > minPix ? minPix : percentPix;
		}

	public static void initEditMode(View v)
		{
		// Only the first call inside a layout editor takes effect, because it requires appContext
		// to still be null.
		if (v.isInEditMode() && appContext == null)
			{
			log.warn("setIsInEditModeContext()");
			inEditMode = true;
			appContext = v.getContext();
			}
		}

	public static boolean isInEditMode()
		{
		return inEditMode;
		}

	public static boolean isOnMainThread()
		{
		return isMainThread(Thread.currentThread());
		}

	public static boolean isMainThread(Thread thread)
		{
		return thread == Looper.getMainLooper().getThread();
		}

	/**
	 * Asserts edit mode and returns a File under a fixed workspace assets directory. loadTypeface
	 * also calls it as a second attempt after an asset load throws.
	 */
	public static File assetFileForEditMode(String fileName)
		{
		log.assertTrue(inEditMode, "This should only be used if context is null" +
				" e.g. we are in the Eclipse ADT plug-in");
		return new File("/home/devuser/workspace/SwordsTest/assets/" + fileName);
		}

	public static boolean isAmazonDevice()
		{
		return Build.MANUFACTURER.equalsIgnoreCase("Amazon");
		}

	public static void initBaseContext(Context base)
		{
		}

	private static void initTracker(Context ctx)
		{
		// The assertion enforces a single initialization. The tracker is built from the
		// global_tracker XML resource, and a "launch" screen hit is sent at once.
		log.assertNull(tracker, "tracker not null, double init?");
		final int fileName = R.xml.global_tracker;

		tracker = GoogleAnalytics.getInstance(getContext()).newTracker(fileName);

		// Send initial screen view hit.
		Analytics.sendScreen("launch");
		}

	public static Tracker getTracker()
		{
		log.assertNotNull(tracker, "tracker null, did you init?");
		return tracker;
		}

	@Override
	public void onCreate()
		{
		super.onCreate();
		StartupHooks.apply();

		// Must come before every later step, since getContext, isDebuggable and getBuildDate all
		// read appContext.
		appContext = getApplicationContext();
		initBaseContext(getBaseContext());
		// Debuggable builds log at level 1, all others at level 3.
		Logger.setLogLevel(SwApplication.isDebuggable() ? 1 : 3);

		// As side effects, getBuildDate caches the build date and time, and getVersionCode writes
		// the version code to the registry.
		log.info("Launch " + getBuildDate() + " V" + getVersionCode());
		// The table load of SeedTrackingRandom.ensureInitialized, which runs on a first nextFloat of
		// the Random made in getBuildDate; no code in the tree makes that call.
		AppConstants.loadTable();

		initTracker(appContext);
		// From here on, uncaught exceptions on threads without their own handler go to
		// CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

		log.debug("set global handler");

		// Displays whose longer side is under 640 pixels count as low resolution
		Display disp = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		// Taking the larger side makes the test orientation-independent. For example, 480x800
		// gives 800, which is not low resolution, while 320x480 gives 480, which is.
		int maxDim = Math.max(disp.getWidth(), disp.getHeight());
		lowResDevice = maxDim < 640;

		// Built on the main thread inside onCreate, so the Handler binds to the main looper that
		// getMainHandler callers post to.
		mainHandler = new ErrorHandler(this);

		// Relies on appContext having been set above.
		ScreenReceiver.registerScreenReceiver();

		Database.init(getApplicationContext());

		// If we are an app upgraded from a previous beta
		if (GameDatabase.wasUpgradedFromBeta())
			{
			log.debug("Set beta upgraded flag");
			PrefKey.BETA_UPGRADED.writeBoolean(true);
			}

		StringUtil.clearHiddenTempDir();
		StringUtil.recordSignatureHash();

		NoOpHelper.doNothing();
		}

	public static void initializeAll()
		{
		// Runs initializeCore, then loads sounds, then logs the total elapsed uptime in
		// milliseconds.
		long start = SystemClock.uptimeMillis();

		initializeCore();
		SoundEffect.loadSounds();

		long end = SystemClock.uptimeMillis();
		log.debug("gi08 all ", end - start, " ms");
		}

	public static void initializeCore()
		{
		long start = SystemClock.uptimeMillis();

		// Loads run in a fixed order: attacks, then items, then World.init2.
		AttackType.loadAttacks();

		// Items loaded next
		GameItem.loadAll();

		World.init2();

		coreInitialized = true;

		long end = SystemClock.uptimeMillis();
		}

	/**
	 * Sets lowMemoryDevice when the heap-derived mode counts as low, records that the check ran,
	 * and applies the texture shrink for the current mode.
	 */
	public static void checkMemoryMode(Logger log)
		{
		if (StringUtil.isLowMemoryMode(getMemoryMode()))
			{
			lowMemoryDevice = true;
			}

		memoryChecked = true;
		applyTextureMode();
		}

	public static int getMaxHeapMb()
		{
		// Rounds the maximum heap to whole megabytes. For example, 25,165,824 bytes gives 24,
		// which makes hasLowHeapLimit true.
		return Math.round((float)Runtime.getRuntime().maxMemory() / (float)(1024 * 1024));
		}

	public static boolean hasLowHeapLimit()
		{
		return getMaxHeapMb() <= 24;
		}

	public static QualityLevel getMemoryMode()
		{
		int heapSize = getMaxHeapMb();

		QualityLevel out = QualityLevel.NORMAL;
		// Bands: under 32 MB gives PATHETIC, 32 to 39 MB gives LOW, and 40 MB or more gives
		// NORMAL.
		if (heapSize < 40)
			{
			out = heapSize < 32 ?
					QualityLevel.PATHETIC :
					QualityLevel.LOW;
			}

		return out;
		}

	private static void applyTextureMode()
		{
		// The divisor comes from the stored low-memory mode in StringUtil, not from getMemoryMode.
		int textureModeShrink = StringUtil.getLowMemoryMode2().getDivisor();

		// Never let textures load at full scale for lowRes
		if (lowResDevice && textureModeShrink < 2)
			{
			log.debug("setTextureMemoryMode lowRes, forcing shrink ", 2);
			textureModeShrink = 2;
			}

		TextureBinding.setShrinkFactor(textureModeShrink);
		}

	/**
	 * Steps the low memory mode down one level and reapplies the texture mode.
	 * 
	 * Returns false if reducing is disabled or the mode is already at its lowest, else true.
	 */
	public static boolean reduceMemoryFootprint()
		{
		boolean changed = false;

		if (StringUtil.isNoAutoLowMemory())
			{
			log.warn("reduceMemoryFootprint disabled");
			}
		else
			{
			QualityLevel oldMode = StringUtil.getLowMemoryMode2();
			QualityLevel newMode = oldMode;
			// Each call moves at most one step, from NORMAL to LOW to PATHETIC. The notice always
			// records the mode held before the step.
			switch (oldMode)
				{
				case NORMAL:
					log.warn("reduceMemoryFootprint NORMAL -> LOW");
					newMode = QualityLevel.LOW;
					StringUtil.setLowMemoryMode(newMode);
					StringUtil.setLowMemoryNotice(oldMode);
					changed = true;
					break;
				case LOW:
					log.warn("reduceMemoryFootprint LOW -> PATHETIC");
					newMode = QualityLevel.PATHETIC;
					StringUtil.setLowMemoryMode(newMode);
					StringUtil.setLowMemoryNotice(oldMode);
					changed = true;
					break;
				case PATHETIC:
					log.warn("reduceMemoryFootprint lowMemoryMode maxed out, no change");
					StringUtil.setLowMemoryNotice(oldMode);
					break;
				// An unrecognised mode still counts as changed, so textures are reapplied and true
				// is returned.
				default:
					log.error("unexpected mode");
					changed = true;
				}

			if (changed)
				{
				applyTextureMode();
				}
			}

		return changed;
		}

	/** Returns a string describing basic memory metrics */
	public static String getMemoryReport()
		{
		// A collection is requested first so free memory better reflects live objects. Java use is
		// total minus free, added to the native heap allocation, and reported in kilobytes.
		System.gc();

		long heapBytes = android.os.Debug.getNativeHeapAllocatedSize();
		long heapFib = Runtime.getRuntime().freeMemory();
		long heapJava = Runtime.getRuntime().totalMemory() - heapFib;
		long mem = Runtime.getRuntime().maxMemory();

		ActivityManager thing = (ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryinfo = new ActivityManager.MemoryInfo();
		thing.getMemoryInfo(memoryinfo);

		return "memory native " + heapBytes / 1024 + "K + java " + heapJava / 1024 + "K = " +
				(heapBytes + heapJava) / 1024 + "K;" +
				" max " + mem / 1024 + "K" +
				"; OS lowMemory " + memoryinfo.lowMemory +
				", app.lowMemory " + StringUtil.getLowMemoryMode2() +
				" lowRes " + lowResDevice;
		}

	/**
	 * Returns the same native-plus-Java sum as getMemoryReport, in bytes rather than kilobytes.
	 */
	public static long getHeapBytesInUse()
		{
		System.gc();
		long heapBytes = android.os.Debug.getNativeHeapAllocatedSize();
		long heapFib = Runtime.getRuntime().freeMemory();
		long heapJava = Runtime.getRuntime().totalMemory() - heapFib;
		return heapBytes + heapJava;
		}

	/**
	 * Each typeface is loaded on its first request and then cached. A failed load caches the
	 * default typeface, so it is not retried.
	 */
	private static Typeface byingtonFont = null;
	private static Typeface aniriFont = null;
	private static Typeface aniriBoldFont = null;
	private static Typeface byingtonBoldFont = null;

	public static Typeface getByingtonFont()
		{
		if (null == byingtonFont)
			{
			byingtonFont = loadTypeface("fonts/byington/byington.ttf", Typeface.DEFAULT);
			}

		return byingtonFont;
		}

	public static Typeface getDefaultFont()
		{
		return Typeface.DEFAULT;
		}

	public static Typeface getByingtonBoldFont()
		{
		if (null == byingtonBoldFont)
			{
			byingtonBoldFont = loadTypeface("fonts/byington/byington_bold.ttf", Typeface.DEFAULT_BOLD);
			}

		return byingtonBoldFont;
		}

	public static Typeface getAniriFont()
		{
		if (null == aniriFont)
			{
			aniriFont = loadTypeface("fonts/anir/anirm.ttf", Typeface.DEFAULT);
			}

		return aniriFont;
		}

	public static float getFontScale()
		{
		return 0.9f;
		}

	private static Typeface loadTypeface(String assetPath, Typeface defaultFont)
		{
		// In edit mode no file is read and the default typeface is returned.
		Typeface out = defaultFont;

		if (!inEditMode)
			{
			try
				{
				out = Typeface.createFromAsset(getContext().getAssets(), assetPath);
				}
			catch (Exception oops)
				{
				log.warn("loadTypeface failed " + assetPath, oops);

				// Fall back to the workspace copy of the asset
				try
					{
					out = Typeface.createFromFile(SwApplication.assetFileForEditMode(assetPath));
					}
				catch (Exception ignore)
					{
					}
				}
			}

		return out;
		}

	public static Typeface getAniriBoldFont()
		{
		if (null == aniriBoldFont)
			{
			aniriBoldFont = loadTypeface("fonts/anir/anirb.ttf", Typeface.DEFAULT_BOLD);
			}

		return aniriBoldFont;
		}

	/**
	 * Returns null when the lookup throws; every caller shown checks for null.
	 */
	public static PackageInfo getPackageInfo2()
		{
		PackageInfo packageInfo = null;

		try
			{
			packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			}
		catch (Exception notFound)
			{
			}

		return packageInfo;
		}

	private static String buildDate = null;
	private static long buildTime = 0;
	private static int buildId = 0;

	/**
	 * The first call reads the timestamp of classes.dex inside the installed APK and formats it.
	 * Any failure caches "<nts>", so the lookup is never retried and buildTime stays 0.
	 */
	public static String getBuildDate()
		{
		if (buildDate == null)
			{
			try
				{
				ApplicationInfo ai = getContext().getPackageManager().
						getApplicationInfo(getContext().getPackageName(), 0);
				buildId = StringUtil.initSessionToken();

				ZipFile zf = new ZipFile(ai.sourceDir);
				ZipEntry ze = zf.getEntry("classes.dex");
				buildTime = ze.getTime();

				zf.close();

				SimpleDateFormat formatter = StringUtil.createPacificDateFormat("M/d/yy h:mm a");
				buildDate = formatter.format(new Date(buildTime));
				}
			catch (Exception oops)
				{
				buildDate = "<nts>";
				}
			}

		return buildDate;
		}

	// Time stamp of classes.dex in the installed package
	public static long getBuildTime()
		{
		// Called for its side effect of filling buildTime.
		getBuildDate();
		return buildTime;
		}

	/** Version code from the package info, or -1 if unavailable; also stored in the registry. */
	public static int getVersionCode()
		{
		int out = -1;
		PackageInfo packageInfo = getPackageInfo2();
		if (packageInfo != null)
			{
			out = packageInfo.versionCode;
			}
		// Stores the result, including -1, under a fixed registry key on every call.
		Registry.put(4133192070930010992L, out);

		return out;
		}

	/** Version name from the package info, or "<no_version>" if unavailable. */
	public static String getVersionName()
		{
		PackageInfo packageInfo = getPackageInfo2();

		return packageInfo != null ? packageInfo.versionName : "<no_version>";
		}

	private static long firstInstallTime = -1;

	/** First install time, or 0 if unknown */
	public static long getFirstInstallTime()
		{
		// -1 means not yet looked up. A missing package info caches 0, so the lookup runs at most
		// once.
		if (firstInstallTime == -1)
			{
			PackageInfo packageInfo = getPackageInfo2();
			firstInstallTime = packageInfo != null ? packageInfo.firstInstallTime : 0;
			}

		return firstInstallTime;
		}

	public static String getOsRelease()
		{
		return Build.VERSION.RELEASE;
		}

	public static boolean isIcsOrLater()
		{
		return Build.VERSION.SDK_INT >= 14;
		}

	public static String getBuildSummary()
		{
		// Calls getVersionCode, so building the summary also writes the registry.
		String out = "Build " + getBuildDate() +
				", VCode " + getVersionCode() +
				" appstore gp" +
				", v" + getVersionName() +
				"; OS " + getOsRelease() +
				" " + getMaxHeapMb() + " MB " + StringUtil.getLowMemoryMode2();

		return out;
		}

	public static boolean isScreenOn()
		{
		return screenOn;
		}

	private static Boolean isDebuggable = null;

	public static boolean isDebuggable()
		{
		// Caches only on a successful lookup. A failed lookup returns false without caching, so
		// the next call tries again.
		if (isDebuggable == null)
			{
			boolean nextValue = false;
			try
				{
				Context ctx = getContext();
				PackageManager pm = ctx.getPackageManager();
				ApplicationInfo info = pm.getApplicationInfo(
						appContext.getPackageName(), 0);

				nextValue = (0 != (info.flags &= ApplicationInfo.FLAG_DEBUGGABLE));
				isDebuggable = nextValue;
				}
			catch (Exception ignored)
				{
				return false;
				}
			}

		return isDebuggable;
		}

	public static String getInstallerPackage()
		{
		String packageName = getContext().getPackageName();
		PackageManager packageManager = getContext().getPackageManager();

		return packageManager.getInstallerPackageName(packageName);

		}

	public static boolean isInstalledFromPlayStore()
		{
		String installerName = getInstallerPackage();
		// A null installer name counts as not installed from the Play Store.
		return installerName != null ? installerName.equals(AppConstants.PLAY_STORE_PACKAGE.getValue()) : false;
		}

	public static void restartApp()
		{
		log.info("restartApp");
		// Schedules SwMap3D to start 2000 ms from now on the elapsed-realtime clock. The alarm
		// must be set before exitApp ends the process. FLAG_CANCEL_CURRENT replaces any pending
		// intent with request code 0.
		Intent startActivity = new Intent(getContext(), SwMap3D.class);
		int pendingIntentId = 0;
		PendingIntent pendingIntent = PendingIntent.getActivity(getContext(),
				pendingIntentId, startActivity, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager)getContext().getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 2000, pendingIntent);

		exitApp();
		}

	public static void exitApp()
		{
		// Releases the database before System.exit terminates the process.
		Database.release();
		System.exit(0);
		}

	public static boolean isNetworkConnected()
		{
		boolean out = false;
		ConnectivityManager cm = (ConnectivityManager)getContext().
				getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		// With no active network the result stays false.
		if (activeNetwork != null)
			{
			out = activeNetwork.isConnected();
			}

		return out;
		}

	// Country code groups
	public static final String[] englishCountries = { "US", "UK", "CA", "IE", "AU", "NZ" };
	public static final String[] continentalCountries = { "DE", "FR", "IT", "CH", "ES", "BE", "PT" };
	public static final String[] nordicCountries = { "NL", "SE", "NO", "FI", "DK" };

	}
