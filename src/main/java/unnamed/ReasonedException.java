/*
 * Unchecked exception pairing a message with a JoinRejectReason, which defaults to UNSPECIFIED.
 */
package unnamed;

public class ReasonedException extends BaseRuntimeException {

    public final JoinRejectReason reason;

    public ReasonedException(String message) {
        super(message);
        this.reason = JoinRejectReason.UNSPECIFIED;
    }

    public ReasonedException(JoinRejectReason reason, String message) {
        super(message);
        this.reason = reason;
    }

    /**
     * Reason first, then the message when present, e.g. "DUP_USER name taken"; a null message
     * gives just "DUP_USER".
     */
    @Override
    public String toString() {
        String m = getMessage();
        return (m != null ? reason.toString() + " " + m : reason.toString());
    }
}
