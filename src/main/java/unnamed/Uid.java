/*
 * Holds a 128-bit identifier as two longs and converts it to and from a fixed 22-character string
 * over the URL-safe base64 alphabet. Instances come only from the static factories: random UUID
 * bits, a hashed label, decoded text, raw halves or a long[] taken from a list. Decoding checks
 * length, alphabet and the unused trailing bits so each value has exactly one text form, which
 * toBase64 builds lazily and caches. Equality and hashing use only the bits, while the label and
 * no-persist flag are descriptive.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A 128-bit id encoded as a 22-character URL-safe base64 string.
 */
public final class Uid implements Serializable {
    private static Logger log = new Logger(Uid.class);

    private static final Pattern invalidCharPattern = Pattern.compile("[^\\w\\-]");

    /** Describes where this Uid came from. */
    private final String label;

    /** High 64 bits */
    private long high;

    /** Low 64 bits */
    private long low;

    /** The base 64 encoded representation */
    private String encoded;

    /** Marks a Uid that should not be persisted. */
    private boolean noPersist = false;

    /** Decode one URL-safe base64 character to its 6-bit value. */
    private static final long decodeBase64Char2(final char c) {
        // Maps the alphabet A-Z, a-z, 0-9, '-', '_' to 0..63 in that order, so '+' or '/' from
        // standard base64 throws.
        if (c >= 'A' && c <= 'Z') {
            return 0 + (c - 'A');
        }
        else if (c >= 'a' && c <= 'z') {
            return 26 + (c - 'a');
        }
        else if (c >= '0' && c <= '9') {
            return 52 + (c - '0');
        }
        else if (c == '-') {
            return 62;
        }
        else if (c == '_') {
            return 63;
        }
        throw new IllegalArgumentException("decodeBase64Char(" + c + ") invalid");
    }

    private static final char encodeBase64Char2(final long v) {
        // Inverse of decodeBase64Char2; encodeUid masks each value to six bits first, so the throw
        // is reached only for a value outside 0..63.
        if (v >= 0 && v < 26) {
            return (char)('A' + (v - 0));
        }
        else if (v >= 26 && v < 52) {
            return (char)('a' + (v - 26));
        }
        else if (v >= 52 && v < 62) {
            return (char)('0' + (v - 52));
        }
        else if (v == 62) {
            return '-';
        }
        else if (v == 63) {
            return '_';
        }
        throw new IllegalArgumentException("encodeBase64Char(" + v + ") invalid");
    }

    public static boolean isValid2(final String uidString) {
        boolean valid = false;
        // A valid string is exactly 22 alphabet characters, and because the last one carries only
        // two data bits its low four bits must be zero, so only A, Q, g or w may end it; null or a
        // wrong length returns false without logging.
        if (uidString != null && uidString.length() == 22) {
            final Matcher m = invalidCharPattern.matcher(uidString);
            final boolean containsInvalid = m.find();
            if (!containsInvalid) {
                final char lastChar = uidString.charAt(21);
                if ((decodeBase64Char2(lastChar) & 0xf) != 0) {
                    log.warn("isValid() false due to extra bits: ", uidString);
                }
                else {
                    valid = true;
                }
            }
        }

        return valid;
    }

    private static long[] decodeUid(final String uidString) {
        if (!isValid2(uidString)) {
            throw new IllegalArgumentException("decodeUIDBase64URLSafe invalid " + uidString);
        }

        final long[] c = new long[22];
        for (int i = 0; i < 22; i++)
            c[i] = decodeBase64Char2(uidString.charAt(i));

        // Characters 0-9 supply the top 60 bits of high and the top four bits of character 10
        // supply its last four.
        final long q10 = (c[0] << 58) | (c[1] << 52) | (c[2] << 46) | (c[3] << 40) | (c[4] << 34) |
                (c[5] << 28) | (c[6] << 22) | (c[7] << 16) | (c[8] << 10) | (c[9] << 4) | (c[10] >> 2);

        // Shifting character 10 left by 62 keeps only its two low bits as the top of low;
        // characters 11-20 add 60 bits and the top two bits of character 21 the last two. Example:
        // low = 1 ends the string with 'Q' (16), and 16 >> 4 gives back 1.
        final long q20 = (c[10] << 62) | (c[11] << 56) | (c[12] << 50) | (c[13] << 44) | (c[14] << 38) |
                (c[15] << 32) | (c[16] << 26) | (c[17] << 20) | (c[18] << 14) | (c[19] << 8) | (c[20] << 2) | (c[21] >> 4);


        final long[] uid = new long[]{q10, q20};

        // reject unused low bits so every id has exactly one encoding
        if ((c[21] & 0xf) != 0) {
            throw new IllegalArgumentException("decodeUIDBase64URLSafe extra bits from "+ uidString);
        }

        return uid;
    }

