package unnamed;

import com.garvinex.common.json.SwBattleLeveling;

import java.util.ArrayList;

/**
 * Typed to a list of SwBattleLeveling and keeps its quest.
 */
class LevelingTypeToken extends nz<ArrayList<SwBattleLeveling>> {
    final Quest quest;

    LevelingTypeToken(Quest quest) {
        this.quest = quest;
    }
}
