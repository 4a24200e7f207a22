package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Persisted stats for one quest, keyed by questId and stored in QuestTable with a signature column
 * derived from getTypeName.
 */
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

    DbQuest(Uid questId, int attempts, int wins, int kills, int deaths,
            int hits, int misses, double ratio, int gold, int level, long timestamp, int version, String notes) {
        // A no-persist quest id must never reach the table, so building a row for one fails fast.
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
        questId = Uid.fromString(cursor.getString(QuestTable.questIdColumn.index));
        attempts = cursor.getInt(QuestTable.attemptsColumn.index);
        wins = cursor.getInt(QuestTable.winsColumn.index);
        kills = cursor.getInt(QuestTable.killsColumn.index);
        deaths = cursor.getInt(QuestTable.deathsColumn.index);
        hits = cursor.getInt(QuestTable.hitsColumn.index);
        misses = cursor.getInt(QuestTable.missesColumn.index);
        ratio = cursor.getDouble(QuestTable.ratioColumn.index);
        gold = cursor.getInt(QuestTable.goldColumn.index);
        level = cursor.getInt(QuestTable.levelColumn.index);
        notes = cursor.getString(QuestTable.notesColumn.index);
        // Timestamp and version are read separately because rows from before these columns existed
        // lack them.
        try {
            timestamp = cursor.getLong(QuestTable.timestampColumn.index);
            version = cursor.getInt(QuestTable.versionColumn.index);
        }
        catch (IllegalStateException e) {
            // The missing-column failure is tolerated only while a migration runs, where both
            // fields default to 0; otherwise it is rethrown.
            if (!Migration.isMigrating()) {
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
        values.put(QuestTable.questIdColumn.name, questId.toBase64());
        values.put(QuestTable.attemptsColumn.name, attempts);
        values.put(QuestTable.winsColumn.name, wins);
        values.put(QuestTable.killsColumn.name, kills);
        values.put(QuestTable.deathsColumn.name, deaths);
        values.put(QuestTable.hitsColumn.name, hits);
        values.put(QuestTable.missesColumn.name, misses);
        values.put(QuestTable.ratioColumn.name, ratio);
        values.put(QuestTable.goldColumn.name, gold);
        values.put(QuestTable.levelColumn.name, level);
        values.put(QuestTable.timestampColumn.name, timestamp);
        values.put(QuestTable.versionColumn.name, version);
        values.put(QuestTable.notesColumn.name, notes);
        // The signature covers only the fields in getTypeName, so ratio, gold, level, timestamp
        // and version can change without affecting it.
        int hash = getTypeHash();
        values.put(QuestTable.sigColumn.name, hash);
        return values;
    }

    @Override
    protected String getTypeName() {
        // Notes are appended with a "|" separator only when non-null, so a null note and an absent
        // one give the same signature text.
        String s = StringUtil.join(questId.toBase64(), attempts, wins, kills, deaths, hits, misses);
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
