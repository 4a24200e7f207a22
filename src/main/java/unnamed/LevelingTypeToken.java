/*
 * Gson type token for an ArrayList of SwBattleLeveling that also keeps a reference to a quest.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.garvinex.common.json.SwBattleLeveling;

import java.util.ArrayList;

class LevelingTypeToken extends TypeToken<ArrayList<SwBattleLeveling>> {
    final Quest quest;

    LevelingTypeToken(Quest quest) {
        this.quest = quest;
    }
}
