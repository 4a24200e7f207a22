/*
 * Effect snapshot holding a count and one saved renderer state per drawn bolt.
 */
package unnamed;

class LightningLoopSnapshot extends EffectSpawner {
	int count;
	SizedNode[] states;
	
	protected LightningLoopSnapshot(EffectBase effect) {
		super(effect);
	}

	@Override
	protected int computeSize() {
		// Four bytes for the count plus the states array's computed size.
		return 4 + arraySize(states);
	}
}
