package unnamed;

import android.os.SystemClock;
import android.text.format.DateUtils;

import com.garvinex.common.json.SwFloorPlan;
import com.garvinex.swords.SwApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Caches floor plans from local storage and the server. Readers get the last known list at once,
 * and a refresh runs on a background thread at most one at a time.
 */
public class FloorPlanCache
{
    private static final Logger log = new Logger(FloorPlanCache.class);

    public static final Comparator<SwFloorPlan> START_TIME_ORDER = new StartTimeComparator();
    public static final Comparator<SwFloorPlan> END_TIME_ORDER = new EndTimeComparator();

    // Server checks are throttled to one every 30 minutes of elapsed realtime
    private static long lastServerCheck = 0L;
    final static AtomicBoolean refreshing = new AtomicBoolean(false);

    // Guards the sorted list of floor plans read from storage
    private static final Object cacheLock = new Object();
    private static List<SwFloorPlan> sortedCache = null;

    // Only one thread is allowed at a time to do disk/network refresh.
    private static final Object blockingLock = new Object();
    private static List<SwFloorPlan> lastResult = null;

    private static final Object downloadLock = new Object();

    private static long getLastDownloadTime()
    {
        return PrefKey.FLOORPLAN_DOWNLOAD_T_LAST.readLong(0L);
    }

    private static void setLastDownloadTime(long t)
    {
        PrefKey.FLOORPLAN_DOWNLOAD_T_LAST.writeLong(t);
    }

    /**
     * Returns the latest known floor plans sorted by start time, and starts a background refresh
     * when a download is due.
     *
     * @return The newest previously saved list of floor plans, sorted by when they start.
     */
    public static List<SwFloorPlan> getCachedFloorPlans()
    {
        final NetworkTime network = NtpClock.getNetworkTime();

        // The list from the last blocking refresh comes first because it includes downloaded
        // plans. The disk-only sortedCache is the fallback.
        List<SwFloorPlan> cache = lastResult;
        if (cache == null) {
            cache = sortedCache;
            if (cache == null) {
                // If both caches are empty, the first caller reads from disk on its own thread
                // before returning.
                cache = readAndCacheSortedFloorPlans(network, false); // may block on file IO
            }
        }

        if (network != null)
            if (isDownloadDue(network, SystemClock.elapsedRealtime()) && !refreshing.getAndSet(true)) {
                Thread t = new Thread(new RefreshTask(network));
                t.setName("fpRefresh");
                t.start();
            }

        return cache;
    }

    private static List<SwFloorPlan> readAndCacheSortedFloorPlans(NetworkTime network, boolean forceReload)
    {
        log.debug("readAndCacheSortedStoredFloorPlans");
        synchronized (cacheLock) {
            // A forced reload re-reads the disk even when the cache is already set. This lets a
            // blocking refresh see files that deleteCachedFloorPlan removed.
            if (sortedCache == null || forceReload) {
                final ArrayList<SwFloorPlan> raw = FloorPlanCache.loadStoredFloorPlans(network);
                Collections.sort(raw, START_TIME_ORDER);
                // The list is unmodifiable because it is shared with every caller without a copy.
                sortedCache = Collections.unmodifiableList(raw);
            }
            return sortedCache;
        }
    }

    private static void deleteCachedFloorPlan(SwFloorPlan fp)
    {
        log.debug("deleteCachedStoredFloorPlan ", fp);
        synchronized (cacheLock) {
            FloorPlanCache.getStoredFile(fp).delete();
            // Clearing the cache makes the next read rebuild the list without the deleted file.
            sortedCache = null;
        }
    }

    private static SwFloorPlan findByStartTime(Collection<SwFloorPlan> plans, long tStart)
    {
        for (SwFloorPlan fp : plans)
            if (fp.getTStart() == tStart)
                return fp;
        return null;
    }

