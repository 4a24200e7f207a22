package unnamed;

import java.util.Random;

/** nextLong returns the hash of the bytes last given to nextBytes */
@SuppressWarnings("serial")
public class HashingRandom extends Random {
	private long lastHash = 0;

	@Override
	public void nextBytes(byte[] bytes) {
		lastHash = Checksum.hashBytes(bytes, 0, bytes.length);
	}

	@Override
	public long nextLong() {
		return lastHash;
	}
}
