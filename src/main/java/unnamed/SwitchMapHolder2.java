/*
 * Builds three tables, indexed by the ordinals of EventType, AnimCategory and ScheduledActionType,
 * that map listed constants to case numbers counting from 1. Each table is sized to its enum's
 * values, so any constant not listed keeps 0. Every store is wrapped in a catch of
 * NoSuchFieldError, so a constant absent from its enum at run time leaves its slot at 0 instead of
 * failing class initialization. The case numbers follow the listing order here, not the enums'
 * declaration order.
 */
package unnamed;

class SwitchMapHolder2 {
    /**
     * Five EventType constants get numbers 1 to 5; any others keep 0.
     */
    static final int[] $SwitchMap$unnamed$EventType = new int[EventType.values().length];
    static final int[] $SwitchMap$unnamed$AnimCategory;
    static final int[] $SwitchMap$unnamed$ScheduledActionType;

    static {
        try {
            $SwitchMap$unnamed$EventType[EventType.CHALLENGE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$EventType[EventType.FOOTSTEP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$EventType[EventType.HIT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$EventType[EventType.PAIN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$EventType[EventType.END_OF_CLIP.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        // Eleven AnimCategory constants get numbers 1 to 11, from IDLE through VANISH.
        $SwitchMap$unnamed$AnimCategory = new int[AnimCategory.values().length];
        try {
            $SwitchMap$unnamed$AnimCategory[AnimCategory.IDLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$AnimCategory[AnimCategory.GETHIT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$AnimCategory[AnimCategory.STUN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$AnimCategory[AnimCategory.INTRO.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$AnimCategory[AnimCategory.JOIN.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$AnimCategory[AnimCategory.SWORDSWAP.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$AnimCategory[AnimCategory.ATTACK.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$AnimCategory[AnimCategory.LATTACK.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$AnimCategory[AnimCategory.HUGEATTACK.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$AnimCategory[AnimCategory.DEATH.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$AnimCategory[AnimCategory.VANISH.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        // The listing order differs from the declaration order: GUARD at ordinal 0 gets 1,
        // BLOCK_ATTACK at 1 gets 2, BLOCK_ATTACK_SHIELD at 3 gets 3 and SWORD_SWAP at 2 gets 4.
        $SwitchMap$unnamed$ScheduledActionType = new int[ScheduledActionType.values().length];
        try {
            $SwitchMap$unnamed$ScheduledActionType[ScheduledActionType.GUARD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$ScheduledActionType[ScheduledActionType.BLOCK_ATTACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$ScheduledActionType[ScheduledActionType.BLOCK_ATTACK_SHIELD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$unnamed$ScheduledActionType[ScheduledActionType.SWORD_SWAP.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
