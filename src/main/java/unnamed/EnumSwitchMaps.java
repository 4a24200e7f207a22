/*
 * Builds one int table per enum. Each table is indexed by a constant's ordinal and holds the case
 * number that a switch branches on. Every table is sized from values().length, so each constant
 * has a slot, and a constant that is never assigned keeps the default 0. The tables are filled
 * once, when the class is initialized, in field-initializer order and then static-block order. The
 * stored numbers count from 1 in listing order, not declaration order, so they must not be read as
 * ordinals. For example, the GamePhase table gives 13 for FIRST_LOAD.
 */
package unnamed;

import com.garvinex.common.json.SwServerDrop;
import com.garvinex.common.json.SwServerRaid;

// Ordinal lookup tables used by switches over these enums.
class EnumSwitchMaps {
    /**
     * Unlike the other tables, this one is created at its declaration rather than in the static
     * block. GOLD, SILVER and ITEM get 1, 2 and 3, and any other DropType constant stays 0.
     */
    static final int[] $SwitchMap$com$garvinex$common$json$SwServerDrop$DropType = new int[SwServerDrop.DropType.values().length];
    /**
     * Declared final with no initializer, so the static block must assign it exactly once. The
     * same holds for every table from here through the PanelType table.
     */
    static final int[] $SwitchMap$unnamed$BattleEvent;
    static final int[] $SwitchMap$unnamed$ShareAction;
    static final int[] $SwitchMap$unnamed$JoinErrorReason;
    static final int[] $SwitchMap$com$garvinex$common$json$SwServerRaid$State;
    static final int[] $SwitchMap$unnamed$EntityType;
    static final int[] $SwitchMap$unnamed$VisibilityState;
    static final int[] $SwitchMap$unnamed$GamePhase;
    /**
     * This is the last table assigned. Reading any of these static fields first forces the whole
     * static block to finish, so a switch never sees a half-filled table.
     */
    static final int[] $SwitchMap$unnamed$PanelType;

