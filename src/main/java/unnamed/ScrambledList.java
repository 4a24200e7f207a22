/*
 * An ArrayList that also encodes and decodes bytes with two fixed XOR tables. init must be called
 * exactly once; it registers a new instance in the Registry and then sets up the device ID hash.
 * encode adds a random 4-byte seed prefix whose two halves choose start positions in the two
 * tables, and decode reads that seed back. clone returns a ByteKeyedList snapshot.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class ScrambledList extends ArrayList {
	private static final Logger log = new Logger(ScrambledList.class);
	private static int initialized = 0;

	private final byte[] tableA;
	private final byte[] tableB;

	@Override
	public Object clone() {
		return toSnapshot();
	}

	/**
	 * Throws on a second call, because initialized is already non-zero; a keyCount of 0 would
	 * leave it at 0.
	 */
	public static synchronized void init(final int keyCount) {
		if (ScrambledList.initialized != 0) {
			throw new RuntimeException("Called twice?");
		}
		ScrambledList.initialized = keyCount;
		Registry.put(-3834297540910449897L, new ScrambledList());
		StringUtil.initDeviceIdHash();
	}

	/**
	 * Both tables come from constant seeds, so every instance holds identical tables, and output
	 * from one instance decodes with any other.
	 */
	private ScrambledList() {
		super();
		final long zorg = 2774969572029228918L;
		final Random randy = new Random(zorg);
		tableA = new byte[1693];
		randy.nextBytes(tableA);
		randy.setSeed(-2566493580861968523L);
		tableB = new byte[2593];
		randy.nextBytes(tableB);
	}

	final byte[] encodeString(final String s) {
		final byte[] rawBytes = StringUtil.toUtf8Bytes(s);
		final byte[] result = encode(rawBytes);
		return result;
	}

	/**
	 * For example, a seed of 0x00050003 starts at tableA[5] and tableB[3]. Each byte then advances
	 * both indices, each wrapping at its table's length. The output is always 4 bytes longer than
	 * the input.
	 */
	final byte[] encode(final byte[] rawBytes) {
		final int seed = SecureRandomSource.nextInt();
		byte[] outbuf = new byte[4 + rawBytes.length];
		StringUtil.writeInt(outbuf, 0, seed);
		int i = (seed >> 16) & 0xFFFF, ii = seed & 0xFFFF;
		i = i % tableA.length;
		ii = ii % tableB.length;
		for (int idx = 0; idx < rawBytes.length; ++idx) {
			outbuf[idx + 4] = (byte) (rawBytes[idx] ^ tableA[i] ^ tableB[ii]);
			++i;
			if (i == tableA.length) {
				i = 0;
			}
			++ii;
			if (ii == tableB.length) {
				ii = 0;
			}
		}
		return outbuf;
	}

	final String decodeString(final byte[] outbuf) {
		String string = null;
		try {
			final byte[] decode = decode(outbuf);
			string = new String(decode, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			log.fail("wtf?", ex);
		}
		return string;
	}

	/**
	 * Expects at least the 4-byte seed prefix. It rebuilds the same start positions and XORs
	 * again, which restores the bytes because XOR undoes itself.
	 */
	final byte[] decode(final byte[] outbuf) {
		final int seed = StringUtil.readInt(outbuf, 0);
		byte[] rawBytes = Arrays.copyOfRange(outbuf, 4, outbuf.length);
		int i = (seed >> 16) & 0xFFFF, ii = seed & 0xFFFF;
		i = i % tableA.length;
		ii = ii % tableB.length;
		for (int idx = 0; idx < rawBytes.length; ++idx) {
			rawBytes[idx] = (byte) (rawBytes[idx] ^ tableA[i] ^ tableB[ii]);
			++i;
			if (i == tableA.length) {
				i = 0;
			}
			++ii;
			if (ii == tableB.length) {
				ii = 0;
			}
		}
		return rawBytes;
	}

	public ByteKeyedList toSnapshot() {
		return new ByteKeyedList(this);
	}
}
