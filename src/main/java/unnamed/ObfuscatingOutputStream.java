/*
 * Writes a file whose content bytes are XOR-ed with three tables, after an 8-byte header that
 * holds the mask seed unchanged. The constructor takes a fresh seed from SecureRandomSource,
 * writes it least significant byte first, and fills a 1801-byte mask from it. After that, the byte
 * at position count is combined with KeyTable.getTable(), the KeyTable's own table and the mask,
 * each indexed by count modulo its length. The matching input stream reverses this from the header
 * and the same KeyTable.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public final class ObfuscatingOutputStream extends FileOutputStream {
	private KeyTable keyTable;
	private int count = 0;
	private byte[] mask;
	private boolean headerMode = false;

	public ObfuscatingOutputStream(final File file, final KeyTable keyTable) throws FileNotFoundException {
		super(file);
		this.keyTable = keyTable;

		// Each file gets its own header seed.
		final long newXs64 = SecureRandomSource.nextLong();

		// headerMode makes write pass bytes through untouched. It is needed because mask is still
		// null while the header is written, and the header must stay readable so the mask can be
		// rebuilt.
		headerMode = true;
		for (int i = 0; i < 8; ++i) {
			final int byt = (int) ((newXs64 >> (8 * i)) & 0xFF);
			try {
				write(byt);
			} catch (IOException ex) {
				throw new FileNotFoundException("Header error "+file.getAbsolutePath()+" "+ex);
			}
		}
		headerMode = false;

		mask = new byte[1801];
		fillRandom(mask, newXs64);
	}

	private static void fillRandom(final byte[] table, final long seedValue) {
		final Random xs64 = new Random(seedValue);
		xs64.nextBytes(table);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		if (headerMode) {
			super.write(b, off, len);
		} else {
			final byte[] encoded = new byte[len];

			final byte[] table1 = KeyTable.getTable();
			final byte[] fixedTable = keyTable.table;
			final int table1Size = table1.length, fixedTableSize = fixedTable.length;
			for (int i = 0; i < len; ++i) {
				final byte k1 = table1[count % table1Size];
				final byte k2 = fixedTable[count % fixedTableSize];
				final byte k3 = mask[count % mask.length];
				++count;
				encoded[i] = (byte) ((b[i + off] ^ k1 ^ k2 ^ k3) & 0xFF);
			}
			super.write(encoded, 0, len);
		}
	}

	@Override
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	@Override
	public void write(int b) throws IOException {
		if (headerMode) {
			super.write(b);
		} else {
			final byte[] table1 = KeyTable.getTable();
			final byte[] fixedTable = keyTable.table;
			final int table1Size = table1.length, fixedTableSize = fixedTable.length;
			final byte k1 = table1[count % table1Size];
			final byte k2 = fixedTable[count % fixedTableSize];
			final byte k3 = mask[count % mask.length];
			++count;
			super.write(b ^ k1 ^ k2 ^ k3);
		}
	}
}
