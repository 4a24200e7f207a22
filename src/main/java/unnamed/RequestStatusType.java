/*
 * Status kinds that can be requested, each with the one-byte code sent on the wire; fromCode
 * returns null for an unknown code.
 */
package unnamed;

public enum RequestStatusType {
    NPC((byte) 1);

    public final byte code;

    RequestStatusType(byte code) {
        this.code = code;
    }

    public static RequestStatusType fromCode(byte c) {
        for(RequestStatusType t : RequestStatusType.values()) {
            if(t.code == c) {
                return t;
            }
        }

        return null;
    }
}
