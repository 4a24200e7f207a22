/*
 * An orc enemy that plays the DeathB clip on death and queues orc sounds or a footstep at the
 * times its hit and block hooks receive.
 */
package unnamed;

public class OrcMonster extends SwordFighterBase {

	protected OrcMonster(Opponent def, boolean isAlternate, ResourceCache res) {
		super(def, isAlternate, res);
	}

	@Override public AnimClip getDeathAnimation() {
		return loadedAnimation.getNode("DeathB");
	}

	@Override public void onStartHit(float t) { SoundEffect.ORC_CHALLENGE.enqueue(t); }
	@Override public void onEndHit(float t) { SoundEffect.FOOTSTEP.enqueue(t); }
	@Override public void onBlockStart(float t) { SoundEffect.ORC_PAIN.enqueue(t); }
	@Override public void onBlockEnd(float t) { SoundEffect.ORC_DEATH.enqueue(t); }

}
