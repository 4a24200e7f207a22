/*
 * Runs the turn state machine of a battle: one player state, one NPC state, and flags that hold
 * back new attacks. After reset, callers make a single setReady call, then drive the machine with
 * start and finish pairs for NPC attacks, NPC stuns, player attacks and player blocks. Each
 * transition reruns checkDisabledPending. A player attack requested during an NPC attack phase is
 * queued, and it launches when that phase ends or the NPC is stunned. The listener hears when an
 * attack actually begins, when a disable takes effect, and when a stun starts or ends.
 */
package unnamed;

public final class BattleTurnState {
    private static Logger log = new Logger(BattleTurnState.class);
	private NpcState npcState;
	private PlayerState playerState;

	/**
	 * Holds the attack while the player is PLAYER_ATTACK_QUEUED. It is cleared when the attack
	 * launches, when a block replaces it, or on reset.
	 */
	private AttackType queuedAttack;
	/**
	 * World time at which the current block began, or 0 when no block is active.
	 */
	private float playerBlockStart;
	private float npcStunStart;
	
	/**
	 * attacksDisabled refuses new attacks. disablePending turns true once nothing is running or
	 * queued. disabledNotified keeps onAttacksDisabled from firing twice for one disable.
	 */
	private boolean attacksDisabled = false;
	private boolean disabledNotified = false;
	private boolean disablePending = false;
	private BattleTurnListener listener;
	
	public BattleTurnState(BattleTurnListener listener){
	    this.listener = listener;
		// reset leaves both sides NOT_READY, so setReady must come before any other transition can
		// pass its asserts.
		reset();
	}
	
	public NpcState getNpcState(){
		return npcState;
	}
	
	// --------------------------------------------------------------------
	// public state queries
	// --------------------------------------------------------------------
	
	public boolean isPlayerBlocking() {
		return playerState == PlayerState.PLAYER_BLOCK;
	}
	
	public boolean isPlayerAttacking() {
		return playerState == PlayerState.PLAYER_ATTACK;
	}

	public boolean isPlayerAttackingOrQueued() {
		return playerState == PlayerState.PLAYER_ATTACK 
            || playerState == PlayerState.PLAYER_ATTACK_QUEUED;
	}
	
	public float getPlayerBlockStart() {
		return playerBlockStart;
	}
	
	/**
	 * A queued attack counts as busy even though it has not started yet.
	 */
	public boolean isPlayerBusy() {
		return playerState == PlayerState.PLAYER_ATTACK
			|| playerState == PlayerState.PLAYER_ATTACK_QUEUED
			|| playerState == PlayerState.PLAYER_BLOCK;
	}

	public boolean isNpcIdle() {
		return npcState == NpcState.IDLE;
	}
	public boolean isNpcStunned() {
		return npcState == NpcState.NPC_STUNNED;
	}
	public boolean isNpcAttacking() {
		return npcState == NpcState.NPC_ATTACK;
	}
	public float getNpcStunStart() {
		return npcStunStart;
	}
	
	// --------------------------------------------------------------------
	// state transitions
	// --------------------------------------------------------------------
	public synchronized void reset() {
		// The disable flags are left as they are here; setReady clears them through enableAttacks.
		log.debug("reset from ", this);
		this.playerState = PlayerState.NOT_READY;
		this.npcState = NpcState.NOT_READY;
		this.queuedAttack = null;
		this.npcStunStart = 0;
		this.playerBlockStart = 0;
	}
	
	/** enables attacks and moves both npc and player from not ready to idle
	 */
	public synchronized void setReady(GameClock clock) {
		log.debug("setReady from ", this);
		log.assertTrue(playerState == PlayerState.NOT_READY && npcState == NpcState.NOT_READY,
				"setReady bad state ", this);
		// finishNpcTurn sees NOT_READY, which counts as an attack phase, but the player is also
		// NOT_READY and so has nothing queued. The NPC just becomes IDLE.
		enableAttacks();
		finishNpcTurn(clock);
		setPlayerIdle(clock);
	}
	
