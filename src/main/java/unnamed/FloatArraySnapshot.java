/*
 * Effect snapshot that stores a float array, sized as a header plus four bytes per value.
 */
package unnamed;

class FloatArraySnapshot extends EffectSpawner {
	protected float[] values;
	
	protected FloatArraySnapshot(EffectBase effect) {
		super(effect);
	}

	@Override
	protected int computeSize() {
		int size = 0;
		if (values != null) size += getHeaderSize() + 4 * values.length; 
		// The trailing four bytes are counted even when values is null.
		return size + 4;
	}

}
