/*
 * Undoes the XOR that the matching FileOutputStream subclass applied when it wrote a file. The
 * constructor reads the file's 8-byte seed header and fills a 1801-byte mask from it. Every later
 * byte is XOR-ed with KeyTable.getTable(), the KeyTable's own table and the mask, each walked by
 * its own index that wraps at that table's length. The original bytes come back only if the
 * KeyTable was built from the writer's seed, since all three indices start at zero right after the
 * header.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public final class DeobfuscatingInputStream extends InputStream {
	private final InputStream source;
	private final byte[] keyTable;

	private final byte[] mask;
	private int tableIndex = 0;
	private int maskIndex = 0;
	private int keyIndex = 0;

	/**
	 * Builds the seed from the first 8 bytes, least significant byte first, the order the writer
	 * emits them. An IOException here becomes a FatalException, while an end-of-stream -1 is OR-ed
	 * in unchanged.
	 */
	public DeobfuscatingInputStream(final InputStream source, final KeyTable keyTable) {
		this.source = source;
		this.keyTable = keyTable.table;

		long newXs64 = 0;
		for (int i = 0; i < 8; ++i) {
			try {
				final long byt = source.read();
				newXs64 |= ((long) byt << (8 * i));
			} catch (IOException ex) {
				throw new FatalException("Header", ex);
			}
		}
		mask = new byte[1801];
		fillRandom(mask, newXs64);
	}

	private static void fillRandom(final byte[] table, final long seedValue) {
		final Random xs64 = new Random(seedValue);
		xs64.nextBytes(table);
	}

	@Override
	public void close() throws IOException {
		source.close();
	}

	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		final int read = source.read(b, off, len);
		if (read != -1) {
			final byte[] table1 = KeyTable.getTable();
			if (table1 == null) {Log.wtf("garvinex", "table1 is null?!?");}
			final int table1Size = table1.length, fixedTableSize = keyTable.length, maskSize = mask.length;

			int localTableIndex = tableIndex, localMaskIndex = maskIndex, localKeyIndex = keyIndex, k1, k2, k3;
			for (int i = 0; i < read; ++i) {
				k1 = table1[localTableIndex++];
				if (localTableIndex == table1Size) {localTableIndex = 0;}
				k2 = keyTable[localKeyIndex++];
				if (localKeyIndex == fixedTableSize) {localKeyIndex = 0;}
				k3 = mask[localMaskIndex++];
				if (localMaskIndex == maskSize) {localMaskIndex = 0;}
				b[i + off] = (byte) (k3 ^ (k1 ^ (b[i + off] ^ k2)));
			}
			tableIndex = localTableIndex;
			keyIndex = localKeyIndex;
			maskIndex = localMaskIndex;
		}

		return read;
	}

	/**
	 * Single-byte form of the same step. The indices advance before the read, so they move by one
	 * even when end of stream is returned.
	 */
	@Override
	public int read() throws IOException {
		final byte[] table1 = KeyTable.getTable();
		final int table1Size = table1.length, fixedTableSize = keyTable.length;

		final int read;
		int k1 = table1[tableIndex++];
		if (tableIndex == table1Size) {
			tableIndex = 0;
		}
		int k2 = keyTable[keyIndex++];
		if (keyIndex == fixedTableSize) {
			keyIndex = 0;
		}
		int k3 = mask[maskIndex++];
		if (maskIndex == mask.length) {
			maskIndex = 0;
		}
		read = source.read();
		if (read != -1) {
			return (read ^ k1 ^ k2 ^ k3) & 0xFF;
		} else {
			return read;
		}
	}
}
