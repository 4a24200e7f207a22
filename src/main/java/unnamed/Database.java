/*
 * Wraps the shared GameDatabase singleton in a small facade. Each instance fetches the singleton
 * and forwards table getters, transaction calls and SQL to its single writable SQLiteDatabase.
 * Static helpers store a hash of a registry-supplied id in the preference table and later compare
 * against it. They also build a short signature from per-table mismatch counts. migrateTrackIds
 * recreates every table except the track table and then restarts the app.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvinex.swords.SwApplication;

import java.util.ArrayList;

public final class Database {
    private static Logger log = new Logger(Database.class);

    private GameDatabase helper;

    public static void release() {
        GameDatabase.closeInstance();
    }

    public static void init(Context ctx) {
        GameDatabase.getInstance(ctx);
    }

    /**
     * Builds the result as an optional leading star, then one number per table in getTables order,
     * with a dash before each number whenever something precedes it. For counts 0, 3, 0 this gives
     * "0-3-0", or "*-0-3-0" when the hash changed. With no context only the star or an empty
     * string is returned. Any exception stops the loop and returns what was appended so far.
     */
    public static String buildTrackSignature() {
        StringBuilder result = new StringBuilder();
        try {
            boolean resetFlag = hasTrackChanged();
            if (resetFlag) {
                result.append("*");
            }
            Context ctx = SwApplication.getContext();
            if (ctx != null) {
                for(DbTable tt: GameDatabase.getInstance(ctx).getTables()) {
                    int mismatch = tt.getMismatchCount();
                    boolean isNoncompliant = mismatch != 0;
                    if (result.length() != 0) {
                        result.append("-");
                    }
                    result.append(isNoncompliant ? mismatch : 0);
                }
            }
        } catch (Exception ex) {
            // signature is best-effort
        }
        return result.toString();
    }

    /**
     * Returns null when the registry holds nothing for this id. Otherwise it hashes a fixed prefix
     * joined with the id to a long and renders it as unsigned lowercase hex without leading zeros.
     */
    private static String computeTrackHash() {
        String deviceId = Registry.takeFirst(-9075471316439906063L);
        String result = null;
        if (deviceId != null) {
            result = Long.toHexString(Checksum.hashStringToLong("ejYxYd2rwq" + deviceId));
        }
        return result;
    }

    /**
     * Writes only while the preference row is still empty, so the first stored hash is kept and is
     * the one hasTrackChanged compares against. The finally block always ends the transaction, so
     * a throw from findRow or put rolls the write back.
     */
    public static void storeTrackHash() {
        String hash = computeTrackHash();
        if (hash != null) {
            Database db = new Database();
            db.beginTransaction();
            try {
                if (db.getPrefTable().findRow("ejYxYd2rwq").value == null) {
                    db.getPrefTable().put("ejYxYd2rwq", hash);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * True only when a current hash and a stored one both exist and differ; a missing id or an
     * empty row gives false.
     */
    public static boolean hasTrackChanged() {
        boolean result = false;
        String hash = computeTrackHash();
        if (hash != null) {
            Database db = new Database();
            String saved = db.getPrefTable().findRow("ejYxYd2rwq").value;
            if (saved != null && !hash.equals(saved)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * All instances share one helper and have no close of their own; release() closes the shared
     * helper.
     */
    public Database() {
        helper = GameDatabase.getInstance(SwApplication.getContext());
    }

    public AwardTable getItemTable() {
        return helper.getItemTable();
    }

    public PurchaseTable getTrackTable() {
        return helper.getTrackTable();
    }

    public ItemTable getCounterTable() {
        return helper.getCounterTable();
    }

    public QuestTable getSaleTable() {
        return helper.getSaleTable();
    }

    public StoryTable getSlotTable() {
        return helper.getSlotTable();
    }

    public LifetimeStats getMetaTable() {
        return helper.getMetaTable();
    }

    public KeyValueColumns getPrefTable() {
        return helper.getPrefTable();
    }

    public ProductTable getStatTable() {
        return helper.getStatTable();
    }

    /**
     * Replaces the helper's counter table, so every Database instance sees the new object from
     * then on.
     */
    public void bindCounterTable(long fakeId) {
        helper.bindCounterTable(fakeId);
    }

    private ArrayList<DbTable> getTables() {
        return helper.getTables();
    }

    /**
     * openWritable opens the connection on first use, so a transaction can be the first call on a
     * fresh instance.
     */
    public void beginTransaction() {
        helper.openWritable().beginTransaction();
    }

    public void setTransactionSuccessful() {
        helper.openWritable().setTransactionSuccessful();
    }

    public boolean inTransaction() {
        return helper.openWritable().inTransaction();
    }

    public void endTransaction() {
        helper.openWritable().endTransaction();
    }

    public void execSQL(String sql) {
        helper.openWritable().execSQL(sql);
    }

    protected SQLiteDatabase getDatabase() {
        return helper.openWritable();
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return helper.openWritable().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    /**
     * Runs everything in one transaction and seeds the silver and gold counter items' purchased
     * counts from the track table totals (index 0 silver, 1 gold). The restart is reached only if
     * the block finishes without throwing.
     */
    public static void migrateTrackIds() {
        String deviceId = PrefKey.DB_TRACK_ID.getStorageKey();
        Database db = new Database();
        KeyValueRow trackRow = null;
        db.beginTransaction();
        try {
            // Read before the loop because the loop drops and recreates the preference table,
            // which holds this row.
            trackRow = db.getPrefTable().findRow(deviceId);
            for(DbTable dt: db.getTables()) {
                if (dt != db.getTrackTable()) {
                    db.execSQL(dt.buildDropSql());
                    dt.createTable(db.getDatabase());
                }
            }
            int[] tstats = db.getTrackTable().getTotalCounts();
            int silverExp = tstats[0];
            int goldExp = tstats[1];
            VersionRecord silverItem = db.getCounterTable().getSilverItem();
            VersionRecord goldItem = db.getCounterTable().getGoldItem();
            log.assertTrue(silverItem.nAwarded == 0 && silverItem.nPurchased == 0, "expected a0", silverItem);
            log.assertTrue(goldItem.nAwarded == 0 && goldItem.nPurchased == 0, "expected b0", goldItem);
            silverItem.nPurchased = silverExp;
            goldItem.nPurchased = goldExp;
            db.getCounterTable().saveItem(silverItem);
            db.getCounterTable().saveItem(goldItem);
            // A null value means no row existed, so nothing is written back.
            if (trackRow.value != null) {
                db.getPrefTable().put(deviceId, trackRow.value);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        SwApplication.restartApp();
    }
}
