package unnamed;

/** 
 * Events of the interactive battle scene. 
 * They are passed as ordinals in messages, so the order matters. */

    public enum BattleEvent {
    BATTLE_SCENE_LOADED, TUTORIAL_FINISHED, PLAYER_COMBAT_READY, 
    HIT_OR_MISS_NPC, PLAYER_ATTACK_FINISHED, HIT_OR_MISS_PLAYER, PLAYER_BLOCK_EXPIRED, 
    PLAYER_PERFECT_BLOCK, XXX_NPC_REFRESH_BLOCK, 
    NPC_DEATH_FINISHED,  USER_DEATH_FINISHED, NPC_VANISHED, 
    PLAYER_WEAPON_VANISH_FINISHED,
    DROP_AT_FINAL_POSITION, DROP_CLICKED, DROP_CLAIM_FINISHED,
	UPGRADE_FINISHED,
    NPC_VISIBLE, ITEM_SELECTED, ITEM_READY, ITEM_NOT_READY, HIDE_ALL_FINISHED, 
    SHOW_ALL_FINISHED,
    NPC_STUN_CHANGED, GRAB_SCREEN, UNPAUSE, ATTACKS_DISABLED,
    USE_GEM_FINISHED, NPC_ESCAPED, RAID_STATS_FINAL;
    
    // The Event enums are sent via Messages, so they need handleable numbers
    public static BattleEvent fromOrdinal(int ordinal) {
    	// Throws ArrayIndexOutOfBoundsException if the ordinal is out of range, so any change to
    	// the enum order alters the meaning of numbers already sent.
    	return BattleEvent.values()[ordinal];
    }
}
