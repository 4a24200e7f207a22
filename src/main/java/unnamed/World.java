/*
 * Holds the game's worlds, here a single default instance, and the maps and quests loaded from
 * each world's asset folder. init2 runs once: it loads and sorts each world's maps, unlocks the
 * maps reached according to a stored progress number, and then refreshes quests from the database.
 * Quest queries go through getQuests, a flattened cache of every map's tiles built on first use,
 * which helpers filter by lock and completion state or walk with QuestIterator. unlockMaps reads
 * the same preference that hasProgress checks, and startInit can also run it on a background
 * thread.
 */
package unnamed;

import android.os.SystemClock;

import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class World {
    private static final Logger log = new Logger(World.class);
    private static final World defaultWorld = new World("world_1");
    private static final List<World> worlds = Collections.unmodifiableList(Arrays.asList(defaultWorld));
    private static boolean initialized = false;

    private final String name;
    private boolean finished = false;
    private List<Quest> questCache = null;
    private List<WorldMap> maps = null;

    public static World getDefault() {
        return defaultWorld;
    }

    public static List<World> getAll() {
        return worlds;
    }

    /**
     * Synchronized and guarded by initialized, so repeated calls do nothing; loadMaps asserts that
     * maps is still null, so it must not run twice for a world. Quest.refreshAllFromDb runs after
     * every world's maps are loaded, and the time it takes is logged.
     */
    public static synchronized void init2() {
        if (!initialized) {
            for (World w : getAll()) {
                w.loadMaps();
            }
            long now = SystemClock.uptimeMillis();
            Quest.refreshAllFromDb();
            long end = SystemClock.uptimeMillis();
            log.d("gi05 D ", end - now, " ms");
            initialized = true;
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static int getHighestOrder() {
        Quest quest = getHighestCompleteQuest();
        return quest != null ? quest.getCastleNumber() : 0;
    }

    /**
     * Worlds are scanned in list order, and the last world with a complete quest supplies the
     * result.
     */
    public static Quest getHighestCompleteQuest() {
        Quest highest = null;

        for (World world : World.getAll()) {
            Quest q = world.getHighestCompleteQuestInWorld();
            if (q != null) {
                highest = q;
            }
        }
        return highest;
    }

    public static int getCompleteCount() {
        int count = 0;
        for (World world : World.getAll()) {
            count += world.getCompleteQuestCount();
        }
        return count;
    }

    private World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getAssetPath() {
        return "maps/" + name;
    }

    public List<WorldMap> getMaps() {
        // maps stays null until loadMaps runs, so this needs init2 first.
        log.checkInitialized(maps, "called before init()?");
        return maps;
    }

    public List<Quest> getQuests() {
        // Built on the first call and never rebuilt; quests appear in map order, then in tile
        // order within each map.
        if (questCache == null) {
            ArrayList<Quest> list = new ArrayList<Quest>();
            for (WorldMap map : getMaps()) {
                list.addAll(map.getTiles());
            }
            questCache = Collections.unmodifiableList(list);
        }
        return questCache;
    }

    public WorldMap getFirstMap() {
        // Both getFirstMap and getLastMap index maps directly, so they fail if it is null or
        // empty.
        return maps.get(0);
    }

    public WorldMap getLastMap() {
        return maps.get(maps.size() - 1);
    }

    public ArrayList<WorldMap> getUnlockedMaps() {
        ArrayList<WorldMap> unlockedMaps = new ArrayList<WorldMap>();
        for (WorldMap map : getMaps()) {
            if (!map.isLocked()) {
                unlockedMaps.add(map);
            }
        }
        return unlockedMaps;
    }

    protected static int getPrefKeyIndex() {
        // sqrt(5625) is 75, and 75 times 20 gives 1500, so the preference key used below is
        // "r1500".
        return (int) Math.round(Math.sqrt(5625.0)) * 20;
    }

    public ArrayList<WorldMap> getVisibleMaps() {
        ArrayList<WorldMap> visibleMaps = new ArrayList<WorldMap>();
        for (WorldMap map : getMaps()) {
            // A map counts as visible when hasUnlockable is true, independent of isLocked.
            if (map.hasUnlockable()) {
                visibleMaps.add(map);
            }
        }
        return visibleMaps;
    }

    public WorldMap getMapByOrder(int order) {
        for (WorldMap map : getMaps()) {
            if (map.getOrder() == order) {
                return map;
            }
        }
        return null;
    }

    public int getCompleteQuestCount() {
        int count = 0;
        for (Quest quest : getQuests()) {
            if (quest.isComplete()) {
                ++count;
            }
        }
        return count;
    }

    public Quest getHighestCompleteQuestInWorld() {
        Quest highest = null;

        // Before init2 finishes, this logs and returns null.
        if (!World.isInitialized()) {
            log.f("getHighestCompleteQuest before init");
        }
        else {
            // Keeps the last complete quest found while walking unlocked maps in order, so with
            // complete tiles in maps 1 and 3 the result comes from map 3.
            for (WorldMap map : getUnlockedMaps()) {
                for (Quest quest : map.getTiles()) {
                    if (quest.isComplete()) {
                        highest = quest;
                    }
                }
            }
        }
        return highest;
    }

    public int getHighestCompleteOrder() {
        Quest quest = getHighestCompleteQuestInWorld();
        return quest != null ? quest.getCastleNumber() : 0;
    }

    public String[] getCastleNames() {
        return StringUtil.getStringArray(R.array.castle_names);
    }

    private void loadMaps() {
        log.assertNull(maps, "already initialized");

        long startTime = SystemClock.uptimeMillis();
        ArrayList<WorldMap> maps = new ArrayList<WorldMap>();
        String assetPath = getAssetPath();

        String[] fileNames = null;
        try {
            // An IOException from listing the folder is only logged here.
            fileNames = SwApplication.getContext().getAssets().list(assetPath);
        }
        catch (IOException e) {
            log.n("Could not list asset path " + assetPath, e);
        }

        for (String string : fileNames) {
            String s = string;
            // A name ending in the checksum suffix is judged without that suffix, so "a.map" plus
            // the suffix counts as a map, and its resource path drops the suffix.
            if (s.endsWith(Checksum.getSuffix())) {
                // strip the checksum suffix before checking the extension
                s = s.substring(0, s.length() - Checksum.getSuffix().length());
            }
            if (s.endsWith(".map")) {
                maps.add(WorldMap.create(this, new ResourceSource("assets:" + assetPath + "/" + s)));
            }
        }

        long orderTime = SystemClock.uptimeMillis();

        ThreadUtil.flush();

        // Sorting uses WorldMap's natural order. The sorted list must be stored before unlockMaps
        // runs, because unlockMaps reads this.maps.
        Collections.sort(maps);
        this.maps = Collections.unmodifiableList(maps);

        unlockMaps();

        long now = SystemClock.uptimeMillis();
        log.d("gi06 D ", name, ", ", orderTime - startTime, ", ", now - startTime, " ms");
    }

    /**
     * Starts unlockMaps on a new thread when the stored progress has not reached the last map;
     * unlockMaps is synchronized on this world.
     */
    public void startInit() {
        if (!finished) {
            Thread initThread = new Thread(new WorldInitTask(this));
            initThread.start();
        }
    }

    final synchronized void unlockMaps() {
        // The stored value defaults to 1. Example: a value of 3 with maps ordered 1 to 5 generates
        // maps 1, 2 and 3 and leaves finished false, while a value of 5 or more sets finished.
        int pref = PrefHelper.readInt("r" + getPrefKeyIndex(), 1);
        finished = pref >= maps.get(maps.size() - 1).getOrder();

        for (WorldMap map : maps) {
            if (map.getOrder() <= pref) {
                map.generate();
            }
        }
    }

    public static boolean hasProgress() {
        // True once the stored value is above its default of 1.
        int pref = PrefHelper.readInt("r" + getPrefKeyIndex(), 1);
        return pref > 1;
    }

    public int countAvailableQuests() {
        int count = 0;
        // One network time is read and used for every quest.
        NetworkTime now = NtpClock.getNetworkTime();
        for (Quest quest : getQuests()) {
            if (quest.isTaxReady(now)) {
                ++count;
            }
        }
        return count;
    }

    final Iterator<Quest> iterateQuests(final boolean completed) {
        return new QuestIterator(this, completed);
    }

    public Iterable<Quest> iterateIncompleteQuests() {
        return new QuestIterable(this);
    }

    private ArrayList<Quest> filterQuests(boolean wantLocked, boolean wantComplete) {
        ArrayList<Quest> filtered = new ArrayList<Quest>();
        for (Quest quest : getQuests()) {
            // Both flags must match exactly, so locked complete quests are returned only when
            // wantLocked and wantComplete are both true.
            if ((quest.isLocked() == wantLocked) && (quest.isComplete() == wantComplete)) {
                filtered.add(quest);
            }
        }
        return filtered;
    }

    public ArrayList<Quest> getAvailableIncompleteQuests() {
        return filterQuests(false, false);
    }

    public ArrayList<Quest> getAvailableCompletedQuests() {
        return filterQuests(false, true);
    }

    public HashSet<Quest> getRecommendedNextQuests() {
        // Merges the prerequisites of every unlocked incomplete quest into one set, so a shared
        // prerequisite appears once. In debug mode the set stays empty, and locked entries are
        // only logged, not removed.
        HashSet<Quest> havent = new HashSet<Quest>();
        if (!StringUtil.isDebugMode()) {
            for (Quest quest : iterateIncompleteQuests()) {
                HashSet<Quest> unfulfilled = quest.getPrerequisiteQuests();
                havent.addAll(unfulfilled);
            }
        }
        for (Quest quest : havent) {
            if (quest.isLocked()) {
                log.h("getRecommendedNextQuests locked ", quest);
            }
        }
        return havent;
    }

    public boolean isComplete() {
        // A world with no quests counts as complete.
        for (Quest quest : getQuests()) {
            if (!quest.isComplete()) {
                return false;
            }
        }
        return true;
    }

    public int getSmallTileSize() {
        return 512;
    }

    public int getLargeTileSize() {
        return 1024;
    }

    @Override
    public String toString() {
        return name;
    }
}
