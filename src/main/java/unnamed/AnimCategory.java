/*
 * Declares the animation categories; each constant's lowercase name doubles as the prefix that
 * clip names are matched against. Flags derived once in the constructor classify each category, so
 * callers test a flag instead of listing constants. fromName returns the first category in
 * declaration order whose prefix starts the given name, so a more specific prefix must be declared
 * before a shorter one it extends. For example, "idle_shield_a" matches IDLE_SHIELD and not IDLE.
 * Unknown names log every prefix and return NONE.
 */
package unnamed;

import java.util.Arrays;

public enum AnimCategory {
    INTRO,
    JOIN,
    UNARMED,
    IDLE_SHIELD,
    IDLE,
    BLOCK_MID,
    BLOCK_LEFT_LOW,
    BLOCK_RIGHT_LOW,
    BLOCK_HEAD_TOP,
    BLOCK_RIGHT_HIGH,
    BLOCK_LEFT_HIGH,
    BLOCK_CHEST,
    GUARD_LEFT_LOW,
    GUARD_RIGHT_LOW,
    GUARD_HEAD_TOP,
    GUARD_RIGHT_HIGH,
    GUARD_LEFT_HIGH,
    GUARD_CHEST,
    BLOCK_1_LOW_RIGHT,
    BLOCK_1_MID_RIGHT,
    BLOCK_1_HIGH_RIGHT,
    BLOCK_1_LOW_LEFT,
    BLOCK_1_HIGH_LEFT,
    BLOCK_1_TOP,
    BLOCK_1_CHEST,
    BLOCK_2_LOW_RIGHT,
    BLOCK_2_MID_RIGHT,
    BLOCK_2_HIGH_RIGHT,
    BLOCK_2_LOW_LEFT,
    BLOCK_2_HIGH_LEFT,
    BLOCK_2_CHEST,
    BLOCK_2_TOP,
    GUARD_1_LOW_RIGHT,
    GUARD_1_MID_RIGHT,
    GUARD_1_HIGH_RIGHT,
    GUARD_1_LOW_LEFT,
    GUARD_1_HIGH_LEFT,
    GUARD_1_TOP,
    GUARD_1_CHEST,
    GUARD_2_LOW_RIGHT,
    GUARD_2_MID_RIGHT,
    GUARD_2_HIGH_RIGHT,
    GUARD_2_LOW_LEFT,
    GUARD_2_HIGH_LEFT,
    GUARD_2_TOP,
    GUARD_2_CHEST,
    UNSHEATH,
    ATTACK,
    LATTACK,
    HUGEATTACK,
    SWORDSWAP,
    DEFEND,
    GETHIT,
    STUN,
    DEATH,
    VANISH,
    HIDEALL,
    SHOWALL,
    TRANSITION,
    FREEZE,
    NONE;

    private final String prefix;
    public final boolean isBlock;
    public final boolean isBlockOrGuard;
    public final boolean isAttack;
    public final boolean isGuard;
    public final boolean isIdleLike;

    private AnimCategory() {
        // A category is idle-like when its prefix starts with one of these, so every BLOCK_* and
        // GUARD_* constant, IDLE, IDLE_SHIELD, UNARMED and STUN are idle-like.
        String ids[] = {"idle",
                        "unarmed",
                        "stun",
                        "guard",
                        "block"};

        this.prefix = StringUtil.toLowerCaseUs(this.name());
        // These substring tests match anywhere in the prefix, so ATTACK, LATTACK and HUGEATTACK
        // all set isAttack.
        this.isBlock = this.prefix.contains("block");
        this.isGuard = this.prefix.contains("guard");
        this.isAttack = this.prefix.contains("attack");
        this.isBlockOrGuard = (this.isBlock || this.isGuard);

        boolean isIdleLike = false;
        for(String id : ids) {
            if(this.prefix.startsWith(id)) {
                isIdleLike = true;
                break;
            }
        }
        this.isIdleLike = isIdleLike;
    }

    public static final AnimCategory fromName(String name) {
        String key = StringUtil.toLowerCaseUs(name);
        // Declaration order decides ties between prefixes; the first match wins.
        for (AnimCategory cat : AnimCategory.values()) {
            if (key.startsWith(cat.prefix)) {
                return cat;
            }
        }

        // Diagnostic dump of every prefix and whether it matched, logged only when no category
        // matched.
        AnimClip.log.d("Category.values() ", Arrays.toString(AnimCategory.values()));
        for (AnimCategory temp : AnimCategory.values()) {
            AnimClip.log.d("testCategory ", temp, " name ", temp.name(), " prefix ", temp.prefix,
              " startsWith ", Boolean.valueOf(key.startsWith(temp.prefix)));
        }
        AnimClip.log.error( "Unknown Category: \"", key, "\"" );
        return AnimCategory.NONE;
    }
}
