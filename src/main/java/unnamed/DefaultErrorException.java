/*
 * ErrorCodeException that always carries the fixed code 1285 with its message.
 */
package unnamed;

public class DefaultErrorException extends ErrorCodeException {
    public DefaultErrorException(String message) {
        super(1285, message);
    }
}
