package unnamed;

/** the engine-level states of the player character */
public enum PlayerState {
	NOT_READY, IDLE, PLAYER_ATTACK_QUEUED, PLAYER_ATTACK, PLAYER_BLOCK;

	public boolean blocksNpcAttack() {
		// An attack by the player, or not being ready, stops the NPC from starting an attack.
		return this == PLAYER_ATTACK || this == NOT_READY;
	}
}