    private static String encodeUid(final long high, final long low) {
        // 22 characters of 6 bits; the last one holds the lowest 2 bits of low in its top bits

        final char q0 = encodeBase64Char2((high >> 58) & (0x3f));
        final char q1 = encodeBase64Char2((high >> 52) & (0x3f));
        final char q2 = encodeBase64Char2((high >> 46) & (0x3f));
        final char q3 = encodeBase64Char2((high >> 40) & (0x3f));
        final char q4 = encodeBase64Char2((high >> 34) & (0x3f));
        final char q5 = encodeBase64Char2((high >> 28) & (0x3f));
        final char q6 = encodeBase64Char2((high >> 22) & (0x3f));
        final char q7 = encodeBase64Char2((high >> 16) & (0x3f));
        final char q8 = encodeBase64Char2((high >> 10) & (0x3f));
        final char q9 = encodeBase64Char2((high >> 4) & (0x3f));
        // Character 10 straddles both halves: the low four bits of high fill its top four bits and
        // the top two bits of low fill its bottom two.
        final char q10 = encodeBase64Char2(((high << 2) & (0x3c)) | ((low >> 62) & 0x3));
        final char q11 = encodeBase64Char2((low >> 56) & (0x3f));
        final char q12 = encodeBase64Char2((low >> 50) & (0x3f));
        final char q13 = encodeBase64Char2((low >> 44) & (0x3f));
        final char q14 = encodeBase64Char2((low >> 38) & (0x3f));
        final char q15 = encodeBase64Char2((low >> 32) & (0x3f));
        final char q16 = encodeBase64Char2((low >> 26) & (0x3f));
        final char q17 = encodeBase64Char2((low >> 20) & (0x3f));
        final char q18 = encodeBase64Char2((low >> 14) & (0x3f));
        final char q19 = encodeBase64Char2((low >> 8) & (0x3f));
        final char q20 = encodeBase64Char2((low >> 2) & (0x3f));
        // Only the two lowest bits of low remain, shifted to the top of the six so the last
        // character's low four bits are zero, as isValid2 requires.
        final char q21 = encodeBase64Char2((low << 4) & (0x3f));

        return new StringBuffer(22)
            .append(q0).append(q1).append(q2).append(q3)
            .append(q4).append(q5).append(q6).append(q7)
            .append(q8).append(q9).append(q10).append(q11)
            .append(q12).append(q13).append(q14).append(q15)
            .append(q16).append(q17).append(q18).append(q19)
            .append(q20).append(q21).toString();
    }






    /** Create a random Uid. */
    public static Uid randomUid() {
        // The UUID bits are used as they are, including its version and variant bits.
        final UUID uuid = UUID.randomUUID();
        final long high = uuid.getMostSignificantBits();
        final long low = uuid.getLeastSignificantBits();

        return new Uid(high, low, "<random>");
    }

    /** Creating a Uid from label is a mapping from seed to id value */
    public static Uid fromLabel(final String label) {
        Uid uid = null;

        if (label.startsWith("@") && label.endsWith("@")) {
            // The whole label, '@' marks included, is hashed into the two halves; a label without
            // them logs an error and returns null, and a null label throws.
            final long[] bits = Checksum.hashStringPair(label);
            uid = new Uid(bits, label);
        }
        else {
            log.error("createLabel invalid: ", label);
        }

        return uid;
    }


    public static Uid fromString(final String uidString) {
        final long[] bits = decodeUid(uidString);
        final Uid uid = new Uid(bits, "id:" + uidString);
        // Caching the input is sound because validation admits only the canonical form, which
        // equals what encodeUid would produce for these bits.
        uid.encoded = uidString;

        return uid;
    }

    /** Create a Uid from its two 64-bit halves. */
    public static Uid fromBits(final long high, final long low) {
        return new Uid(high, low, "<binary>");
    }

    /** Create a Uid from the long pair at the given offset of the array at index dim in the list. */
    public static Uid fromList(final int dim, final int offset, final List values) {
        // The element at dim must be a long[] holding high at offset and low at offset + 1,
        // otherwise a ClassCastException or index exception results.
        final long[] v = (long[]) values.get(dim);
        return Uid.fromBits(v[offset + 0], v[offset + 1]);
    }

    /** Private constructor, expected to be created by utility methods */
    private Uid(final long high, final long low, final String label) {
        this.high = high;
        this.low = low;
        this.label = label;
    }

    /** for decode from string */
    private Uid(final long[] bits, final String label) {
        this.high = bits[0];
        this.low = bits[1];
        this.label = label;
    }

    /** Create a string representation of the Uid suitable for URLs and storage as text. */
    public String toBase64() {
        // Computed on first use and reused afterwards; fromString fills it in advance.
        if (this.encoded == null) {
            this.encoded = encodeUid(this.high, this.low);
        }

        return this.encoded;
    }

    /** The label describing how this Uid was created. */
    public String getLabel() {
        return this.label;
    }

    public void markNoPersist() {
        this.noPersist = true;
    }

    public boolean isNoPersist() {
        return this.noPersist;
    }

    public long getHigh() { return this.high; }

    public long getLow() { return this.low; }

    @Override
    public int hashCode() {
        // Folds 128 bits into 32 by XOR of the two halves and then of that result's upper and
        // lower words; like equals it ignores label and noPersist.
        final long collapsed = this.high ^ this.low;
        return (int)(collapsed ^ (collapsed >> 32));
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Uid other = (Uid) obj;
        // Only the bits count, so fromBits(0, 1) equals fromString of 21 'A' characters followed
        // by 'Q' although their labels differ.
        if (this.high != other.high) {
            return false;
        }
        if (this.low != other.low) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Shows the label, such as "<random>" or "id:" plus the text, rather than the encoded id,
        // which toBase64 gives.
        return this.noPersist ? this.label + "(no persist)" : this.label;
    }

}
