/*
 * Holds one row of the quest table as public fields and converts it in both directions. One
 * constructor takes the values directly and another reads them from a database cursor. buildValues
 * writes each field back to the same column it was read from and adds a sig column from
 * getTypeHash. getTypeName supplies a bar-joined text built from the id, the counters and the
 * notes.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

public class DbQuest extends Row {
    public Uid questId;
    public int attempts;
    public int wins;
    public int kills;
    public int deaths;
    public int hits;
    public int misses;
    public double ratio;
    public int gold;
    public int level;
    public String notes;
    public long timestamp;
    public int version;

    /**
     * Rejects a quest id whose isNoPersist is true with a FatalException before any field is set;
     * the cursor constructor makes no such check.
     */
    DbQuest(Uid questId, int attempts, int wins, int kills, int deaths,
            int hits, int misses, double ratio, int gold, int level, long timestamp, int version, String notes) {
        if (questId.isNoPersist()) {
            throw new FatalException("Cannot read db quest for no-persist " + questId);
        }
        this.questId = questId;
        this.attempts = attempts;
        this.wins = wins;
        this.kills = kills;
        this.deaths = deaths;
        this.hits = hits;
        this.misses = misses;
        this.ratio = ratio;
        this.gold = gold;
        this.level = level;
        this.timestamp = timestamp;
        this.version = version;
        this.notes = notes;
    }

    DbQuest(Cursor cursor) {
        // Field names do not follow the column names: wins is read from
        // nAttemptsWithRequiredColumn and gold from nDefeatsSinceVictoryColumn. buildValues uses
        // the same pairing, so a change here must also be made there.
        questId = Uid.fromString(cursor.getString(QuestTable.idColumn.index));
        attempts = cursor.getInt(QuestTable.nAttemptsColumn.index);
        wins = cursor.getInt(QuestTable.nAttemptsWithRequiredColumn.index);
        kills = cursor.getInt(QuestTable.nVictoriesColumn.index);
        deaths = cursor.getInt(QuestTable.nDefeatsColumn.index);
        hits = cursor.getInt(QuestTable.nDefeatsWithRequiredColumn.index);
        misses = cursor.getInt(QuestTable.maxDropClaimedColumn.index);
        ratio = cursor.getDouble(QuestTable.victoryDifficultyColumn.index);
        gold = cursor.getInt(QuestTable.nDefeatsSinceVictoryColumn.index);
        level = cursor.getInt(QuestTable.victoryCreditsColumn.index);
        notes = cursor.getString(QuestTable.raidColumn.index);
        // The two tax columns may be absent from the cursor. An IllegalStateException while
        // reading them is rethrown unless GameDatabase.isUpgrading() is true, in which case both
        // timestamp and version default to 0.
        try {
            timestamp = cursor.getLong(QuestTable.taxTStartColumn.index);
            version = cursor.getInt(QuestTable.taxNCollectionsColumn.index);
        }
        catch (IllegalStateException e) {
            if (!GameDatabase.isUpgrading()) {
                throw e;
            }
            QuestTable.log.d("defaulting missing columns for migration");
            timestamp = 0;
            version = 0;
        }
    }

    @Override
    public ContentValues buildValues() {
        ContentValues values = new ContentValues();
        // The id is written with toBase64, but the cursor constructor reads it back with
        // Uid.fromString.
        values.put(QuestTable.idColumn.name, questId.toBase64());
        values.put(QuestTable.nAttemptsColumn.name, attempts);
        values.put(QuestTable.nAttemptsWithRequiredColumn.name, wins);
        values.put(QuestTable.nVictoriesColumn.name, kills);
        values.put(QuestTable.nDefeatsColumn.name, deaths);
        values.put(QuestTable.nDefeatsWithRequiredColumn.name, hits);
        values.put(QuestTable.maxDropClaimedColumn.name, misses);
        values.put(QuestTable.victoryDifficultyColumn.name, ratio);
        values.put(QuestTable.nDefeatsSinceVictoryColumn.name, gold);
        values.put(QuestTable.victoryCreditsColumn.name, level);
        values.put(QuestTable.taxTStartColumn.name, timestamp);
        values.put(QuestTable.taxNCollectionsColumn.name, version);
        values.put(QuestTable.raidColumn.name, notes);
        int hash = getTypeHash();
        values.put(QuestTable.sigColumn.name, hash);
        return values;
    }

    @Override
    protected String getTypeName() {
        // Only the id, attempts, wins, kills, deaths, hits and misses go in, followed by "|" and
        // the notes when notes is non-null. ratio, gold, level, timestamp and version are left out
        // of this text.
        String s = StringUtil.joinWithBars(questId.toBase64(), attempts, wins, kills, deaths, hits, misses);
        if (notes != null) {
            s += "|" + notes;
        }
        return s;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
