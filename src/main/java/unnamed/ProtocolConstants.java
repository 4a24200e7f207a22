/*
 * Holds a class logger and a slot count computed from the numbers of Aspect and ArmorPiece values.
 */
package unnamed;

public class ProtocolConstants extends Logging {
    private static final Logger log = new Logger(ProtocolConstants.class);

    private static final int slotCount = Aspect.values().length + 1 + 60 + (ArmorPiece.values().length + 1);
}
