/*
 * poll, run each frame, waits for nextAttackTime and a free turn, then sets attack, queues the
 * attack clip and tells the listener. The clip's HIT event comes back through accept to
 * finishAttack, which clears attack, has the listener resolve it, schedules the next attack and
 * re-draws the guard. attack is the gate: while it is non-null poll starts nothing, and a HIT
 * without one is ignored. onWeaponChanged fills blockZones, from which pickGuard draws the guard
 * that resolve returns as the idle pose.
 */
package unnamed;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * The NPC's fight controller: times and starts its attacks through the battle's turn state,
 * resolves them when their clip reaches its HIT event, keeps its guard on one zone and reports the
 * ends of its intro, death and vanish clips to the listener.
 * <p>
 * The NPC's update passes this object as both event sink and clip resolver, and poll runs once a
 * frame. Calls come from the GL thread (poll, events, resolve) and the UI thread (the rest);
 * BattleTurnState arbitrates, so nothing here takes a lock.
 */
public class ActionController implements EventSink, ClipResolver {
	private static Logger log = new Logger(ActionController.class);

	/** guard and block clips for each Zone, in the order of Zone's constants */
	private static final AnimCategory[] guardClips = {AnimCategory.GUARD_HEAD_TOP, AnimCategory.GUARD_CHEST,
			AnimCategory.GUARD_LEFT_HIGH, AnimCategory.GUARD_RIGHT_HIGH, AnimCategory.GUARD_LEFT_LOW,
			AnimCategory.GUARD_RIGHT_LOW};
	/**
	 * Both arrays are indexed by Zone.ordinal(), so each must list its clips in the exact order
	 * Zone declares its constants.
	 */
	private static final AnimCategory[] blockClips = {AnimCategory.BLOCK_HEAD_TOP, AnimCategory.BLOCK_CHEST,
			AnimCategory.BLOCK_LEFT_HIGH, AnimCategory.BLOCK_RIGHT_HIGH, AnimCategory.BLOCK_LEFT_LOW,
			AnimCategory.BLOCK_RIGHT_LOW};

	private final Animator animator;
	private final CharacterListener listener;
	private final GameClock clock;
	private final BattleTurnState turnState;
	private final BattleEventBus eventBus;

	/**
	 * running, paused and won each stop poll; only reset clears won.
	 */
	private volatile boolean running = false;
	private volatile boolean paused = false;
	private volatile boolean won = false;
	private boolean tutorial = false;
	/** the NPC attack between its start and its HIT event */
	private volatile AttackType attack;
	/** world time of the next attack; negative until the first frame after start or unpause */
	private volatile float nextAttackTime = -1;
	/** attacks still to come at the shortest delay */
	private volatile int charge = 0;

	/** zones the NPC may guard against the player's current weapon */
	private ArrayList<Zone> blockZones = new ArrayList<>();
	private volatile Zone guard;
	private AnimClip guardClip;

	/** final pose held after a death or vanish clip, and the clip it was taken from */
	private AnimClip held, heldFrom;

	public ActionController(Animator animator, CharacterListener listener, GameClock clock,
			BattleTurnState turnState, BattleEventBus eventBus) {
		this.animator = animator;
		this.listener = listener;
		this.clock = clock;
		this.turnState = turnState;
		this.eventBus = eventBus;
	}

	/** Starts (or restarts) attacking; the first attack follows the opponent's opening delay. */
	public void start() {
		// -1 makes the next poll draw the opening delay from that frame's time.
		nextAttackTime = -1;
		running = true;
	}

	public void stop() {
		running = false;
	}

	/** Drops the battle's progress; guard zones and the tutorial flag stay. */
	public void reset() {
		// attack is cleared so a pending attack no longer blocks poll, and held is cleared so the
		// next death or vanish clip builds its own frozen pose.
		running = false;
		won = false;
		attack = null;
		charge = 0;
		nextAttackTime = -1;
		held = null;
		heldFrom = null;
	}

	/** While paused no attack starts; unpausing waits out a new opening delay. */
	public void setPaused(boolean paused) {
		this.paused = paused;
		if (!paused) {
			// Pausing keeps nextAttackTime; unpausing discards it, so the wait restarts from the
			// first frame after resuming.
			nextAttackTime = -1;
		}
	}

	/** In the tutorial the NPC keeps no guard, so the taught attacks land. */
	public void enableTutorial() {
		tutorial = true;
		// With tutorial set, pickGuard always picks no zone and broadcasts that, clearing any
		// guard already shown.
		pickGuard();
	}

