/*
 * Base for tree nodes that estimate their memory. getSize caches the subclass's computeSize plus a
 * 16-byte header and 4 bytes. arraySize counts a header, a length int and one 4-byte reference per
 * slot, plus each non-null child's size. Example: two children of size 30 give 16+4+8+60 = 88; a
 * null array counts 4.
 */
package unnamed;

public abstract class SizedNode {
	private int cachedSize = 0;
	protected static final int getHeaderSize() {
		return 16;
	}

	protected static int arraySize(final SizedNode[] array) {
		int size = 0;
		if (array==null) size += 4; // int
		else {
			size += getHeaderSize()
				+ 4 // int
				+ array.length * 4; // one pointer per entry
			for (final SizedNode node : array)
				if (node != null)
					size += node.getSize();
		}
		return size;
	}
	
	public final int getSize() {
		if (cachedSize == 0)
			cachedSize = computeSize() + getHeaderSize() + 4;
		return cachedSize;
	}
	
	protected abstract int computeSize();
}
