/*
 * Loads a battle's assets on a background thread and can start a separate one-time debug check.
 * The static start method builds a loader, fills in its fields and then starts a LoadTask thread,
 * so that thread sees every field already set. LoadTask calls loadBattleAssets, which calls
 * checkValid between phases and throws ChainedException once the receiver is no longer valid. On
 * that exception LoadTask calls freeMemory. The debug state lives in static fields, so it is
 * shared by every loader instance.
 */
package unnamed;

import android.os.SystemClock;

import java.io.InputStream;
import java.util.HashSet;

/*
    class to keep track of battle load tasks
*/
public class BattleLoader
{

    /**
     * Package-visible so LoadTask can log a canceled load through it.
     */
    static final Logger log = new Logger(BattleLoader.class);

    private Room cachedAssets;
    private ResourceCache loadCache;
    public BattleView battleView;
    private AudioAssets audioAssets;
    public Animator animator;
    private Animator pendingClip;

    public final Battle battleContext;
    BattleReceiver receiver;
    public Room battleAssets;

    public Stance entryStyle;
    public HashSet<Shape> clipSet;

    /**
     * debugStarted is set only when a debug thread is started; debugFailed can only be set by
     * loadDebugFlags on that thread.
     */
    private static boolean debugStarted = false;
    private static boolean debugFailed = false;

    public static void start(BattleView battleView, Battle battle, Animator animator,
                             Animator pendingClip, Room cachedAssets,
                             BattleReceiver receiver,
                             ResourceCache loadCache, AudioAssets audioAssets) {
        BattleLoader battleLoader = new BattleLoader(battle);
        battleLoader.battleView = battleView;
        battleLoader.animator = animator;
        battleLoader.pendingClip = pendingClip;
        battleLoader.cachedAssets = cachedAssets;
        battleLoader.receiver = receiver;
        battleLoader.loadCache = loadCache;
        battleLoader.audioAssets = audioAssets;
        battleLoader.startLoadThread();
    }

    public static boolean isDebugFailed() {
        return debugFailed;
    }

    private BattleLoader(Battle battleContext)
    {
        this.battleContext = battleContext;
    }

    private void startLoadThread()
    {
        new Thread(new LoadTask(this)).start();
    }

    /**
     * Drops every reference except the final battleContext, so a canceled load stops holding
     * views, animators and assets.
     */
    final void freeMemory()
    {
        loadCache = null;
        battleView = null;
        pendingClip = null;
        cachedAssets = null;
        audioAssets = null;
        animator = null;
        battleAssets = null;
        entryStyle = null;
        clipSet = null;
        receiver = null;
    }

    /**
     * Requires a non-null receiver; the thrown ChainedException is what makes each phase of
     * loadBattleAssets and LoadTask stop early.
     */
    final void checkValid() throws ChainedException
    {
        if (!receiver.isValid())
        {
            throw new ChainedException("receiver invalid, aborting");
        }
    }

    // starts the debug check once; later calls report whether it failed
    final synchronized boolean tryStartDebug()
    {
        // After the first start, every later call returns whatever the debug thread has recorded
        // in debugFailed.
        if (debugStarted)
        {
            return debugFailed;
        }

        // When the battle is the first one, or its stage is a static quest, this returns false
        // without marking the check started, so a later call tests the conditions again.
        if (!battleContext.isFirst()
                && !battleContext.getStage().isStaticQuest())
        {
            debugStarted = true;
            startDebugThread();
        }
        return false;
    }

    private void startDebugThread()
    {
        // This key is the qfpath of DebugTask's first loadDebugFlags call, which overwrites the
        // value stored here with its formatted checksum.
        Registry.put(6299795279703015372L, "e2637489");

        Thread t = new Thread(new DebugTask(this));
        // Runs two steps below normal priority.
        t.setPriority(Thread.NORM_PRIORITY - 2);
        t.start();
    }

