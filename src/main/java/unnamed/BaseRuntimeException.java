/*
 * Unchecked exception carrying only a message; StateException and ReasonedException extend it.
 */
package unnamed;

public class BaseRuntimeException extends RuntimeException {

    public BaseRuntimeException(String detailMessage) {
        super(detailMessage);
    }

}