    static {
        // Each assignment has its own try. If a constant no longer exists when the class
        // initializes, only that entry throws NoSuchFieldError, and the catch leaves its slot at 0
        // while the remaining entries are still filled. Without the catch, the error would abort
        // class initialization, and every later access to the class would fail.
        try {
            $SwitchMap$com$garvinex$common$json$SwServerDrop$DropType[SwServerDrop.DropType.GOLD.ordinal()] = 1;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$com$garvinex$common$json$SwServerDrop$DropType[SwServerDrop.DropType.SILVER.ordinal()] = 2;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$com$garvinex$common$json$SwServerDrop$DropType[SwServerDrop.DropType.ITEM.ordinal()] = 3;
        } catch(NoSuchFieldError e) { }
        // The thirty BattleEvent constants listed here get labels 1 to 30 in listing order, and
        // any BattleEvent not listed keeps 0.
        $SwitchMap$unnamed$BattleEvent = new int[BattleEvent.values().length];
        try {
            // BATTLE_SCENE_LOADED always gets label 1, but the slot that label lands in is
            // whatever ordinal BattleEvent's own declaration gives it.
            $SwitchMap$unnamed$BattleEvent[BattleEvent.BATTLE_SCENE_LOADED.ordinal()] = 1;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$BattleEvent[BattleEvent.TUTORIAL_FINISHED.ordinal()] = 2;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$BattleEvent[BattleEvent.PLAYER_COMBAT_READY.ordinal()] = 3;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$BattleEvent[BattleEvent.HIT_OR_MISS_NPC.ordinal()] = 4;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$BattleEvent[BattleEvent.PLAYER_ATTACK_FINISHED.ordinal()] = 5;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$BattleEvent[BattleEvent.HIT_OR_MISS_PLAYER.ordinal()] = 6;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$BattleEvent[BattleEvent.PLAYER_BLOCK_EXPIRED.ordinal()] = 7;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$BattleEvent[BattleEvent.PLAYER_PERFECT_BLOCK.ordinal()] = 8;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$BattleEvent[BattleEvent.XXX_NPC_REFRESH_BLOCK.ordinal()] = 9;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$BattleEvent[BattleEvent.NPC_DEATH_FINISHED.ordinal()] = 10;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$BattleEvent[BattleEvent.USER_DEATH_FINISHED.ordinal()] = 11;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$BattleEvent[BattleEvent.DROP_AT_FINAL_POSITION.ordinal()] = 12;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$BattleEvent[BattleEvent.DROP_CLICKED.ordinal()] = 13;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$BattleEvent[BattleEvent.DROP_CLAIM_FINISHED.ordinal()] = 14;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$BattleEvent[BattleEvent.UPGRADE_FINISHED.ordinal()] = 15;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$BattleEvent[BattleEvent.NPC_VISIBLE.ordinal()] = 16;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$BattleEvent[BattleEvent.NPC_VANISHED.ordinal()] = 17;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$BattleEvent[BattleEvent.PLAYER_WEAPON_VANISH_FINISHED.ordinal()] = 18;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$BattleEvent[BattleEvent.ITEM_SELECTED.ordinal()] = 19;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$BattleEvent[BattleEvent.ITEM_READY.ordinal()] = 20;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$BattleEvent[BattleEvent.ITEM_NOT_READY.ordinal()] = 21;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$BattleEvent[BattleEvent.HIDE_ALL_FINISHED.ordinal()] = 22;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$BattleEvent[BattleEvent.SHOW_ALL_FINISHED.ordinal()] = 23;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$BattleEvent[BattleEvent.NPC_STUN_CHANGED.ordinal()] = 24;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$BattleEvent[BattleEvent.UNPAUSE.ordinal()] = 25;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$BattleEvent[BattleEvent.GRAB_SCREEN.ordinal()] = 26;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$BattleEvent[BattleEvent.ATTACKS_DISABLED.ordinal()] = 27;
        } catch(NoSuchFieldError e) { }
        try {
            // Labels in different tables are independent. The 3 given to ITEM above and the 3
            // given to PLAYER_COMBAT_READY have no connection.
            $SwitchMap$unnamed$BattleEvent[BattleEvent.NPC_ESCAPED.ordinal()] = 28;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$BattleEvent[BattleEvent.RAID_STATS_FINAL.ordinal()] = 29;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$BattleEvent[BattleEvent.USE_GEM_FINISHED.ordinal()] = 30;
        } catch(NoSuchFieldError e) { }
        // ShareAction declares SHARE_MID_GAME, SAVE_PHOTO and SHARE_VICTORY with ordinals 0, 1 and
        // 2, so this table ends up as {1, 2, 3} with no zero slot.
        $SwitchMap$unnamed$ShareAction = new int[ShareAction.values().length];
        try {
            $SwitchMap$unnamed$ShareAction[ShareAction.SHARE_MID_GAME.ordinal()] = 1;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$ShareAction[ShareAction.SAVE_PHOTO.ordinal()] = 2;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$ShareAction[ShareAction.SHARE_VICTORY.ordinal()] = 3;
        } catch(NoSuchFieldError e) { }
        // The field named for JoinErrorReason is sized and indexed with JoinRejectReason.
        // UNSPECIFIED, TOO_MANY_PLAYERS and DUP_USER get 1 to 3.
        $SwitchMap$unnamed$JoinErrorReason = new int[JoinRejectReason.values().length];
        try {
            $SwitchMap$unnamed$JoinErrorReason[JoinRejectReason.UNSPECIFIED.ordinal()] = 1;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$JoinErrorReason[JoinRejectReason.TOO_MANY_PLAYERS.ordinal()] = 2;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$JoinErrorReason[JoinRejectReason.DUP_USER.ordinal()] = 3;
        } catch(NoSuchFieldError e) { }
        // The five raid states from PENDING through ESCAPED get 1 to 5, and any other
        // SwServerRaid.State constant keeps 0.
        $SwitchMap$com$garvinex$common$json$SwServerRaid$State = new int[SwServerRaid.State.values().length];
        try {
            $SwitchMap$com$garvinex$common$json$SwServerRaid$State[SwServerRaid.State.PENDING.ordinal()] = 1;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$com$garvinex$common$json$SwServerRaid$State[SwServerRaid.State.PRIVATE.ordinal()] = 2;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$com$garvinex$common$json$SwServerRaid$State[SwServerRaid.State.PUBLIC.ordinal()] = 3;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$com$garvinex$common$json$SwServerRaid$State[SwServerRaid.State.VICTORY.ordinal()] = 4;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$com$garvinex$common$json$SwServerRaid$State[SwServerRaid.State.ESCAPED.ordinal()] = 5;
        } catch(NoSuchFieldError e) { }
        // The EntityType field is built from ActorType, with NPC, Player and Room given 1, 2 and
        // 3.
        $SwitchMap$unnamed$EntityType = new int[ActorType.values().length];
        try {
            $SwitchMap$unnamed$EntityType[ActorType.NPC.ordinal()] = 1;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$EntityType[ActorType.Player.ordinal()] = 2;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$EntityType[ActorType.Room.ordinal()] = 3;
        } catch(NoSuchFieldError e) { }
        // All four VisibilityState constants are listed in declaration order, so each label is its
        // ordinal plus one and the table is {1, 2, 3, 4}.
        $SwitchMap$unnamed$VisibilityState = new int[VisibilityState.values().length];
        try {
            $SwitchMap$unnamed$VisibilityState[VisibilityState.SHOWN.ordinal()] = 1;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$VisibilityState[VisibilityState.HIDING.ordinal()] = 2;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$VisibilityState[VisibilityState.HIDDEN.ordinal()] = 3;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$VisibilityState[VisibilityState.SHOWING.ordinal()] = 4;
        } catch(NoSuchFieldError e) { }
        // All 22 GamePhase constants are listed, so no slot stays 0, but they are listed out of
        // declaration order. FIRST_LOAD (ordinal 0) gets 13, COMBAT_ITEM_PICKER_OPENING (ordinal
        // 11) gets 1, and GAME_OVER (ordinal 21) gets 22.
        $SwitchMap$unnamed$GamePhase = new int[GamePhase.values().length];
        try {
            $SwitchMap$unnamed$GamePhase[GamePhase.COMBAT_ITEM_PICKER_OPENING.ordinal()] = 1;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$GamePhase[GamePhase.ADVANCE_ITEM_PICKER_OPENING.ordinal()] = 2;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$GamePhase[GamePhase.UPGRADE.ordinal()] = 3;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$GamePhase[GamePhase.GEM_FINISH_ATTACKS.ordinal()] = 4;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$GamePhase[GamePhase.GEM_MERGE_SWORDS.ordinal()] = 5;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$GamePhase[GamePhase.PLAYER_IS_DEAD.ordinal()] = 6;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$GamePhase[GamePhase.NPC_ESCAPING.ordinal()] = 7;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$GamePhase[GamePhase.DROP.ordinal()] = 8;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$GamePhase[GamePhase.DROP_COLLECT.ordinal()] = 9;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$GamePhase[GamePhase.ADVANCE.ordinal()] = 10;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$GamePhase[GamePhase.PLAYER_READY.ordinal()] = 11;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$GamePhase[GamePhase.ADVANCE_ITEM_PICKER_OPEN.ordinal()] = 12;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$GamePhase[GamePhase.FIRST_LOAD.ordinal()] = 13;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$GamePhase[GamePhase.ADVANCE_CINEMATIC.ordinal()] = 14;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$GamePhase[GamePhase.PLAYER_ATTACK.ordinal()] = 15;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$GamePhase[GamePhase.PLAYER_ATTACK_FOLLOWTHROUGH.ordinal()] = 16;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$GamePhase[GamePhase.PLAYER_BLOCK.ordinal()] = 17;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$GamePhase[GamePhase.KILL_SLO_MO.ordinal()] = 18;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$GamePhase[GamePhase.NPC_IS_DYING.ordinal()] = 19;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$GamePhase[GamePhase.NPC_IS_DEAD.ordinal()] = 20;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$GamePhase[GamePhase.COMBAT_ITEM_PICKER_OPEN.ordinal()] = 21;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$GamePhase[GamePhase.GAME_OVER.ordinal()] = 22;
        } catch(NoSuchFieldError e) { }
        // PanelType declares CLOSED first. With WEAPONS, POTIONS and GEMS labeled 1 to 3 and
        // CLOSED labeled 4, the table reads {4, 1, 2, 3}.
        $SwitchMap$unnamed$PanelType = new int[PanelType.values().length];
        try {
            $SwitchMap$unnamed$PanelType[PanelType.WEAPONS.ordinal()] = 1;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$PanelType[PanelType.POTIONS.ordinal()] = 2;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$PanelType[PanelType.GEMS.ordinal()] = 3;
        } catch(NoSuchFieldError e) { }
        try {
            $SwitchMap$unnamed$PanelType[PanelType.CLOSED.ordinal()] = 4;
        } catch(NoSuchFieldError e) { }
    }
}
