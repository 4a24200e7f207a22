package unnamed;

/**
 * Holds only the element of the effect it came from, not the effect itself.
 */
public abstract class EffectSpawner extends SizedNode {
	
	/** The spawned effect, only for reference. */
	private Element effect;
	
	protected EffectSpawner(EffectBase spawned) {
		// Copies the element at construction; later setEffect calls on the effect do not reach
		// this spawner.
		this.effect = spawned.getEffect();	
	}
	
	/**
	 * Gets the effect for reference.
	 */
	public Element getEffect() {
		return effect;
	}

}
