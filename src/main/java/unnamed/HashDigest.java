/*
 * Wraps one MD5 MessageDigest: update feeds byte ranges in order, and digest or hexDigest finishes
 * the hash. After either call the digest starts again empty, so a second read gives the hash of no
 * input.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 16-byte digest (MD5) fed in ranges, read once as bytes or as lower-case hex.
 */
public class HashDigest {

	private final MessageDigest md;

	public HashDigest() {
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Rethrown unchecked, so callers that construct a digest need no checked-exception
			// handling.
			throw new IllegalStateException(e);
		}
	}

	public void update(byte[] bytes, int offset, int length) {
		md.update(bytes, offset, length);
	}

	public byte[] digest() {
		return md.digest();
	}

	public String hexDigest() {
		return toHex(digest());
	}

	/** @return hex string of the digest of bytes */
	public static String digestToString(byte[] bytes) {
		HashDigest d = new HashDigest();
		d.update(bytes, 0, bytes.length);
		return d.hexDigest();
	}

	private static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b) {
			// Masking after the shift removes sign extension: byte 0xAB gives (x >> 4) & 0xF = 10
			// and x & 0xF = 11, written "ab". Each byte always becomes two digits, so 16 bytes
			// give 32 characters.
			sb.append(Character.forDigit((x >> 4) & 0xF, 16)).append(Character.forDigit(x & 0xF, 16));
		}
		return sb.toString();
	}
}
