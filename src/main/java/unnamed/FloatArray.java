/*
 * Holds a float_array tag: the count attribute sizes the array at construction, the tag text fills
 * it, and the values are handed out as a copy or passed block by block through
 * ColladaLoader.transposeMatrix.
 */
package unnamed;

import org.xml.sax.Attributes;

public class FloatArray extends ColladaElement {
	private static Logger log = new Logger(FloatArray.class);
	public int count;
	public float[] values;

	public FloatArray(Attributes atts, ColladaLoader context) {
		super(atts, context);
		this.count = Integer.parseInt(atts.getValue("count"));
		this.values = new float[count];
	}

	@Override
	public void parseTagContents2(String characters) {
		String[] chunks = ColladaLoader.splitWhitespace(characters);
		// The token count must equal the declared count exactly; fewer or more numbers abort the
		// load.
		if (chunks.length != values.length) {
			throw new FatalException("Got " + chunks.length + " numbers for floats[" + values.length + "]");
		}
		for (int i = 0; i < chunks.length; ++i) {
			values[i] = Float.parseFloat(chunks[i]);
		}
	}

	/**
	 * Walks the values in blocks of 16, writing each block into the same offset of a new array,
	 * e.g. count 32 gives calls at offsets 0 and 16.
	 */
	public float[] getTransformedValues() {
		float[] transformed = new float[values.length];
		for (int i = 0; i < values.length; i += 16) {
			ColladaLoader.transposeMatrix(values, transformed, i, i);
		}
		return transformed;
	}

	public float[] getValuesCopy() {
		float[] copy = new float[values.length];
		System.arraycopy(values, 0, copy, 0, copy.length);
		return copy;
	}
}
