/*
 * Holds a class logger, a static initialized flag and an init entry point that synchronizes on the
 * class.
 */
package unnamed;

public class HintSetup {
    private static final Logger log = new Logger(HintSetup.class);

    private static boolean initialized = false;

    synchronized public static void init() { }
}
