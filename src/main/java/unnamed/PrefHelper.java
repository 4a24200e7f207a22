/*
 * Typed preference access over SecureStore: each value is saved as its string form under the given
 * key and parsed back on read. The caller's default comes back when the stored text does not
 * parse. The public get and set methods forward to the package-level read and write methods, which
 * PrefKey also calls.
 */
package unnamed;

import com.garvinex.swords.SwApplication;

import java.util.regex.Pattern;

public class PrefHelper {
    /**
     * Package-visible; SecureStore logs its errors through it.
     */
    static final Logger log = new Logger(PrefHelper.class);

    /** k99, k45 */
    private static final Pattern keyPattern = Pattern.compile("^k\\d+$");


    /**
     * Public forwards that take raw key strings, whereas PrefKey builds keys as "k" plus its
     * number.
     */
    public static boolean getBoolean(String key, boolean isDefaultValue) {
        return PrefHelper.readBoolean(key, isDefaultValue);
    }

    public static int getInt(String key, int isDefaultValue) {
        return PrefHelper.readInt(key, isDefaultValue);
    }

    public static long getLong(String key, long isDefaultValue) {
        return PrefHelper.readLong(key, isDefaultValue);
    }

    public static void setBoolean(String key, boolean value) {
        PrefHelper.writeBoolean(key, value);
    }

    public static void setInt(String key, int value) {
        PrefHelper.writeInt(key, value);
    }

    public static void setLong(String key, long value) {
        PrefHelper.writeLong(key, value);
    }



    // Convenience method for reading values from the preferences object
    // If the preference is missing or unreadable, the default value is returned.
    static boolean readBoolean(String key, boolean defaultValue) {
        boolean value = defaultValue;
        // In edit mode the store is not touched and the default is returned; readBoolean is the
        // only reader that checks this.
        if (!SwApplication.isInEditMode()) {
            try {
                // Boolean.parseBoolean does not throw and yields false for any text other than
                // "true" in any case, so unparseable stored text reads as false rather than as the
                // default.
                value = Boolean.parseBoolean(SecureStore.getString(key, Boolean.toString(defaultValue)));
            } catch (Exception ignore) {
            }
        }
        return value;
    }

    static int readInt(String key, int defaultValue) {
        int value = defaultValue;
        // The default is passed down in string form and parsed like stored text, so a missing key
        // comes back as the default and a parse failure also falls back to it.
        try {
            String sval = SecureStore.getString(key, Integer.toString(defaultValue));
            value = Integer.parseInt(sval);
        } catch (Exception ignore) {
        }
        return value;
    }

    static long readLong(String key, long defaultValue) {
        long value = defaultValue;
        try {
            String sval = SecureStore.getString(key, Long.toString(defaultValue));
            value = Long.parseLong(sval);
        } catch (Exception ignore) {
        }
        return value;
    }

    static float readFloat(String key, float defaultValue) {
        float value = defaultValue;
        try {
            String sval = SecureStore.getString(key, Float.toString(defaultValue));
            value = Float.parseFloat(sval);
        } catch (Exception ignore) {
        }
        return value;
    }

    static String readString(String key, String defaultValue) {
        return SecureStore.getString(key, defaultValue);
    }

    // Convenience method for storing values in preferences object
    static void writeBoolean(String key, boolean value) {
        SecureStore.putString(key, Boolean.toString(value));
    }

    static void writeInt(String key, int value) {
        SecureStore.putString(key, Integer.toString(value));
    }

    static void writeLong(String key, long value) {
        SecureStore.putString(key, Long.toString(value));
    }

    static void writeFloat(String key, float value) {
        SecureStore.putString(key, Float.toString(value));
    }

    static void writeString(String key, String value) {
        SecureStore.putString(key, value);
    }
}
