/*
 * FatalException subtype built from a message alone, adding no fields.
 */
package unnamed;

public class FatalStateException extends FatalException {

    public FatalStateException(String detailMessage) {
        super(detailMessage);
    }
}