    /**
     * This cached method will use the passed time and cached floor plans to decide whether to make a server call.
     * Other calls pause at the lock while one thread calls the server & processes the raw json results.
     *
     * @param network the current network time, may be null
     * @return a start-time-ordered unmodifiable List of the stored and downloaded floor plans
     */
    public static List<SwFloorPlan> getSortedFloorPlansBlocking(NetworkTime network)
    {
        log.warnIf(SwApplication.isOnMainThread(), "getSortedFloorPlansBlocking on ui thread?");

        List<SwFloorPlan> result;

        // One thread at a time does the disk read and the download. Other callers wait here and
        // then reuse the files that thread left behind.
        synchronized (blockingLock)
        {
            result = readAndCacheSortedFloorPlans(network, true);

            if (network != null)
            {
                // Check on the network if it's been a while
                long elapsed = SystemClock.elapsedRealtime();
                if (isDownloadDue(network, elapsed))
                {
                    // The check time is recorded before the download. A failed download (null)
                    // still waits the full 30 minutes before the next try.
                    lastServerCheck = elapsed;

                    final ArrayList<SwFloorPlan> combined = FloorPlanCache.downloadServerFloorPlans(result);
                    if (combined != null) {
                        // Stored floor plans are kept unless a downloaded one has the same start time
                        for (SwFloorPlan stored : result)
                        {
                            // A downloaded plan replaces a stored plan with the same start time,
                            // and the stored file is deleted. Start time acts as the identity key
                            // here.
                            SwFloorPlan duplicate = findByStartTime(combined, stored.getTStart());
                            if (duplicate == null) {
                                combined.add(stored);
                            }
                            else {
                                log.warn("stored ", stored, " dup tStart of download ", duplicate);
                                deleteCachedFloorPlan(stored);
                            }
                        }

                        Collections.sort(combined, START_TIME_ORDER);
                        result = Collections.unmodifiableList(combined);
                        // The 12-hour download clock only moves forward after the server answered.
                        setLastDownloadTime(network.value);
                    }
                }
            }

            // lastResult is updated even when no download happened, so readers see the newest disk
            // state.
            lastResult = result;
        }

        return result;
    }

    private static boolean isDownloadDue(NetworkTime network, long elapsed)
    {
        // msSinceLast uses network time saved in prefs across runs. msFromLast uses elapsed
        // realtime since boot. Both gaps must pass: more than 12 hours and more than 30 minutes.
        // For example, a download 13 h ago and a check 10 min ago is not due yet.
        long msSinceLast = network.value - getLastDownloadTime();
        long msFromLast = elapsed - lastServerCheck;
        final boolean dueForDownload = (msSinceLast > DateUtils.DAY_IN_MILLIS / 2)
                                    && (msFromLast > DateUtils.MINUTE_IN_MILLIS * 30);
        return dueForDownload;
    }

    /**
     * @return the floor plans that were downloaded and stored, or null if the server could not be reached.  May return
     * duplicates of plans that we downloaded before, the caller is responsible for managing the cache of floor plans.
     */
    private static ArrayList<SwFloorPlan> downloadServerFloorPlans(List<SwFloorPlan> uncached)
    {
        log.warnIf(SwApplication.isOnMainThread(), "getServerFloorPlans on ui thread?");

        synchronized (downloadLock)
        {
            // The ids of the stored plans are sent to the fetch call along with the request.
            List<Uid> serverIDs = new ArrayList<Uid>(uncached.size());
            for (SwFloorPlan stored : uncached)
                serverIDs.add(stored.getId());

            final ArrayList<SwFloorPlan> updates = new ArrayList<SwFloorPlan>();
            try
            {
                for (String json : FloorplanApi.loadFloorplans(serverIDs))
                {
                    // One bad plan is logged and skipped, so the rest of the batch is still
                    // stored.
                    try
                    {
                        SwFloorPlan fp = SwFloorPlan.fromJson(json);
                        FloorPlanCache.storeFloorPlan(fp);
                        updates.add(fp);
                    }
                    catch (Exception e)
                    {
                        log.error("getServerFloorPlans got ", e, " while deserializing and storing new floor plan");
                    }
                }
                log.debug("getServerFloorPlans downloaded ", updates.size(), " floorplans");
            }
            catch (ServiceException sx)
            {
                log.warn("getServerFloorPlans could not load floorplans from server ", sx);
                // Null tells the caller the server could not be reached. An empty list means the
                // server was reached but sent nothing.
                return null;
            }
            return updates;
        }

    }

