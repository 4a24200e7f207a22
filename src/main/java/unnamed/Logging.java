/*
 * Holds one package-visible logger tagged with this class.
 */
package unnamed;

public class Logging {
    static final Logger log = new Logger(Logging.class);

}
