/*
 * Supplies an NTP-corrected clock from one sample that ties a network time to the elapsedRealtime
 * it was measured against, so the current time is extrapolated from elapsedRealtime without
 * further network calls. ensureSynced loads that sample from preferences or, if none is usable,
 * starts a background startup sync. Reading the time once the sample is over 30 minutes old starts
 * a background refresh, at most one per 10 minutes. cachedSample, the two in-progress flags and
 * the listener are shared with StartupSyncTask and RefreshSyncTask. The class also turns second
 * counts into countdown and duration text.
 */
package unnamed;

import android.os.SystemClock;

import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Clock which is syncd to NTP.
 *
 * On startup, if there's no cached NTP data available, starts asynchronous sync and returns local
 * system time.
 * If cached data is available, it is only used if it was saved by the same build and its
 * elapsedRealtime at request is not in the future.
 */
public class NtpClock {
    /**
     * Package-visible so both sync tasks log through it as well.
     */
    static final Logger log = new Logger(NtpClock.class);

    /**
     * All NTP servers (W).
     */
    private static final String[] allServers = {
            // Global pools
            "time.apple.com",
            "time1.google.com",
            "time2.google.com",
            "time3.google.com",
            "time4.google.com",
            // North America
            "0.north-america.pool.ntp.org",
            "1.north-america.pool.ntp.org",
            "2.north-america.pool.ntp.org",
            "3.north-america.pool.ntp.org",
            // Europe
            "0.europe.pool.ntp.org",
            "1.europe.pool.ntp.org",
            "2.europe.pool.ntp.org",
            "3.europe.pool.ntp.org",
    };

    /**
     * Asia NTP servers (A).
     */
    private static final String[] asiaServers = {
            "time.asia.apple.com",
            "0.asia.pool.ntp.org",
            "1.asia.pool.ntp.org",
            "2.asia.pool.ntp.org",
            "3.asia.pool.ntp.org",
    };
    /**
     * The current sample; null means no network time. getCachedTime reads it without locking,
     * while ensureSynced and both sync tasks replace it.
     */
    static NtpSample cachedSample = null;
    /**
     * Set under the class lock before the startup thread starts and cleared in that task's finally
     * block; while it is set, ensureSynced starts nothing and startRefresh refuses to run.
     */
    static boolean syncInProgress = false;
    /**
     * Same pattern for RefreshSyncTask; it keeps a second refresh from starting while one is
     * fetching.
     */
    static boolean refreshInProgress = false;

    /**
     * The single receiver of sync outcomes; ensureSynced and StartupSyncTask call it, but
     * RefreshSyncTask does not.
     */
    static SyncListener listener = null;
    /**
     * Replacing one non-null listener with a different one only logs a warning; passing null
     * clears the listener without a warning.
     */
    public static void setListener(SyncListener listener) {
        if (listener != null) {
            if (NtpClock.listener != null && NtpClock.listener != listener) {
                log.warn("Multiple receivers, overwriting");
            }
        }
        NtpClock.listener = listener;
    }

    /**
     * Minimum gap between non-immediate refresh starts, 600,000 ms (10 minutes).
     */
    private static final long refreshInterval = 10 * 60 * 1000L;
    /**
     * Sample age, 1,800,000 ms (30 minutes), beyond which a time read asks startRefresh for a
     * refresh.
     */
    private static final long callerIntervalToStartRefresh = 30 * 60 * 1000L;
    /**
     * Because this starts at 0, the first stale read can refresh as soon as elapsedRealtime
     * reaches 10 minutes.
     */
    private static long lastRefreshElapsed = 0;
    /**
     * Reports onSynced at once if a sample is in memory or loads from preferences. Otherwise it
     * starts one StartupSyncTask, which reports the result later. While that task runs, further
     * calls do nothing and hear only through the task's callback.
     */
    public static synchronized void ensureSynced() {
        SyncListener l = listener;
        if (cachedSample != null) {
            if (l != null) { l.onSynced(); }
        } else if (!syncInProgress) {
            cachedSample = loadSample();
            if (cachedSample != null) {
                if (l != null) { l.onSynced(); }
            } else {
                // Do initial sync -- there's no cached data
                Thread t = new Thread(new StartupSyncTask());
                // Set before start() while this method holds the lock, so a concurrent
                // ensureSynced cannot launch a second thread.
                syncInProgress = true;
                t.start();
            }
        }
    }