	public boolean hasWon() {
		return won;
	}

	public boolean isFinished() {
		return attack == null;
	}

	/** The next count attacks come at the shortest delay. */
	public void addCharge(int count) {
		// charge is spent when an attack starts and read by nextDelay at that attack's HIT; with
		// charge 2 set while waiting, attack one leaves 1 (short gap after it) and attack two
		// leaves 0 (random gap).
		charge += count;
	}

	/** A speed opponent outpaces a player without speed. */
	public boolean wantsSpeedPotion(boolean playerHasSpeed) {
		return animator.hasSpeed() && !playerHasSpeed;
	}

	/** The zone the NPC guards now, or null; a stunned NPC guards nothing. */
	public Zone currentZone() {
		return turnState.isNpcStunned() ? null : guard;
	}

	/** Centre zones are blocked by both arms, side zones by the arm on that side. */
	public boolean blocksRight(Zone zone) {
		// Example: with an offhand or no main weapon, L_SIDE is blocked left only, R_SIDE right
		// only, centre zones by both; with a main weapon and no offhand every zone is blocked
		// right and none left.
		return !isLeft(zone) || !hasLeftBlocker();
	}

	public boolean blocksLeft(Zone zone) {
		return hasLeftBlocker() && zone != Zone.R_SIDE && zone != Zone.R_LEG;
	}

	private static boolean isLeft(Zone zone) {
		return zone == Zone.L_SIDE || zone == Zone.L_LEG;
	}

	/** An armed NPC blocks with its weapons, an unarmed one with both arms. */
	private boolean hasLeftBlocker() {
		return animator.offhandBinding != null || animator.mainBinding == null;
	}

	/**
	 * The NPC guards at most maxNBlocks of the zones the weapon attacks; armored zones need no
	 * guard.
	 */
	public void onWeaponChanged(BaseWeapon weapon) {
		// Example: 4 attack zones, one armoured, and maxNBlocks 2 leave 3 open zones, of which 2
		// are drawn without repeats; maxNBlocks 0 leaves blockZones empty, so the NPC never
		// guards.
		EnumSet<Zone> open = weapon.getAttackTypes();
		open.removeAll(animator.definition.getAllBlocks());
		ArrayList<Zone> zones = new ArrayList<>();
		while (zones.size() < animator.definition.maxNBlocks && !open.isEmpty()) {
			zones.add(StringUtil.removeRandomElement(open, ScalingUtil.random));
		}
		blockZones = zones;
		// Re-drawn at once so the guard never stays on a zone the new weapon cannot attack.
		pickGuard();
	}

	/** Takes a guard from blockZones, as often as the opponent's block rate. */
	private void pickGuard() {
		Zone zone = null;
		// nextFloat is in [0, 1), so a block rate of 0.3 keeps a guard on about 30% of picks, 0
		// never does and 1 always does.
		if (!tutorial && !blockZones.isEmpty() && ScalingUtil.random.nextFloat() < animator.definition.getBlockRate()) {
			zone = StringUtil.pickRandomFrom(blockZones, ScalingUtil.random);
		}
		// guardClip is written before the volatile guard, and resolve reads guard first, so a
		// reader that sees the new zone also sees its clip.
		guardClip = zone == null ? null : animator.pickClip(guardClips[zone.ordinal()]);
		guard = zone;
		// Sent even for a null zone, so a guard already shown is cleared.
		eventBus.sendEvent(BattleEvent.XXX_NPC_REFRESH_BLOCK, zone);
	}

	/** A speed opponent answers the attack of a player without speed at once. */
	public void onPlayerAttack(AttackType attack, boolean playerHasSpeed) {
		if (wantsSpeedPotion(playerHasSpeed)) {
			// poll still needs running, no current attack and a free turn before the attack
			// starts.
			nextAttackTime = clock.getWorldTime();
		}
	}

	/** A blocked player attack plays the block clip of its zone. */
	public void onPlayerRound(AttackAction action) {
		if (action.blocked) {
			// Counted even when pickClip returns null and nothing is queued.
			HitStats.npcBlocks++;
			AnimClip clip = animator.pickClip(blockClips[action.attacker.zone.ordinal()]);
			if (clip != null) {
				animator.queueClip(clip);
			}
		}
	}

