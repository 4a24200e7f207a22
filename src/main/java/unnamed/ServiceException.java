/*
 * Wraps a failure in a checked exception that carries an ErrorCause along with the usual message
 * and optional underlying throwable, and toString puts the cause's code and HTTP status first.
 */
package unnamed;

import java.util.regex.Pattern;

/**
 * An error that occurred.
 */
public class ServiceException extends Exception {
    public final ErrorCause cause;

    /** Patterns for messages starting with "Vxxx" or "Dxxx yyy". */
    public static final Pattern versionPattern = Pattern.compile("^V(\\d{3,})\\s?(.*)");
    public static final Pattern dataPattern = Pattern.compile("^D(\\d+) (\\d+)\\s?(.*)");


    public ServiceException(final ErrorCause cause, final String message, final Throwable t) {
        super(message, t);
        this.cause = cause;
    }

    public ServiceException(final ErrorCause cause, final String message) {
        super(message);
        this.cause = cause;
    }


    @Override
    public String toString() {
        final String msg = this.getMessage();
        final String code = this.cause.toString();
        // Without a message only the cause text appears, e.g. "Cause 8 (500)"; with one it becomes
        // e.g. "Cause 8 (500) timeout".
        final String s = msg != null ? (code + " " + msg) : code;
        return s;
    }
}
