/*
 * Static holder for warmUp, which returns at once, and a class logger.
 */
package unnamed;

public class WarmUpHelper {
    private static final Logger log = new Logger(WarmUpHelper.class);

    public static void warmUp() {
        // currently does nothing
    }
}
