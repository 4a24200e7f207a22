/*
 * Failure categories that CodedException stores in its reason field.
 */
package unnamed;

public enum ErrorCode {
    CLIENT_NOT_CONNECTED,
    SERVER_UNREACHABLE,
    SERVER_BAD_RESPONSE,
    SIG_VERIFY_FAILED,
}