    /**
     * Digests the stream stored under fse and hashes the digest to a long. If qfpath is nonzero,
     * it stores the low 32 bits under that key as eight lowercase hex digits; a checksum of
     * 0x1000000FF becomes "000000ff". It then checks the value under flpath. Any exception returns
     * false and sends an analytics event, and debugFailed is set only when shouldFailDebug returns
     * true.
     */
    final boolean loadDebugFlags(long fse, long flpath, long qfpath)
    {
        boolean ok = false;
        try
        {
            long checksum = Checksum.hashStringToLong(StreamHasher.digest((InputStream) Registry.get(fse)));

            if (qfpath != 0)
            {
                Registry.put(qfpath, StringUtil.format("%08x", (int) checksum));
            }

            StringUtil.check(Registry.get(flpath));

            ok = true;
        }
        catch (Exception ee)
        {
            Analytics.trackEvent("Debug", "flp", "A5", 1);
            if (shouldFailDebug())
            {
                debugFailed = true;
            }
        }

        return ok;
    }

    private boolean shouldFailDebug()
    {
        return false;
    }


    // -----------------------------------------------------------------------------------------

    /**
     * loads battle assets, bailing out between phases once the receiver is no longer valid
     */
    final void loadBattleAssets() throws ChainedException
    {
        log.debug("loadBattleAssets start for ", battleContext.getKey());

        long start = SystemClock.uptimeMillis();

        // A frenzy battle reuses cachedAssets when it has them and skips Room.create.
        if (battleContext.isFrenzyBattle()
                && cachedAssets != null)
        {
            battleAssets = cachedAssets;
        }
        else
        {
            ConfigProvider configProvider = battleContext.getRoomType();
            WallTheme baseAnimSet = battleContext.getStage().getCastleTheme();
            // A room type, when present, maps the stage's castle theme to its own theme.
            WallTheme animSet = configProvider != null ? configProvider.getThemeFor(baseAnimSet) :
                    baseAnimSet;
            battleAssets = Room.create(battleContext.getRoomSource(), animSet,
                    loadCache, audioAssets);
        }

        // Only Room.create needs these two, so they are released as soon as the room exists.
        loadCache = null;
        audioAssets = null;

        checkValid();


        // The three timestamps split the final log into room, animator setup and clip phases.
        long mid = SystemClock.uptimeMillis();

        entryStyle = battleContext.pickEntryStyle();
        animator.setupArmor(battleContext, false);
        animator.adjustDifficulty(battleContext);
        animator.mirrored = battleContext.isOpponentMirrored();

        checkValid();

        // Remembers whether this call loaded the view, so clip items are added to the view only in
        // that case.
        boolean v = !battleView.isLoaded();

        if (v)
        {
            battleView.loadBlocking();
            battleView.queueClip(battleView.getIdleClip());
            checkValid();
        }

        // A pending clip is loaded through loadFromScavenge instead of a blocking load, and it is
        // then cleared so it is used once.
        if (pendingClip == null)
        {
            animator.loadBlocking();
        }
        else
        {
            animator.loadFromScavenge(pendingClip);
        }
        pendingClip = null;

        checkValid();

        long mid2 = SystemClock.uptimeMillis();
        // FROZEN needs an INTRO clip, so without one the entry falls back to WAITING; this keeps
        // the null check in the FROZEN case from failing.
        if (entryStyle == Stance.FROZEN
                && animator.pickClip(AnimCategory.INTRO) == null)
        {
            log.warn("battleEntryStyle ", entryStyle, " but ", animator,
                    " has no INTRO clip");
            entryStyle = Stance.WAITING;
        }

        switch (entryStyle)
        {
            case WAITING:
                animator.queueClip(animator.getJoinAnimation());
                break;
            case FROZEN:
            {
                AnimClip intro = animator.pickClip(AnimCategory.INTRO);
                log.checkNotNull(intro, "battleEntryStyle ", entryStyle,
                        " no intro clip");
                AnimClip cc = animator.scaleClip(intro, 0.0F);
                animator.queueClip(cc);

                break;
            }
            default:
                animator.queueClip(animator.getIdleClip());
                break;
        }
        // The set is collected after the entry clip has been queued, and the same set goes to the
        // room assets and, if this call loaded the view, to the view.
        clipSet = animator.collectItems();


        if (battleAssets != null)
        {
            battleAssets.addItems(clipSet);
        }

        if (v)
        {
            battleView.addItems(clipSet);
        }

        long end = SystemClock.uptimeMillis();

        log.debug("loadBattleAssets done for ", battleContext.getKey(), " in ", end - start,
                " ms: ", mid - start, " ", mid2 - mid, " ", end - mid2);
    }

}
