package unnamed;

public class WeaponPreloader {
    private static final Logger log = new Logger(WeaponPreloader.class);

    public static void preload() {
        MessageHandler2 gen = new WeaponPreloadTask("weapon preload");
        Registry.register(-757116643295863346L, gen.getCallback());
    }

    /**
     * Confirms the version tracker only if the checksum computed from local values equals veriCrc.
     * Any mismatch rejects it.
     */
    static void verify(long veriCrc, String itemTypesDigest) {
        // compare the expected checksum against one computed from local values
        long ichksm = Checksum.compute(Registry.lookup(7332816429021928817L) + StringUtil.token()
                + itemTypesDigest + AppConstants.appInfo.asString());
        if (ichksm != veriCrc)
            reportTampering();
        else
            VersionTrackerHolder.getVersionTracker(GameItem.getTertiaryInstance()).confirm();
    }

    static void reportTampering() {
        VersionTrackerHolder.getVersionTracker(GameItem.getTertiaryInstance()).reject(2);
    }

}
