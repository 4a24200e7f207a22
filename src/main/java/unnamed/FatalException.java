/*
 * Unchecked exception for fatal errors; CrashHandler labels it "Fatal" in its log text.
 */
package unnamed;

public class FatalException extends RuntimeException {

    public FatalException(String message, Throwable cause) {
        super(message, cause);
    }

    public FatalException(String message) {
        super(message);
    }
}
