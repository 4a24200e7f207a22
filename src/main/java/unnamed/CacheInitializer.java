/*
 * Handles one message whose payload is cast to a HashMap. It runs a fixed chain of lookups whose
 * keys are Object arrays, each tagged with a leading integer, and passes the derived values to
 * storeValue under fixed long keys. The static flags make the work run at most once per process;
 * loaded records whether the whole chain completed. If any step throws, random or fixed
 * replacement values are passed under the same keys instead. Every result depends on how the
 * payload map's get handles these array keys.
 */
package unnamed;

import com.garvinex.swords.SwApplication;

import java.util.HashMap;
import java.util.Random;

public class CacheInitializer extends MessageHandler2 {
    private static final Logger log;

    private static boolean initialized;
    private static boolean loaded;
    private static int seedShift;

    static {
        log = new Logger(CacheInitializer.class);
        seedShift = 6;
        initialized = false;
        loaded = false;
    }

    /**
     * Each helper builds an Object array whose first element is a tag from 1 to 6 giving the key's
     * shape, followed by the arguments, and returns map.get of that array.
     */
    private static Object lookupObject(HashMap map, Object key, int i) {
        Object[] objArray = new Object[3];
        objArray[0] = Integer.valueOf(1);
        objArray[1] = key;
        objArray[2] = Integer.valueOf(i);
        return map.get(objArray);
    }

    private static Object lookupObjectPair(
            HashMap hashMap, Object object, int i, int end) {
        Object[] key = new Object[4];
        key[0] = Integer.valueOf(2);
        key[1] = object;
        key[2] = Integer.valueOf(i);
        key[3] = Integer.valueOf(end);
        return hashMap.get(key);
    }

    private static Object lookupObjectTriple(
            HashMap hashMap, Object object, int i, int j, int end) {
        Object[] array = new Object[5];
        array[0] = Integer.valueOf(3);
        array[1] = object;
        array[2] = Integer.valueOf(i);
        array[3] = Integer.valueOf(j);
        array[4] = Integer.valueOf(end);
        return hashMap.get(array);
    }

    private static Object lookupStringKey(
            HashMap hashMap, int i, String str) {
        Object[] key = new Object[3];
        key[0] = Integer.valueOf(4);
        key[1] = Integer.valueOf(i);
        key[2] = str;
        return hashMap.get(key);
    }

    private static Object lookupValue(HashMap map, Object key, int i) {
        Object[] objArray = new Object[3];
        objArray[0] = Integer.valueOf(5);
        objArray[1] = key;
        objArray[2] = Integer.valueOf(i);
        return map.get(objArray);
    }

    /**
     * Tag 6 carries the long key and the value; the result of get is discarded.
     */
    private static void storeValue(HashMap map, long key, Object value) {
        Object[] objArray = new Object[3];
        objArray[0] = Integer.valueOf(6);
        objArray[1] = Long.valueOf(key);
        objArray[2] = value;
        map.get(objArray);
    }

    public CacheInitializer(String name) {
        super(name);
    }

    @Override
    public void onMessage(int what, int arg1, Object payload) {
        initCache(payload);
        // Logs whether the lookup chain completed.
        log.d("hM ", Boolean.valueOf(CacheInitializer.loaded));
    }

