/*
 * Supplies two byte tables to the stream classes. One is shared, fetched once from the Registry
 * and then cached. The other is a 2029-byte table per instance, filled from a seeded Random, so
 * equal seeds give equal tables.
 */
package unnamed;

import java.util.Random;

public final class KeyTable {
	private static byte[] tableCache = null;

	public static byte[] getTable() {
		if (tableCache == null) {
			final byte[] seed = (byte[]) Registry.get(-2384413510898448864L);
			tableCache = seed;
		}
		return tableCache;
	}

	private static void fillRandom(byte[] table, final long seedValue) {
		final Random randy = new Random(seedValue);
		randy.nextBytes(table);
	}


	public byte[] table = new byte[2029];

	public KeyTable(long xs64Seed) {
		fillRandom(table, xs64Seed);
	}
}
