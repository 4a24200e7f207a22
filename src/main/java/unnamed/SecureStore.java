/*
 * Stores string settings in the database's preference table, under hashed keys and with
 * XOR-masked, Base64-encoded values. getString and putString hash the plain key and mask or unmask
 * the value with a 1251-byte pad generated from a fixed seed plus Checksum.getPrefix. The start
 * point in the pad comes from the hashed key's hashCode and a random seed byte stored in front of
 * the data. Raw records are cached per hashed key for the whole process.
 */
package unnamed;

import android.util.Base64;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Obfuscated key-value store.
 *
 */
class SecureStore {
    private static SecureStore instance = null;
    /**
     * Holds the stored Base64 text per hashed key; filled on first read and on every write, and
     * never cleared.
     */
    private static Map<String, String> cache = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Returns the singleton instance of the SecureStore.
     */
    private synchronized static SecureStore getInstance() {
        if (instance == null) {
            instance = new SecureStore();
        }
        return instance;
    }

    static String hashKey(String key) {
        String publicIdDivider = Checksum.getPrefix();
        String reqKey = key + publicIdDivider;
        // Depends on Checksum.getPrefix, so a different prefix yields different row keys and
        // earlier rows are no longer found.
        String storeKey = "k" + Long.toHexString(Checksum.hashStringToLong(reqKey));
        return storeKey;
    }

    private static String readRecord(String key) {
        // A cached null is returned as is, so the table is read at most once per key.
        if (cache.containsKey(key)) {
            return cache.get(key);
        } else {
            Database db = new Database();
            KeyValueRow record = db.getPrefTable().findRow(key);
            cache.put(key, record.value);
            return record.value;
        }
    }

    private static void writeRecord(String key, String value) {
        Database db = new Database();
        db.beginTransaction();
        try {
            db.getPrefTable().put(key, value);
            db.setTransactionSuccessful();
            // Updated only after the put succeeds, so a failing write leaves the cache as it was.
            cache.put(key, value);
        } finally {
            db.endTransaction();
        }
    }

    static String getString(String key, String isDefaultValue) {
        SecureStore store = SecureStore.getInstance();
        if (store != null) {
            key = SecureStore.hashKey(key);
            String encryptedValue = SecureStore.readRecord(key);
            if (encryptedValue != null) {
                try {
                    // The pad offset uses the hashed key's hashCode, so reading needs the same
                    // plain key and prefix that putString used.
                    return store.decrypt(encryptedValue, key.hashCode());
                } catch (Exception ignore) {
                }
            }
        } else {
            PrefHelper.log.error("pa02");
        }
        return isDefaultValue;
    }

    static void putString(String key, String value) {
        SecureStore store = SecureStore.getInstance();
        if (store != null) {
            key = SecureStore.hashKey(key);
            // A null value is stored as a null record, which getString then answers with the
            // default.
            SecureStore.writeRecord(key, value == null? null : store.encrypt(value, key.hashCode()));
        } else {
            PrefHelper.log.error("pa03");
        }
    }

    private final byte[] xorKey;

    /**
     * The Random seed is the same on every run, so the pad is reproducible and values written in
     * one process unmask in the next as long as getPrefix returns the same text.
     */
    private SecureStore() {
        String publicIdDivider = Checksum.getPrefix();
        String seed = "QvtPUwXsrg" + publicIdDivider;
        long key = Checksum.hashStringToLong(seed);
        Random r = new Random(key);
        xorKey = new byte[1251];
        r.nextBytes(xorKey);
    }

    private String encrypt(String value, int k) {
        // A random byte from -128 to 127, so the same value masks differently on each write.
        byte seed = (byte) (SecureRandomSource.nextInt(256) - 128);
        return encrypt(value, k, seed);
    }

    private String encrypt(String value, int k, byte seed) {
        // E.g. k = 1000 and seed = -28 give offset 972, so payload byte i is XORed with pad byte
        // (i + 972) mod 1251.
        int keyOffset = Math.abs(k + (int) seed);
        byte[] payload = StringUtil.toUtf8Bytes(value);
        for (int i = 0; i < payload.length; i++) {
            byte xor = (byte) (payload[i] ^ xorKey[(i + keyOffset) %xorKey.length]);
            payload[i] = (byte) (xor & 0xff);
        }
        //insert seed value in first byte
        byte[] savedData = new byte[payload.length + 1];
        System.arraycopy(payload, 0, savedData, 1, payload.length);
        // The seed is stored unmasked in the first byte so decrypt can rebuild the offset.
        savedData[0] = seed;
        String containerEncoded = Base64.encodeToString(savedData, Base64.NO_WRAP);
        return containerEncoded;
    }

    private String decrypt(String payload, int k) {
        try {
            byte[] received = Base64.decode(payload, Base64.NO_WRAP);
            //extract seed value from first byte
            int seed = received[0];
            int keyOffset = Math.abs(k + seed);
            byte[] unDecodedPayload = new byte[received.length - 1];
            System.arraycopy(received, 1, unDecodedPayload, 0, unDecodedPayload.length);

            // XOR is its own inverse, so walking the pad from the same offset restores the
            // original bytes.
            for (int i = 0; i < unDecodedPayload.length; i++) {
                byte xor = (byte) (unDecodedPayload[i] ^ xorKey[(i + keyOffset) %xorKey.length]);
                unDecodedPayload[i] = (byte) (xor & 0xff);
            }
            return new String(unDecodedPayload, "UTF-8");
        } catch (Exception e) {
            // Any decode failure is logged and yields null.
            PrefHelper.log.error("wtf?", e);
            return null;
        }
    }
}
