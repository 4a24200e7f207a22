package unnamed;

/**
 * An identifier for problems with API calls.
 * <p>
 * Includes both server-side and client side issues
 */
public enum ErrorCause {
    /** Auth token cannot be parsed */
    AUTH_BAD_FORMAT(1, 403),

    /** Auth verification failed. */
    AUTH_INVALID(2, 403),

    AUTH_BAD_AUDIENCE(3, 403),

    AUTH_BAD_CLIENT_ID(4, 403),

    AUTH_SECURITY_EXCEPTION(5, 403),

    AUTH_USER_NOT_AUTHORIZED(6, 403),

    SERVER_AUTH_UNAVAILABLE(7, 503),

    SERVER_INTERNAL_ERROR(8, 500),

    SERVER_REQUEST_RETRY(9, 503),

    SERVER_BAD_REQUEST(10, 400),

    /** Game may be offline for maintenance. */
    SERVER_MAINTENANCE(11, 503),

    SERVER_CLIENT_TOO_OLD(12, 400),

    SERVER_USER_ACCOUNT_DISABLED(13, 403),

    /** Text rejected. */
    SERVER_STRING_REJECTED(14, 400),

    SERVER_SET_CLIENT_TAMPER(15, 400),

    /**
     * Codes from 100 up are client-side and carry no HTTP status.
     */
    CLIENT_NOT_CONNECTED(100, -1),

    CLIENT_HOST_REDIRECTED(101, -1),

    CLIENT_CANNOT_PARSE(102, -1),

    CLIENT_AUTH_FAILED(103, -1),

    SERVER_REQUEST_FAILED(105, -1),

    CLIENT_INTERNAL_ERROR(106, -1),

    CLIENT_TOO_MANY_RETRIES(107, -1),

    CLIENT_AUTH_UNAVAILABLE(108, -1),

    CLIENT_AUTO_RESOLVED(109, -1),

    CLIENT_AUTH_NO_ACCOUNTS(110, -1),

    CLIENT_AUTH_NO_ACCOUNT_SELECTED(111, -1),

    /** New api waiting for previous to complete. */
    CLIENT_API_BUSY(112, -1),

    /** No NTP time available. */
    CLIENT_NO_NTP(113, -1),

    ;

    /** Cause code. */
    public final int code;

    /** HTTP status for this cause, or -1 for client-side causes. */
    public final int httpStatus;

    ErrorCause(final int code, final int httpStatus) {
        this.code = code;
        this.httpStatus = httpStatus;
    }

    /**
     * Only format, verification and security failures count; audience, client-id and
     * not-authorized causes do not.
     */
    public boolean isAuthFailure() {
        return this == AUTH_BAD_FORMAT ||
               this == AUTH_INVALID ||
               this == AUTH_SECURITY_EXCEPTION;
    }

    /**
     * Returns null for an unknown code; codes are assumed unique, and the first match wins.
     */
    public static ErrorCause fromCode(final int code) {
        ErrorCause cause = null;
        for (final ErrorCause c : ErrorCause.values()) {
            if (c.code == code) {
                cause = c;
                break;
            }
        }

        return cause;
    }

    @Override
    public String toString() {
        return "Cause " + this.code + " (" + this.httpStatus + ")";
    }
}
