/*
 * Abstract base for time-stamped frames. Each frame stores its world time and reports an estimated
 * byte size: the subclass's computeSize plus a 16-byte header and 8 more bytes, computed once and
 * then cached.
 */
package unnamed;

public abstract class BaseEstimator {
	private int cachedSize = 0;
	protected final float tWorld;
	protected static final int getHeaderSize() {
		return 16;
	}

	protected BaseEstimator(final float tWorld) {
		this.tWorld = tWorld;
	}
	
	public float getTWorld() {
		return tWorld;
	}
	
	protected abstract int computeSize();

	public final int getSize() {
		if (cachedSize == 0)
			cachedSize = computeSize() + getHeaderSize() + 8;
		return cachedSize;
	}
}