	/** returns true if this call transitions from enabled to disabled state
	 */
	public synchronized boolean disableAttacks(boolean notifyListener){
	    boolean result = true;
	    if (!attacksDisabled) {
    		log.debug("disableAttacks from ", this, " dAR ", attacksDisabled);
    		log.warnIf(disablePending, "disableAttacks while disabled?");
    		// With notifyListener false the disable starts out as already notified, so the
    		// listener never hears of it.
    		disabledNotified = !notifyListener;
    		attacksDisabled = true;
    		// If nothing is attacking, the disable takes effect at once. Otherwise a later
    		// transition's checkDisabledPending completes it.
    		checkDisabledPending();
	    }
	    else {
	        // A repeated call returns false and leaves the notification flag as it was.
	        result = false;
	    }
	    
	    return result;
	}
	public synchronized void enableAttacks() {
		log.debug("enableAttacks from ", this);
		attacksDisabled = false;
		disablePending = false;
		disabledNotified = false;
	}
	
	private synchronized void checkDisabledPending(){
		// Example: disableAttacks during an NPC attack only sets attacksDisabled. Later,
		// finishNpcAttack turns the NPC IDLE while the player is idle, and this sets
		// disablePending and notifies once.
		if (attacksDisabled && !isPlayerAttackingOrQueued() && !isNpcAttacking()) {
			disablePending = true;
			if (!disabledNotified){
			    listener.onAttacksDisabled();
				disabledNotified = true;
			}
		}
	}
	public boolean isDisablePending(){
		return disablePending;
	}
	
	private void finishNpcTurn(GameClock clock) {
		// Leaving an attack phase releases any queued player attack before the NPC goes IDLE.
		if (npcState.isAttackPhase()) {
			startQueuedAttack(clock);
		}
		npcState = NpcState.IDLE;
		checkDisabledPending();
	}
	
	public synchronized boolean startNpcAttack(GameClock clock) {
		log.assertFalse(npcState == NpcState.NOT_READY, "not ready ", this);
		boolean result = false;
		if (!attacksDisabled) {
			// The NPC may attack only from IDLE, and not while the player is PLAYER_ATTACK or
			// NOT_READY. A block or a queued attack does not stop it.
			if (npcState == NpcState.IDLE && !playerState.blocksNpcAttack()) {
				log.debug("npcAttackStart from ", this);
				npcState = NpcState.NPC_ATTACK;
				checkDisabledPending();
				result = true;
			}
		}
		return result;
	}
	public synchronized void finishNpcAttack(GameClock clock) {
		log.assertFalse(npcState == NpcState.NOT_READY, "not ready ", this);
		log.assertTrue(npcState == NpcState.NPC_ATTACK, "npcAttackDone bad state ", this);
		log.debug("npcAttackDone from ", this);
		finishNpcTurn(clock);
	}

	/** If the npc is stunned while it is in an attack phase,
	 * the player's queued attack goes through.
	 */
	public synchronized void startNpcStun(GameClock clock) {
		log.assertFalse(npcState == NpcState.NOT_READY, "not ready ", this);
		log.assertTrue(npcState == NpcState.IDLE || npcState == NpcState.NPC_ATTACK
			|| npcState == NpcState.NPC_STUNNED, "npcStunStart bad state ", this);
		
		npcStunStart = clock.getWorldTime();
		log.debug("npcStunStart from ", this, " at ", npcStunStart);
		// NPC_STUNNED is not an attack phase, so only the first test decides. A stun during a stun
		// also restarts npcStunStart.
		if (npcState.isAttackPhase() && !NpcState.NPC_STUNNED.isAttackPhase()) {
			startQueuedAttack(clock);
		}
		npcState = NpcState.NPC_STUNNED;
		listener.onNpcStunChanged();
		checkDisabledPending();
	}
	/** returns true if this call completes a stun state, false otherwise */
	public synchronized boolean finishNpcStun(GameClock clock) {
		log.assertFalse(npcState == NpcState.NOT_READY, "not ready ", this);
		boolean result = false;
		// Any state other than NPC_STUNNED returns false, for example a second finish after the
		// stun has already ended.
		if (npcState == NpcState.NPC_STUNNED) {
			npcStunStart = 0;
			log.debug("npcStunDone from ", this, " at ", clock.getWorldTime());
			finishNpcTurn(clock);
			listener.onNpcStunChanged();
			result = true;
		}
		return result;
	}
	
