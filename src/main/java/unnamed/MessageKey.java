/*
 * Keys for room properties, each with a long name, a short wire name, a one-byte id and a required
 * flag. Two fixed, unmodifiable lists group the keys every room must carry and the boss-hp key.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum MessageKey {
    PROTOCOL("P", "P", 1, true),
    CATEGORY("category", "C", 2, true),
    QUEST_UUID("questUUID", "q", 3, true),

    SERVER_RAID("serverRaidJSON", "r", 4, true),
    BOSS_HP("latestBossHp", "bHP", 5, true),

    RAID_STATE("state", "s", 6, false),
    ;

    public static final List<MessageKey> requiredKeys = Collections.unmodifiableList(Arrays.asList(
            MessageKey.PROTOCOL,
            MessageKey.CATEGORY,
            MessageKey.QUEST_UUID));

    public static final List<MessageKey> bossHpKeys = Collections.unmodifiableList(Arrays.asList(
            MessageKey.BOSS_HP));

    public final byte keyId;
    public final boolean required;
    public final String longKey;
    public final String shortKey;

    MessageKey(String lk, String sk, int ik, boolean required) {
        // Ids must lie in 1 to 255; above 127 the byte cast stores them as negative values, for
        // example 200 becomes -56.
        MultiplayerClient.log.check(ik > 0 && ik <= 0xff, "Bad iKey ", ik);
        this.longKey = lk;
        this.shortKey = sk;
        this.keyId = (byte)ik;
        this.required = required;
    }

    /**
     * Linear search over all keys. It returns null when no short name matches, which includes a
     * null argument.
     */
    public static MessageKey fromShortKey(String shortKey) {
        for(MessageKey k : MessageKey.values()) {
            if(k.shortKey.equals(shortKey)) {
                return k;
            }
        }
        return null;
    }
}
