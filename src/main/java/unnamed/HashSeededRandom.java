/*
 * setSeed hashes the seed and queues the result, so the next nextLong returns that hash once and
 * later calls come from the seeded generator. A hash of zero counts as nothing queued.
 */
package unnamed;

import java.util.Random;

public class HashSeededRandom extends Random {
	private static final Logger log = new Logger(HashSeededRandom.class);

	/** hashed seed returned by the next nextLong call */
	private long pendingSeed = 0;

	public HashSeededRandom() {
	}

	@Override
	public long nextLong() {
		long result = pendingSeed != 0 ? pendingSeed : super.nextLong();
		pendingSeed = 0;
		return result;
	}

	@Override
	public synchronized void setSeed(long seed) {
		pendingSeed = Checksum.hashLong(seed);
		super.setSeed(seed);
	}
}
