/*
 * Checked exception holding a message and an optional cause, both handed straight to Exception.
 */
package unnamed;

public class ChainedException extends Exception {
    public ChainedException(String message, Throwable cause) {
        super(message, cause);
    }

    public ChainedException(String message) {
        super(message);
    }
}
