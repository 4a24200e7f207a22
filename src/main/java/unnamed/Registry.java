package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public final class Registry {
	private static final Logger log = new Logger(Registry.class);

	@SuppressWarnings("rawtypes")
	private static final HashMap<Long, Object> store = new HashMap<Long, Object>();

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
		key = hashKey(key);

		Object storeValue = store.get(key);
		if (storeValue == null) {
			storeValue = ((ArrayList<?>) get(-1277925861560774431L)).clone();
			store.put(key, storeValue);
		}

		return storeValue.equals(value);
	}

	@SuppressWarnings("unchecked")
	public static synchronized String takeFirst(long key) {
		ArrayList<String> store = (ArrayList<String>) Registry.store.get(key);
		return store == null ? null : store.remove(0);
	}

	public static synchronized void put(long key, Object value) {
		key = hashKey(key);
		store.put(key, value);
	}

	public static synchronized Object get(long key) {
		return Registry.store.get(key);
	}
}
