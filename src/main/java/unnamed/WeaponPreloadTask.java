package unnamed;

final class WeaponPreloadTask extends MessageHandler2 {
    WeaponPreloadTask(String name) {
        super(name);
    }

    @Override
    public void onMessage(int arg1, int arg2, Object message) {
        // the two ints carry the high and low halves of the expected checksum
        long scrambled = arg2;
        // arg2 becomes the high 32 bits. arg1 is masked so its sign does not fill the high half.
        // For example, arg1 = -1 adds 0xffffffff, not -1L.
        long veriCrc = (scrambled << 32) | (arg1 & 0xffffffffl);
        // Any message that is not a String counts as a failed check.
        if (message instanceof String) {
            WeaponPreloader.verify(veriCrc, (String) message);
        } else {
            WeaponPreloader.reportTampering();
        }
    }
}
