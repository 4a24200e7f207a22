package unnamed;

public class OrcMonster extends SwordFighterBase {

	protected OrcMonster(Opponent def, boolean isAlternate, ResourceCache res) {
		super(def, isAlternate, res);
	}

	/**
	 * Uses the fixed "DeathB" clip instead of the DEATH category clip.
	 */
	@Override public AnimClip getDeathAnimation() {
		return animSet.getNode("DeathB");
	}

	/**
	 * Each sound is queued at the given time t.
	 */
	@Override public void playChallengeSound(float t) { SoundEffect.ORC_CHALLENGE.enqueue(t); }
	@Override public void playFootstepSound(float t) { SoundEffect.FOOTSTEP.enqueue(t); }
	@Override public void playPainSound(float t) { SoundEffect.ORC_PAIN.enqueue(t); }
	@Override public void playDeathSound(float t) { SoundEffect.ORC_DEATH.enqueue(t); }

}
