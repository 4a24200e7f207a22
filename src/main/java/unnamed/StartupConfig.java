/*
 * On its first call, fills four Registry entries from AppConstants lookups. Each looked-up value
 * is accepted only if its trailing 16 hex characters match a hash of the value plus the current
 * user's public id; otherwise the entry gets the current uptime in 16-digit hex. Later calls
 * return at once.
 */
package unnamed;

import android.os.SystemClock;

public class StartupConfig {
    private static final Logger log = new Logger(StartupConfig.class);

    private static boolean initialized = false;
    public static void initialize() {
        if (initialized) return;
        loadAndStore(223034, -8213705051773688147L);
        loadAndStore(925434, 4032743065646241497L);
        loadAndStore(169397, 6908360451314033142L);
        loadAndStore(679477, -4760112340657806153L);
        initialized = true;
    }
    private static void loadAndStore(int key, long registryKey) {
        String alt = StringUtil.formatHex16(SystemClock.uptimeMillis());
        String val;
        try {
            String pval = AppConstants.lookup(key);
            int androidLen = pval.length();
            // A value of 16 characters or fewer has no room for both content and checksum, so it
            // is replaced.
            if (androidLen > 16) {
                // the last 16 characters hold a checksum of the value
                String tchk = pval.substring(androidLen - 16);
                val = pval.substring(0, androidLen - 16);
                String demiPublicId = String.valueOf(MessageFilter.getCurrentUser().getPublicId());
                long chk = Checksum.hashStringToLong(val + demiPublicId);
                if (chk != StringUtil.parseHex16Long(tchk)) {
                    val = alt;
                }
            } else {
                val = alt;
            }
        } catch (Exception ignore) {
            val = alt;
        }
        Registry.put(registryKey, val);
    }
}