    /**
     * Runs only when neither sync task is active; immediate skips the 10-minute gap check.
     */
    private static synchronized void startRefresh(boolean immediate) {
        if (!refreshInProgress && !syncInProgress) {
            long now = SystemClock.elapsedRealtime();
            // E.g. with lastRefreshElapsed 1,000,000 and now 1,500,000, the gap of 500,000 is
            // under 600,000, so no refresh starts unless immediate is true.
            if (immediate || now - lastRefreshElapsed >= refreshInterval) {
                // Recorded when the refresh starts, not when it ends, so even a failed refresh
                // makes the next one wait the full interval.
                lastRefreshElapsed = now;
                Thread t = new Thread(new RefreshSyncTask());
                refreshInProgress = true;
                t.start();
            }
        }
    }


    /** Returns Internet time or 0 if unknown */
    private static long getCachedTime() {
        // 0 is the "unknown" marker that hasNetworkTime and getNetworkTime test for.
        long retv = 0;
        NtpSample sample = cachedSample;
        if (sample != null) {
            // Age is measured from the sample's request time; a stale sample only requests a
            // refresh, which startRefresh may still decline, and the old sample keeps serving
            // meanwhile.
            if (SystemClock.elapsedRealtime() - cachedSample.getElapsedRealtimeAtRequest() > callerIntervalToStartRefresh) {
                // Start a refresh if one is due, but fall through and return cached time
                startRefresh(false);
            }
            // If computeTime throws because the result is negative, the sample is dropped and
            // later calls report no network time until a sync stores a new one.
            try {
                retv = computeTime(sample);
            } catch (IllegalArgumentException ignore) {
                log.warn("gCTT got ", ignore);
                cachedSample = null;
            }
        }
        return retv;
    }

    /**
     * Guards only lastNetworkTime.
     */
    private static final Object lock = new Object();
    /**
     * Highest time getNetworkTime has returned. It acts as a floor, so a new sample with a smaller
     * offset cannot make results go backwards.
     */
    private static long lastNetworkTime = 0;

    /** Internet time or System time */
    public static long currentTime() {
        // Falls back to the device wall clock when there is no sample, so results can jump once a
        // sync lands.
        NetworkTime hires = getNetworkTime();
        if (hires != null)
            return hires.value;
        return System.currentTimeMillis();
    }

    /** Returns true if network time is available */
    public static boolean hasNetworkTime() {
        // Goes through getCachedTime, so checking can also start a refresh or drop a bad sample.
        return (getCachedTime() != 0);
    }

    /**
     * Internet time at a resolution of approximately System.elapsedRealtime(), or null if there
     * isn't any.
     */
    public static NetworkTime getNetworkTime() {
        long utc = getCachedTime();
        if (utc != 0) {
            synchronized (lock) {
                // E.g. if 1,000 was returned last and the sample now yields 990, 1,000 is returned
                // again until the computed time passes it.
                if (utc < lastNetworkTime) {
                    // Never let the returned time move backwards
                    utc = lastNetworkTime;
                } else {
                    lastNetworkTime = utc;
                }
            }
            // The constructor throws IllegalArgumentException if utc is outside the 60-bit range.
            return new NetworkTime(utc);
        }
        return null;
    }

