package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public final class Registry {
	private static final Logger log = new Logger(Registry.class);

	@SuppressWarnings("rawtypes")
	private static final HashMap<Long, Object> store = new HashMap<Long, Object>();

	/** Reader keys by the writer key of put or matches, see link. */
	private static final HashMap<Long, long[]> links = new HashMap<Long, long[]>();

	/** Random generator for seed algorithms. */
	public static Random seedRandom = new Random();

	private static long hashKey(long key) {
		seedRandom.setSeed(key);
		return seedRandom.nextLong();
	}

	/**
	 * Compares value with the entry stored under the hashed key, creating the
	 * entry as a clone of the template list when absent.
	 */
	public static synchronized boolean matches(long key, String value) {
		final long[] readerKeys = links.get(key);
		key = hashKey(key);

		Object storeValue = store.get(key);
		if (storeValue == null) {
			storeValue = ((ArrayList<?>) get(-1277925861560774431L)).clone();
			store.put(key, storeValue);
			putAll(readerKeys, storeValue);
		}

		return storeValue.equals(value);
	}

	@SuppressWarnings("unchecked")
	public static synchronized String takeFirst(long key) {
		ArrayList<String> store = (ArrayList<String>) Registry.store.get(key);
		return store == null ? null : store.remove(0);
	}

	public static synchronized void put(long key, Object value) {
		putAll(links.get(key), value);
		key = hashKey(key);
		store.put(key, value);
	}

	/** Stores under a key as its readers look it up, without hashing it again. */
	static synchronized void putKeyed(long hashedKey, Object value) {
		store.put(hashedKey, value);
	}

	/**
	 * The entry that put or matches stores under writerKey (hashed) is also stored, as the same
	 * object, under each of readerKeys, which its readers look up without hashing.
	 */
	static synchronized void link(long writerKey, long... readerKeys) {
		links.put(writerKey, readerKeys);
	}

	private static void putAll(long[] keys, Object value) {
		if (keys != null) {
			for (long key : keys) {
				store.put(key, value);
			}
		}
	}

	public static synchronized Object get(long key) {
		return Registry.store.get(key);
	}
}