    private static synchronized void initCache(Object objMap) {
        HashMap hashMap;
        // Only the first call does anything; synchronized keeps concurrent calls from running it
        // twice.
        if(CacheInitializer.initialized) {
            return;
        }

        // Set before the cast, so a payload that is not a HashMap still blocks every later
        // attempt.
        CacheInitializer.initialized = true;
        Random random = new Random();
        try {
            hashMap = (HashMap)objMap;
        }
        catch(Exception e) {
            // Returns with nothing stored and loaded left false.
            return;
        }

        try {
            Object contextRecord = CacheInitializer.lookupObject(hashMap,
                    SwApplication.getContext(), 796505285);
            Object firstRecord = CacheInitializer.lookupObjectTriple(hashMap,
                    contextRecord, 796124745, 795941086, 0);
            // The divisor is (value & 2) - (seedShift - 4), which with seedShift 6 is (value & 2)
            // - 2. When bit 1 of the value is set, the divisor is zero, and the
            // ArithmeticException sends control to the catch block.
            CacheInitializer.storeValue(hashMap, 2878968609130830685L,
                    Boolean.valueOf((796615848 / ((((Integer)CacheInitializer.lookupValue(hashMap,
                            firstRecord, 796099800)).intValue() & 2)
                            - (CacheInitializer.seedShift - 4)) & 0xffff) == 0));
            // The last index is 1 << 6 = 64.
            Object secondRecord = CacheInitializer.lookupObjectTriple(hashMap,
                    contextRecord, 796444012, 795941086,
                    (1 << CacheInitializer.seedShift));
            // Takes the first element of an array-valued lookup, looks up a string from it, hashes
            // the string with Checksum.hashStringToLong, and formats the hash with
            // StringUtil.formatHex16.
            CacheInitializer.storeValue(hashMap, 3672113195279336382L,
                    StringUtil.formatHex16(Checksum.hashStringToLong((String)CacheInitializer.lookupObject(hashMap,
                            ((Object[])CacheInitializer.lookupValue(hashMap,
                                    secondRecord, 796665413))[0], 796106757))));
            String recordName = (String)CacheInitializer.lookupValue(hashMap,
                    firstRecord, 796681185);
            CacheInitializer.storeValue(hashMap, 7982089677992221606L,
                    recordName);
            CacheInitializer.storeValue(hashMap, -1294125924534392313L,
                    Integer.valueOf(((Integer)CacheInitializer.lookupValue(hashMap,
                            secondRecord, 796850856)).intValue()));
            // The name read above is used as the key for the next record.
            Object namedRecord = CacheInitializer.lookupStringKey(hashMap,
                    796752584, recordName);
            Object detailRecord = CacheInitializer.lookupObjectPair(hashMap,
                    namedRecord, 796358817, 796125266);
            ((Long)CacheInitializer.lookupObject(hashMap, detailRecord,
                    796749688)).longValue();
            CacheInitializer.lookupObject(hashMap, namedRecord, 796070334);
            CacheInitializer.storeValue(hashMap, -2976571621165264369L,
                    Integer.valueOf(Integer.MAX_VALUE));
            // Formats the low 32 bits of a looked-up long as eight hex digits, appends ".jpg",
            // hashes and formats the result, then passes the same string under two keys.
            String assetsFile = StringUtil.formatHex16(Checksum.hashStringToLong(
                    StringUtil.format("%08x", (int)((Long)CacheInitializer.lookupObject(hashMap,
                            detailRecord, 796462101)).longValue())
                    + ".jpg"));
            CacheInitializer.storeValue(hashMap, -6090848954303989722L,
                    assetsFile);
            CacheInitializer.storeValue(hashMap, -954386865055865842L,
                    assetsFile);
            // Reached only if every step above succeeded.
            CacheInitializer.loaded = true;
        }
        catch(Exception e) {
            // Replacement values go under the same keys as the success path, including ones
            // already passed before the failure, and the first boolean key receives true.
            CacheInitializer.storeValue(hashMap, 3672113195279336382L,
                    StringUtil.formatHex16(random.nextLong()));
            CacheInitializer.storeValue(hashMap, -1294125924534392313L, 0x4C);
            CacheInitializer.storeValue(hashMap, -2976571621165264369L,
                    -(random.nextInt() & 15));
            CacheInitializer.storeValue(hashMap, -6090848954303989722L,
                    StringUtil.formatHex16(random.nextLong()));
            CacheInitializer.storeValue(hashMap, -954386865055865842L,
                    StringUtil.formatHex16(random.nextLong()));
            CacheInitializer.storeValue(hashMap, 2878968609130830685L,
                    Boolean.valueOf(true));
        }
    }
}
