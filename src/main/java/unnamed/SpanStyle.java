/*
 * Defines twenty-two shared flag constants, one for each bit from zero through twenty-one, each
 * holding a token that a support singleton builds from the bit and an optional label. Callers can
 * build further styles through the public constructor in the same way.
 */
package unnamed;

/**
 * Flag-bit constants, each wrapping an object created for its bit
 * and an optional label.
 */
public class SpanStyle {
	/**
	 * Every constant passes a null label, and no shift reaches bit 31, so each flag value is
	 * positive.
	 */
	public static final SpanStyle
	
	BIT_0 = new SpanStyle(1 << 0 , null),
	BIT_1 = new SpanStyle(1 << 1 , null),
	BIT_2 = new SpanStyle(1 << 2 , null),
	BIT_3 = new SpanStyle(1 << 3 , null),
	BIT_4 = new SpanStyle(1 << 4 , null),
	BIT_5 = new SpanStyle(1 << 5 , null),
	BIT_6 = new SpanStyle(1 << 6 , null),
	BIT_7 = new SpanStyle(1 << 7 , null),
	BIT_8 = new SpanStyle(1 << 8 , null),
	BIT_9 = new SpanStyle(1 << 9 , null),
	BIT_10 = new SpanStyle(1 << 10, null),
	BIT_11 = new SpanStyle(1 << 11, null),
	BIT_12 = new SpanStyle(1 << 12, null),
	BIT_13 = new SpanStyle(1 << 13, null),
	BIT_14 = new SpanStyle(1 << 14, null),
	BIT_15 = new SpanStyle(1 << 15, null),
	BIT_16 = new SpanStyle(1 << 16, null),
	BIT_17 = new SpanStyle(1 << 17, null),
	BIT_18 = new SpanStyle(1 << 18, null),
	BIT_19 = new SpanStyle(1 << 19, null),
	BIT_20 = new SpanStyle(1 << 20, null),
	BIT_21 = new SpanStyle(1 << 21, null);
	
	final Object value;

	public SpanStyle(int flagBit, CharSequence key) {
		this(SpanStyleSupport.instance.createToken(flagBit, key));
	}
	
	/**
	 * Lets the public constructor store the token it obtained from the support instance.
	 */
	private SpanStyle(Object token) {
		this.value = token;
	}
}
