package unnamed;

import java.util.Random;

/**
 * Combine a number of utility methods for checksums, hash seeds, hash strings,
 * etc.
 * 
 * @see HashDigest
 */
public class Checksum {
	private static final Logger log = new Logger(Checksum.class);

	private static String prefix = decodeString(new byte[] {});
	/** appended to every string hashed by {@link #hashStringPair} */
	private static String suffix = decodeString(new byte[] {});

	private static boolean initialized = false;

	/**
	 * @param s input string
	 * @return digest string of the input's bytes
	 */
	public static String digestString(String s) {
		return HashDigest.digestToString(StringUtil.toUtf8Bytes(s));
	}

	/**
	 * Fills the array with bytes from a Random seeded with seed.
	 */
	private static void fillRandom(byte[] b, long seed) {
		new Random(seed).nextBytes(b);
	}

	/** Suffix that marks an obfuscated asset file (read through DeobfuscatingInputStream); plain files lack it. */
	public static String encryptedMarker() {
		return ".enc";
	}

	public static final String getPrefix() {
		return prefix;
	}

	public static final String decodeString(byte[] bytes) {
		StringBuilder constructed = new StringBuilder();
		char current = 'G';

		for (byte c : bytes) {
			current += c;
			constructed.append(current);
		}

		return constructed.toString();
	}

	/**
	 * @param b byte
	 * @return unsigned value of b
	 */
	private static long unsignedByte(byte b) {
		return b & 0xFFL;
	}

	/**
	 * @param a long
	 * @return hash of the hex string of a
	 */
	public static long hashLong(long a) {
		return hashStringToLong(Long.toHexString(a));
	}

	/**
	 * @param str not null
	 * @return first 8 digest bytes XOR next 8 digest bytes of the input string
	 */
	public static long hashStringToLong(String str) {
		long[] pair = hashStringPair(str);
		return pair[0] ^ pair[1];
	}

	public static int hashLongToInt(long a) {
		return hashStringToInt(Long.toHexString(a));
	}

	public static int hashStringToInt(String str) {
		long value = hashStringToLong(str);
		return (int) ((value ^ (value >> 32)) & 0xffffffffL);
	}

	/** first 8 digest bytes XOR next 8 digest bytes of the given range */
	public static long hashBytes(byte[] bytes, int offset, int length) {
		HashDigest d = new HashDigest();

		d.update(bytes, offset, length);
		byte[] hashed = d.digest();

		long high = unsignedByte(hashed[0]) << 56 | unsignedByte(hashed[1]) << 48 | unsignedByte(hashed[2]) << 40
				| unsignedByte(hashed[3]) << 32 | unsignedByte(hashed[4]) << 24 | unsignedByte(hashed[5]) << 16
				| unsignedByte(hashed[6]) << 8 | unsignedByte(hashed[7]) << 0;
		long low = unsignedByte(hashed[8]) << 56 | unsignedByte(hashed[9]) << 48 | unsignedByte(hashed[10]) << 40
				| unsignedByte(hashed[11]) << 32 | unsignedByte(hashed[12]) << 24 | unsignedByte(hashed[13]) << 16
				| unsignedByte(hashed[14]) << 8;
		return (unsignedByte(hashed[15]) << 0 | low) ^ high;
	}

	/**
	 * @param str for hashing
	 * @return first 16 digest bytes of string, as two longs
	 */
	public static long[] hashStringPair(String str) {
		HashDigest d = new HashDigest();
		byte[] bytes = StringUtil.toUtf8Bytes(str + getSuffix());
		d.update(bytes, 0, bytes.length);
		byte[] hashed = d.digest();

		return new long[] {
				unsignedByte(hashed[0]) << 56 | unsignedByte(hashed[1]) << 48 | unsignedByte(hashed[2]) << 40
						| unsignedByte(hashed[3]) << 32 | unsignedByte(hashed[4]) << 24 | unsignedByte(hashed[5]) << 16
						| unsignedByte(hashed[6]) << 8 | unsignedByte(hashed[7]) << 0,
				unsignedByte(hashed[8]) << 56 | unsignedByte(hashed[9]) << 48 | unsignedByte(hashed[10]) << 40
						| unsignedByte(hashed[11]) << 32 | unsignedByte(hashed[12]) << 24 | unsignedByte(hashed[13]) << 16
						| unsignedByte(hashed[14]) << 8 | unsignedByte(hashed[15]) << 0
		};
	}

	static final String getSuffix() {
		return suffix;
	}

	public static void initStore() {
		if (!initialized) {
			long seed = Checksum.hashStringToLong("Upgrade your sword");
			byte[] bytes = new byte[2017];
			Checksum.fillRandom(bytes, seed);
			Registry.put(-268030788408022497L, bytes);

			initialized = true;
		}
	}

	/**
	 * @param seed seed value
	 * @return random seeded from seed, advanced three values
	 */
	public static Random seededRandom(int seed) {
		Random rng = new Random(seed * 1298119L);
		rng.nextLong();
		rng.nextLong();
		rng.nextLong();
		return rng;
	}
}
