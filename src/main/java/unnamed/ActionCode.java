/*
 * Wraps a 16-bit action code and splits it into two bytes: the low byte is the main code and the
 * next byte up is the sub code.
 */
package unnamed;

public class ActionCode {
    private static final Logger log = new Logger(ActionCode.class);

    private int actionCode;

    public static ActionCode fromCode(int p_actionCode) {
        return new ActionCode(p_actionCode);
    }

    private ActionCode(int p_actionCode) {
        // only the lower 16 bits may be set
        log.assertTrue(0 == ((~0x0000FFFF) & p_actionCode), "invalid actionCode ", p_actionCode);
        actionCode = p_actionCode;
    }

    public int getMainCode() {
        // Example: code 0x0503 gives main code 3 here and sub code 5 below.
        return (actionCode >> 0) & 0xff;
    }

    public int getSubCode() {
        return (actionCode >> 8) & 0xff;
    }
}
