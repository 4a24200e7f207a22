/*
 * Battle phases, with four predicates grouping them. The groups overlap: ADVANCE and
 * ADVANCE_CINEMATIC count as both advance and combat-step phases.
 */
package unnamed;

enum GamePhase {
    FIRST_LOAD,
    ADVANCE_CINEMATIC,
    PLAYER_READY,
    PLAYER_ATTACK,
    PLAYER_ATTACK_FOLLOWTHROUGH,
    PLAYER_BLOCK,
    KILL_SLO_MO,
    NPC_IS_DYING,
    NPC_IS_DEAD,
    NPC_ESCAPING,
    PLAYER_IS_DEAD,
    COMBAT_ITEM_PICKER_OPENING,
    COMBAT_ITEM_PICKER_OPEN,
    DROP,
    DROP_COLLECT,
    UPGRADE,
    GEM_FINISH_ATTACKS,
    GEM_MERGE_SWORDS,
    ADVANCE,
    ADVANCE_ITEM_PICKER_OPENING,
    ADVANCE_ITEM_PICKER_OPEN,
    GAME_OVER;

    public boolean isAdvancePhase() {
        return this == ADVANCE || this == ADVANCE_ITEM_PICKER_OPEN || this == ADVANCE_ITEM_PICKER_OPENING || this == ADVANCE_CINEMATIC;
    }

    /**
     * KILL_SLO_MO and both ADVANCE_ITEM_PICKER phases return false here, even though the picker
     * phases count as advance phases.
     */
    public boolean isCombatStep() {
        return this == ADVANCE || this == ADVANCE_CINEMATIC || this == PLAYER_READY || this == PLAYER_ATTACK || this == PLAYER_ATTACK_FOLLOWTHROUGH || this == PLAYER_BLOCK;
    }

    public boolean isGemPhase() {
        return this == GEM_FINISH_ATTACKS || this == GEM_MERGE_SWORDS;
    }

    /**
     * Covers the opening and open states of both pickers. The two ADVANCE_ITEM_PICKER phases also
     * satisfy isAdvancePhase.
     */
    public boolean isItemPickerPhase() {
        return this == COMBAT_ITEM_PICKER_OPENING || this == COMBAT_ITEM_PICKER_OPEN || this == ADVANCE_ITEM_PICKER_OPENING || this == ADVANCE_ITEM_PICKER_OPEN;
    }
}
