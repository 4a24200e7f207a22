/*
 * Checked exception that keeps an ErrorCode in the public reason field alongside its message.
 */
package unnamed;

public class CodedException extends Exception {

    public final ErrorCode reason;

    public CodedException(ErrorCode rective, String message) {
        super(message);
        this.reason = rective;
    }
}