	// --------------------------------------------------------------------
	// player attack handling
	// --------------------------------------------------------------------
	
	private void setPlayerIdle(GameClock clock) {
	    playerState = PlayerState.IDLE;
	    checkDisabledPending();
	}

	private void startQueuedAttack(GameClock clock) {
		if (playerState == PlayerState.PLAYER_ATTACK_QUEUED) {
			log.debug("playerCheckQueuedAttack from ", this, ", starting attack");
			log.assertNotNull(queuedAttack, "npcAttackDone ", this, " with playerQueuedAttack ",
				queuedAttack);
			playerState = PlayerState.PLAYER_ATTACK;
			// The listener runs while the state already reads PLAYER_ATTACK but before
			// queuedAttack is cleared.
			listener.onPlayerAttack(queuedAttack);
			queuedAttack = null;
			checkDisabledPending();
		}
	}
	
	/** returns true if this attack was started or queued, false if it was ignored */
	public synchronized boolean startPlayerAttack(GameClock clock, AttackType attackType) {
		log.assertFalse(playerState == PlayerState.NOT_READY, "not ready ", this);
		boolean result = false;
		// When attacks are disabled the request is ignored quietly. A player who is not IDLE gets
		// an error log. Both cases return false.
		if (attacksDisabled) {
			log.debug("playerAttackStart with attacks disabled; ignored " + this);
		}
		else if (playerState != PlayerState.IDLE) {
			log.error("playerAttackStart bad state " + this);
		}
		else {
			// During an NPC attack phase the attack waits as PLAYER_ATTACK_QUEUED. Otherwise it
			// starts and the listener is told at once.
			if (npcState.isAttackPhase()) {
				log.debug("playerAttackStart from ", this, "; queued");
				playerState = PlayerState.PLAYER_ATTACK_QUEUED;
				queuedAttack = attackType;
			}
			else {
				log.debug("playerAttackStart from ", this);
				playerState = PlayerState.PLAYER_ATTACK;
				listener.onPlayerAttack(attackType);
			}
			checkDisabledPending();
			result = true;
		}
		return result;
	}
	
	public synchronized void finishPlayerAttack(GameClock clock) {
		log.assertFalse(playerState == PlayerState.NOT_READY, "not ready ", this);
		log.assertTrue(playerState == PlayerState.PLAYER_ATTACK, "playerAttackDone bad state ",
			this);
		log.debug("playerAttackDone from ", this);
		setPlayerIdle(clock);
	}
	
	// --------------------------------------------------------------------
	// player block handling
	// --------------------------------------------------------------------
	
	/** 
     *  returns true if this block was started, false if it was ignored */
     
	public synchronized boolean startPlayerBlock(GameClock clock) {
		log.assertFalse(playerState == PlayerState.NOT_READY, "not ready ", this);
		boolean result = false;
		// A block can replace a queued attack and discards it, but it cannot interrupt a running
		// attack.
		if (playerState == PlayerState.IDLE || playerState == PlayerState.PLAYER_ATTACK_QUEUED) {
			playerBlockStart = clock.getWorldTime();
			log.debug("playerBlockStart ", this, " at ", playerBlockStart);
			playerState = PlayerState.PLAYER_BLOCK;
			queuedAttack = null;
			checkDisabledPending();
			result = true;
		}
		else {
		    log.warn("playerBlockStart ", this, " ignored");
		}
		return result;
	}
	
	/** Returns true if this block completed a block state, false otherwise */
	public synchronized boolean finishPlayerBlock(GameClock clock) {
		log.assertFalse(playerState == PlayerState.NOT_READY, "not ready ", this);
		boolean result = false;
		if (playerState != PlayerState.PLAYER_BLOCK) {
			log.warn("playerBlockDone ", this, " ignored");
		}
		else {
		    log.debug("playerBlockDone ", this, " at ", clock.getWorldTime());
		    // 0 marks that no block is active.
		    playerBlockStart = 0;
		    setPlayerIdle(clock);
		    result = true;
		}
		return result;
	}
	
	@Override
	public String toString() {
		// Example: "IDLE-NPC_STUNNED (attacks disabled)".
		String result = playerState + "-" + npcState;
		if (attacksDisabled) {
			result += " (attacks disabled)"; 
		}
		return result;
	}
}