    /**
     * The sample fixes the offset between NTP time and its elapsedRealtime reference, and adding
     * the current elapsedRealtime extrapolates. E.g. ntpTime 5,000,000, reference 2,000 and now
     * 3,500 give 5,001,500.
     */
    private static long computeTime(NtpSample sample) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long retv = elapsedRealtime + sample.getNtpTime() - sample.getNtpTimeReference();
        // The exception is what lets getCachedTime discard the sample.
        if (retv < 0) {
            throw new IllegalArgumentException("T -ve " + retv + ": " + sample + "; " + elapsedRealtime);
        }
        return retv;
    }

    /**
     * Absolute difference between the two samples' NTP-minus-reference offsets; e.g. offsets
     * 10,000 and 12,500 give 2,500.
     */
    static long sampleOffsetDelta(NtpSample a, NtpSample b) {
        return Math.abs((a.getNtpTime() - a.getNtpTimeReference()) - (b.getNtpTime() - b.getNtpTimeReference()));
    }

    /**
     * Queries servers one at a time in a shuffled, interleaved order, each with the 8000 passed to
     * sync. It returns the first valid sample that agrees with an earlier valid one. It returns
     * null if the list runs out and throws ServiceException as soon as connectivity is lost, so it
     * blocks and belongs on a background thread.
     */
    static NtpSample fetchSample() throws ServiceException {
        // Interleave all servers (W) with Asia servers (A). W must be >= A.
        ArrayList<String> warr = new ArrayList<String>(Arrays.asList(allServers));
        // Arrays.asList is backed by the static array, so shuffling without this copy would
        // reorder the shared server lists.
        ArrayList<String> aarr = new ArrayList<String>(Arrays.asList(asiaServers)); // allow mutation
        Collections.shuffle(warr);
        Collections.shuffle(aarr);
        log.expect(warr.size() >= aarr.size(), "W must be >= A");
        int warrsize = warr.size();
        int aarrsize = aarr.size();
        int size = warrsize+aarrsize;
        List<String> blend = new ArrayList<String>(size);
        int wi = 0;
        int ai = 0;
        // Odd positions take an Asia server while any remain and all others take from the general
        // list. E.g. with 13 and 5 servers the order is W A W A W A W A W A followed by 8 W. W
        // having at least as many entries as A keeps wi within warr.
        for (int q=0; q < size; q++) {
            boolean takefromw = q %2 == 1; // alternate
            if (takefromw && ai < aarrsize) {
                blend.add(aarr.get(ai++));
            } else {
                blend.add(warr.get(wi++));
            }
        }

        List<NtpSample> validSamples = new ArrayList<NtpSample>();
        for (String server : blend) {
            // Checked before every server, so an offline device fails with CLIENT_NOT_CONNECTED
            // instead of waiting out a timeout per host.
            if (!SwApplication.isNetworkConnected()) {
                throw new ServiceException(ErrorCause.CLIENT_NOT_CONNECTED, "No connection during NTP");
            }
            NtpSample sample = new NtpSample();
            long elapsedRealtime = SystemClock.elapsedRealtime();
            if (sample.sync(server, 8000)) {
                try {
                    // validate signals rejection with IllegalStateException, and such a sample is
                    // skipped without being kept for comparison.
                    sample.validate();
                    // accept the sample once it agrees with an earlier valid one
                    for (NtpSample existing : validSamples) {
                        // A sample is returned only if its offset is within 5,000 ms of an earlier
                        // valid sample, so one outlying server cannot set the clock on its own.
                        if (sampleOffsetDelta(sample, existing) <= 5000) {
                            return sample;
                        }
                    }
                    validSamples.add(sample);
                } catch (IllegalStateException ignore) {
                    // skip samples that fail validation
                }
            }
        }
        return null;
    }

    /**
     * Stored form is "<checksum>;<csv>"; the first group allows a minus sign because the checksum
     * is a signed long.
     */
    private static final Pattern cachePattern = Pattern.compile("^([0-9\\-]+);(.+)$");

    /**
     * Prefixes the CSV with a hash of the build date so loadSample rejects samples written by
     * another build; with no build date nothing is saved.
     */
    static void saveSample(NtpSample sample) {
        String bId = SwApplication.getBuildDate();
        if (bId == null)
            return;

        long chk = Checksum.hashStringToLong(bId);
        String data = StringUtil.format("%d;%s", chk, sample.toCsv());
        PrefKey.NTP_SYNC.setString(data);
    }

    /**
     * Returns null on any missing piece, build mismatch or parse failure, which makes ensureSynced
     * start a network sync.
     */
    private static NtpSample loadSample() {
        String data = PrefKey.NTP_SYNC.getString(null);
        if (data == null)
            return null;

        String bId = SwApplication.getBuildDate();
        if (bId == null)
            return null;

        long chk = Checksum.hashStringToLong(bId);
        Matcher m = cachePattern.matcher(data);
        if (!m.matches()) return null;
        try {
            long storedChk = Long.parseLong(m.group(1));
            if (storedChk != chk) return null;

            NtpSample sample = NtpSample.parse(m.group(2));
            if (sample == null)
                return null;

            //we need to make sure sample elapsedRealtimeAtRequest not in the future
            long frt = SystemClock.elapsedRealtime();
            // elapsedRealtime restarts at device boot, so a request time ahead of it belongs to an
            // earlier boot and its offset no longer applies; the stored copy is erased.
            if (frt < sample.getElapsedRealtimeAtRequest()) {
                PrefKey.NTP_SYNC.setString(null);//remove saved sample
                log.warn("Reject: ", frt, " < ", sample.getElapsedRealtimeAtRequest(), " bId ", bId, " ", sample);
                return null;
            }
            return sample;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return  human-readable remaining duration for countdown
     */
    public static String formatCountdown(boolean asClock, boolean includeFirstDigit,
                                         boolean hideLeft, int durationSecs) {
        // Clock form is used only when asClock is true and the time is under 24 hours; with hours
        // present it also needs includeFirstDigit. Otherwise it falls back to the rounded
        // approximate form. E.g. 3,725 s gives 1:02:05 and 125 s gives 2:05.
        String retv;
        int hours = (durationSecs)/3600;
        if (asClock && (hours == 0 || includeFirstDigit) && hours < 24) {
            // h:mm:ss, or m:ss without hours
            int minutes = (durationSecs - hours * 3600)/60;
                int seconds = durationSecs - (hours * 3600) - (minutes * 60);
                log.check(hours < 100, "hours > 2 digits ", durationSecs);
                if (hours > 0)
                    retv = StringUtil.format("%d:%02d:%02d", hours, minutes, seconds);
                else
                    retv = StringUtil.format("%d:%02d", minutes, seconds);
        } else {
            retv = formatApproxDuration(durationSecs, true);
        }
        if (!hideLeft) {
            // Unless hideLeft is true, the text is wrapped in the X_left string resource.
            retv = StringUtil.getStringInsertObject(R.string.X_left, retv);
        }
        return retv;
    }


    /**
     * A verbose date
     * @param durationSecs  duration
     * @param nMaxFields    allowed number of contiguous fields
     */
    public static String formatDuration(int durationSecs, int nMaxFields) {
        // Fields run from the first non-zero unit down to seconds, and zero fields are kept once a
        // larger unit has been written. E.g. 3,600 s with 4 fields gives hours 1, minutes 0,
        // seconds 0, while 90,061 s with 2 fields gives days 1 and hours 1 only.
        log.check(nMaxFields >= 1 && nMaxFields <= 4, "maxNFields ", nMaxFields);
        int iterator = durationSecs;
        int days = iterator / 86400;
        iterator = iterator - (86400 * days);
        int hours = iterator / 3600;
        iterator = iterator - (3600 * hours);
        int minutes = iterator / 60;
        iterator = iterator - (60 * minutes);
        int seconds = iterator / 1;
        StringBuffer retv = new StringBuffer();
        int fieldsUsed = 0;
        if (days > 0) {
            String fld = StringUtil.getStringInsertNumber(R.string.days_X, days);
            retv.append(fld); fieldsUsed++;
        }
        if ((hours > 0 || fieldsUsed > 0) && fieldsUsed < nMaxFields) {
            if (retv.length() != 0)
                retv.append(" ");
            String fld = StringUtil.getStringInsertNumber(R.string.hours_X, hours);
            retv.append(fld); fieldsUsed++;
        }
        if ((minutes > 0 || fieldsUsed > 0) && fieldsUsed < nMaxFields) {
            if (retv.length() != 0)
                retv.append(" ");
            String fld = StringUtil.getStringInsertNumber(R.string.minutes_X, minutes);
            retv.append(fld); fieldsUsed++;
        }
        // Seconds are written whenever room remains, so a zero duration still produces the seconds
        // field with 0.
        if (fieldsUsed < nMaxFields) {
            if (retv.length() != 0)
                retv.append(" ");
            String fld = StringUtil.getStringInsertNumber(R.string.seconds_X, seconds);
            retv.append(fld); fieldsUsed++;
        }
        return retv.toString();
    }


    /**
     * A brief approximation of duration.
     * @param durationSecs  how far in the future
     * @param durationIsCountdown if the duration is a countdown, round the final parameter
     * @return duration in somewhat friendly terms
     */
    public static String formatApproxDuration(int durationSecs, boolean durationIsCountdown) {
        // Reports only the largest non-zero unit. For countdowns, the next unit rounds it up at
        // half, e.g. 1 day 12 hours gives 2 days and 90 s gives 2 minutes, while 89 s gives 1
        // minute. Without the countdown flag the value is truncated.
        int iterator = durationSecs;
        int days = iterator / 86400;
        iterator = iterator - (86400 * days);
        int hours = iterator / 3600;
        iterator = iterator - (3600 * hours);
        int minutes = iterator / 60;
        iterator = iterator - (60 * minutes);
        int seconds = iterator / 1;

        if (days > 0) {
            if (durationIsCountdown && hours >= 12) { // round up
                days++;
            }
            return StringUtil.getStringInsertNumber(R.string.days_X, days);
        } else if (hours > 0) {
            if (durationIsCountdown && minutes >= 30) { // round up
                hours++;
            }
            String fld = StringUtil.getStringInsertNumber(R.string.hours_X, hours);
            return fld;
        } else if (minutes > 0) {
            if (durationIsCountdown && seconds >= 30) { // round up
                minutes++;
            }
            String fld = StringUtil.getStringInsertNumber(R.string.minutes_X, minutes);
            return fld;
        } else {
            String fld = StringUtil.getStringInsertNumber(R.string.seconds_X, seconds);
            return fld;
        }
    }
}
