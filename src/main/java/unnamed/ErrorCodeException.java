/*
 * Fatal unchecked exception that adds an integer error code, fixed at construction and returned by
 * getErrorCode.
 */
package unnamed;

public class ErrorCodeException extends FatalException {
    private final int errorCode;

    public ErrorCodeException(int code, String detailMessage) {
        super(detailMessage);
        this.errorCode = code;
    }

    public int getErrorCode() {
        return (errorCode);
    }
}
