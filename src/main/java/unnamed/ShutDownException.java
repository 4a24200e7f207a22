package unnamed;

/**
 * Always passed to the previous handler by CrashHandler.
 */
public class ShutDownException extends RuntimeException {

    public ShutDownException(String message) {
        super(message);
    }
}