    /**
     * Expects fps sorted by start time. Returns the first plan that has not ended. Within a
     * 5-minute window, it prefers the next plan if that plan starts soon, or keeps the plan that
     * just ended. Returns the last plan if none remain. Returns null only for an empty list.
     */
    public static SwFloorPlan findCurrentPlan(List<SwFloorPlan> fps, NetworkTime response)
    {
        final long dbgLimit = 5 * DateUtils.MINUTE_IN_MILLIS;

        for (int i = 0; i < fps.size(); i++)
        {
            SwFloorPlan fp = fps.get(i);

            long tEndLo = fp.getEndTime() - response.value;
            // For the last plan, fp is returned even if it has already ended.
            if (tEndLo >= 0L || i + 1 >= fps.size())
                return fp;

            // Prefer the next plan if it starts soon enough
            SwFloorPlan next = fps.get(i + 1);
            long tEndHi = next.getEndTime() - response.value;
            long tStartHi = next.getTStart() - response.value;

            if (tEndHi > 0L && tStartHi <= dbgLimit)
                return next;
            // For example, a plan that ended 3 min ago is kept when the next plan starts more than
            // 5 min from now.
            if (tEndLo + dbgLimit >= 0L)
                return fp;
        }

        // This is reached only when fps is empty, or when a plan ended more than 5 min ago and the
        // next plan starts more than 5 min away (the loop then moves on).
        return null;
    }


    ///////////////////////////////////////////
    ///////////// FLOOR PLAN CACHE ///////////
    //////////////////////////////////////////

    private static ArrayList<SwFloorPlan> loadStoredFloorPlans(NetworkTime network)
    {
        ArrayList<SwFloorPlan> outList = new ArrayList<SwFloorPlan>();
        ArrayList<StoredFile> files;
        try
        {
            files = StoredFile.listFiles("floorplan", true);
        }
        catch (IOException e)
        {
            log.error("tried to load stored floorplans and got ", e);
            // When the directory listing fails, the result is an empty list and no files are
            // deleted.
            return outList;
        }

        for (StoredFile file : files)
        {
            String json = file.readString();
            if (json == null)
            {
                // Unreadable or unparseable files are deleted so they are not retried on every
                // load.
                file.delete();
                continue;
            }

            try
            {
                SwFloorPlan fp = SwFloorPlan.fromJson(json);
                // Without network time, nothing counts as expired. Plans that ended at least an
                // hour ago are deleted.
                long expired = (network == null) ? 0 : network.value - fp.getEndTime();
                if (expired >= DateUtils.HOUR_IN_MILLIS)
                {
                    log.debug("deleting old floor plan that ended at ", fp.getEndTime());
                    file.delete();
                }
                else
                    outList.add(fp);
            }
            catch (Exception e)
            {
                log.error("error deserializing a floor plan json:", e);
                file.delete();
            }
        }
        return outList;
    }

    private static StoredFile getStoredFile(SwFloorPlan fp)
    {
        // The file name comes from the plan id, so storing the same id again overwrites that file.
        return StoredFile.open("floorplan", fp.getId().toBase64(), true);
    }

    private static boolean storeFloorPlan(SwFloorPlan fp)
    {
        return getStoredFile(fp).writeString(GameJson.createBuilder().create().toJson(fp));
    }
}
