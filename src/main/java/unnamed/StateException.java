package unnamed;

/**
 * Runtime exception for bad state.
 */
public class StateException extends BaseRuntimeException {

    public StateException(String detailMessage) {
        super(detailMessage);
    }
}
