/*
 * Outcomes of a purchase check; each code is one above its ordinal, from 1 to 11.
 */
package unnamed;

public enum PurchaseStatus {
    WAITING_FOR_ACTIVITY_RESULT(1),
    VERIFIED_OK(2),
    NO_CONNECTION(3),
    NO_IAB_SUPPORT(4),
    ITEM_ALREADY_OWNED(5),
    GARVINEX_SERVER_DOWN(6),
    GARVINEX_VALIDATION_FAILED(7),
    GARVINEX_VERIFY_DATA_BAD(8),
    OPERATION_ALREADY_IN_PROGRESS(9),
    OAUTH_SECURITY_ERROR(10),
    UNKNOWN_ERROR(11);

    public final int code;

    PurchaseStatus(int p_code) { code = p_code; }

    /**
     * Matches on the ordinal, not the code, so fromOrdinal(1) is VERIFIED_OK. A value with no
     * match logs an error and gives UNKNOWN_ERROR.
     */
    public static PurchaseStatus fromOrdinal(int p_ordinal) {
        for ( PurchaseStatus item : values() ) {
            if ( item.ordinal() == p_ordinal ) {
                return item;
            }
        }
        PurchaseVerifier.log.error("findByOrdinal no match ", p_ordinal);
        return UNKNOWN_ERROR;
    }


    @Override
    public String toString() {
        // Prints the code rather than the name, so NO_IAB_SUPPORT prints 4.
        return Integer.toString(code);
    }
}