	/** A killing round ends the NPC's attacks; a landed hit moves its guard. */
	public void applyAction(AttackAction action) {
		if (action.killed) {
			// With guard null, currentZone is null and resolve falls back to idle, though
			// guardClip stays set.
			running = false;
			guard = null;
		} else if (action.hit) {
			// A miss or block keeps the current guard; only a landed hit re-draws it.
			pickGuard();
		}
	}

	public void onStunned() {
		turnState.startNpcStun(clock);
	}

	public boolean isStunned() {
		return turnState.isNpcStunned();
	}

	public void endStun() {
		// The next attack is scheduled only when finishNpcStun returns true; otherwise
		// nextAttackTime is left as it was.
		if (turnState.finishNpcStun(clock)) {
			nextAttackTime = clock.getWorldTime() + nextDelay();
		}
	}

	public String debugSummary() {
		return HitStats.summary() + " guard " + guard + " of " + blockZones + " charge " + charge;
	}

	private float nextDelay() {
		float min = animator.getMinRange();
		// Example: range 1.0 to 3.0 gives a delay uniform in [1.0, 3.0), or exactly 1.0 while
		// charge is positive.
		return charge > 0 ? min : min + ScalingUtil.random.nextFloat() * (animator.getMaxRange() - min);
	}

	/** Starts an attack once its time has come and the turn state lets the NPC attack. */
	public void poll() {
		if (!running || paused || won || attack != null) {
			return;
		}
		float now = clock.getWorldTime();
		if (nextAttackTime < 0) {
			float min = animator.getAttackDelay();
			// Example: attack delay 2, max 5 and a first frame at world time 10 put the first
			// attack in [12, 15).
			nextAttackTime = now + min + ScalingUtil.random.nextFloat() * (animator.getMaxAttackDelay() - min);
		}
		// startNpcAttack runs only after the time and idle checks pass; if it refuses, nothing
		// changes and poll retries each frame, so the attack starts once the turn frees.
		if (now >= nextAttackTime && turnState.isNpcIdle() && turnState.startNpcAttack(clock)) {
			AttackType next = animator.getFirstBone();
			log.debug("npc attack ", next, " at ", now);
			// Set before the clip is queued, since finishAttack ignores a HIT while attack is
			// null.
			attack = next;
			if (charge > 0) {
				charge--;
			}
			HitStats.npcAttacks++;
			animator.queueClip(animator.getBoneAnimation(next));
			listener.onRound(next);
		}
	}

	/** The HIT event of an attack clip resolves the attack against the player. */
	private void finishAttack() {
		AttackType done = attack;
		if (done == null) {
			return;
		}
		// Cleared before the listener calls, so isFinished is already true inside them.
		attack = null;
		AttackAction action = listener.createRecord(done);
		if (action.hit) {
			HitStats.npcHits++;
		}
		if (action.killed) {
			won = true;
			running = false;
		} else if (action.attackerStunned) {
			// the player's block stunned the NPC: its turn stays open until the stun ends
			turnState.startNpcStun(clock);
			animator.requireClip(AnimCategory.STUN);
		}
		// Measured from the HIT; after a stun, endStun may replace this time when the STUN clip
		// ends.
		nextAttackTime = clock.getWorldTime() + nextDelay();
		pickGuard();
		// onResult comes last, so the listener sees the new guard and next attack time.
		listener.onResult(action);
	}

	@Override
	public void accept(TimedEvent event) {
		switch (event.type) {
			case HIT:
				finishAttack();
				break;
			case END_OF_CLIP:
				// Only these four clip ends matter; the end of an attack, guard or block clip is
				// ignored.
				switch (event.clip.getCategory()) {
					case INTRO: listener.onStart(); break;
					case STUN: endStun(); break;
					case DEATH: listener.onEnd(); break;
					case VANISH: listener.onReset(); break;
					default: break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * After a death or vanish clip the NPC holds its last pose; otherwise it stands in its guard,
	 * or idles (null) when it has none.
	 */
	@Override
	public AnimClip resolve(AnimClip clip) {
		AnimCategory category = clip.getCategory();
		if (category == AnimCategory.DEATH || category == AnimCategory.VANISH) {
			// The frozen pose is built once per death or vanish clip from the animator's current
			// pose and the clip's end; repeated calls return the same FreezeClip, and a different
			// clip replaces it.
			if (heldFrom != clip) {
				held = new FreezeClip(animator.pose, clip, clip.getEnd());
				heldFrom = clip;
			}
			return held;
		}
		// Null both when there is no guard and when pickGuard found no guard clip for the zone.
		return currentZone() == null ? null : guardClip;
	}
}
