/*
 * Maps the numeric statuses 1 to 4 onto named constants; fromValue finds a constant by its number.
 */
package unnamed;

public enum CodeStatus {

    UNKNOWN(1),

    EXPIRED(2),

    ALREADY_USED(3),

    WRONG_DCODE(4);

    public final int value;

    private CodeStatus(int value) {
        this.value = value;
    }

    /**
     * Linear search over all constants; any value outside 1..4, such as 0, yields null rather than
     * an exception.
     */
    public static CodeStatus fromValue(int value) {
        for (CodeStatus s : CodeStatus.values()) {
            if (s.value == value) {
                return s;
            }
        }
        return null;
    }
}
