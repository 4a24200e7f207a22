/*
 * Registers a WeaponPreloadTask sender in the Registry; verify recomputes a checksum from a
 * registry value, the stored id, the digest and app info. It marks the version tracker ready on a
 * match and sets it to 2 otherwise.
 */
package unnamed;

public class WeaponPreloader {
    private static final Logger log = new Logger(WeaponPreloader.class);

    public static void preload() {
        MessageHandler2 gen = new WeaponPreloadTask("weapon preload");
        Registry.put(-757116643295863346L, gen.newSender());
    }

    static void verify(long veriCrc, String itemTypesDigest) {
        // compare the expected checksum against one computed from local values
        long ichksm = Checksum.hashStringToLong(Registry.get(7332816429021928817L) + StringUtil.getStoredId()
                + itemTypesDigest + AppConstants.appInfo.getValue());
        // Any difference in one of the four concatenated inputs changes ichksm and leads to the
        // set-2 path.
        if (ichksm != veriCrc)
            reportTampering();
        else
            VersionTrackerHolder.getVersionTracker(GameItem.getTertiaryInstance()).markReady();
    }

    static void reportTampering() {
        VersionTrackerHolder.getVersionTracker(GameItem.getTertiaryInstance()).markSet(2);
    }

}
