package unnamed;

/** the engine-level states of the NPC */
public enum NpcState {
	NOT_READY, IDLE, NPC_ATTACK, NPC_STUNNED, NPC_SWORD_SWAP;

	public boolean isAttackPhase() {
		// NOT_READY counts as an attack phase, which blocks player attacks until ready.
		return this == NPC_ATTACK || this == NPC_SWORD_SWAP || this == NOT_READY;
	}
}
