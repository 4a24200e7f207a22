/*
 * Defines the keyValues table of string keys and values with a sig column, and reads and writes
 * single rows. findRow looks up one key and always returns a row: it builds a row with no value
 * when the key is absent or readRow rejects the stored row. put inserts the row for a key or
 * replaces the existing one.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Table of key/value rows (the preferences SecureStore writes), keyed by the "_id" column; each
 * row carries a sig column checked on read.
 */
public class KeyValueColumns extends DbTable {
    private static Logger log = new Logger(KeyValueColumns.class);

    private static final String tableName = "keyValues";

    static Column keyColumn = new Column("_id", ColumnType.TEXT, 0);
    static Column valueColumn = new Column("value", ColumnType.TEXT, 1);
    static Column sigColumn = new Column("sig", ColumnType.INTEGER, 2);
    private static Column[] columns = {
            keyColumn, valueColumn, sigColumn
    };

    /**
     * Step 28→29: the table is new in version 29.
     */
    public static void migrate(SQLiteDatabase db, DbTable[] tables) {
        // Used during a schema upgrade: creates keyValues in db through the table object
        // registered under that name.
        DbTable t = findTable(tables, tableName);
        if (t == null)
            log.fatal("table not found");
        t.createTable(db);
    }

    @Override
    protected String getName() {
        return tableName;
    }

    @Override
    protected Column[] getColumns() {
        return columns;
    }

    @Override
    protected Row readRow(Cursor c) {
        // findRow treats a null result from here as a missing key.
        return checkRow(log, new KeyValueRow(c), c, sigColumn);
    }

    /**
     * Never returns null: a missing key, or a row whose sig does not match, gives a row with a
     * null value.
     */
    public KeyValueRow findRow(String key) {
        // The key is bound as a query argument rather than spliced into the SQL, and only the
        // first matching row is read.
        Cursor c = db.query(getTableId(), getColumnNames(), keyColumn.name + "=?", new String[]{key}, null, null, null, null);
        try {
            KeyValueRow row = c.moveToNext() ? (KeyValueRow) readRow(c) : null;
            return row != null ? row : new KeyValueRow(key, null);
        } finally {
            // Closed in finally, so the cursor is released even if reading the row throws.
            c.close();
        }
    }

    public void put(String key, String value) {
        // replaceOrThrow inserts a row, or replaces one that conflicts on a unique key, and throws
        // SQLException on failure instead of returning -1.
        db.replaceOrThrow(getTableId(), null, new KeyValueRow(key, value).buildValues());
    }
}
