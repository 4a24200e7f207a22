/*
 * Checked exception under ChainedException, built from a message and, optionally, a cause, both
 * passed straight up.
 */
package unnamed;

public class ChainedCheckedException extends ChainedException {
    public ChainedCheckedException(String message, Throwable cause) {
        super(message, cause);
    }

    public ChainedCheckedException(String message) {
        super(message);
    }
}
