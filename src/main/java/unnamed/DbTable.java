/*
 * Base for SQLite tables whose table and column names are hashes of readable names. A subclass
 * supplies the readable name, its columns in index order, and the conversion of a cursor row into
 * a Row. This class builds the CREATE, DROP and ALTER statements and reads all rows. It drops rows
 * whose stored type hash differs from the Row's own. setDatabase must come before queryAll,
 * loadAll or isEmpty, which use the db field; createTable and addColumn take their database as an
 * argument.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class DbTable {

    static Logger log = new Logger(DbTable.class);

    /**
     * Salt fetched lazily from Registry and cached statically, so all tables share it.
     */
    private static String saltCache;
    protected SQLiteDatabase db;
    static boolean warnedNoDbti = false;

    private final String tableHash;
    private final HashSet<Integer> mismatchedRows = new HashSet<Integer>();

    /**
     * Throws instead of returning null, so hashKey never hashes an unsalted value; a failed lookup
     * is retried next call because the cache stays null.
     */
    private static String salt() {
        if (saltCache == null) {
            saltCache = Registry.takeFirst(-9075471316439906063L);
        }
        if (saltCache == null) {
            throw new RuntimeException("ts02");
        } else {
            return saltCache;
        }
    }

    /**
     * Appends the salt before hashing, so the same text yields different keys under different
     * salts; Row.getTypeHash goes through here.
     */
    public static int hashKey(final String value) {
        String val = value + salt();
        return Checksum.hashStringToInt(val);
    }

    /**
     * Table names use prefix T over the same hash that Column uses with prefix C.
     */
    protected static String tableIdentifier(String value) {
        return "T" +  Integer.toHexString(Checksum.hashStringToInt(value));
    }

    protected static DbTable findTable(DbTable[] tables, String tableName) {
        for (DbTable tab : tables) {
            if (tab.getName().equals(tableName)) {
                return tab;
            }
        }
        return null;
    }

    protected abstract String getName();
    protected abstract Row readRow(Cursor cur);
    protected abstract Column[] getColumns();

    /**
     * Calls the abstract getColumns and getName during construction, before any subclass field
     * initialisers have run, so those methods must not rely on subclass instance fields.
     */
    public DbTable() {
        checkColumnOrder();
        this.tableHash = tableIdentifier(getName());
    }

    public void setDatabase(SQLiteDatabase database) {
        this.db = database;
    }

    protected final String getTableId() { return this.tableHash; }

    /**
     * Only logs: an index differing from its array position, or a name equal to an earlier
     * column's, is reported but construction continues.
     */
    private void checkColumnOrder() {
        int idx = 0;
        for (Column col : getColumns()) {
            if (col.index != idx) {
                log.warn("Column index " + col.index + " out-of-order != " + idx + ": " +
                        getName() + "." + col.name);
            }
            for (int k=0; k<idx; ++k) {
                log.errorIf(getColumns()[k].name.equals(col.name), "name collision");
            }
            ++idx;
        }
    }

    public String[] getColumnNames() {
        Column[] cols = getColumns();
        String[] m = new String[cols.length];
        for (int k=0; k<cols.length; ++k) {
            m[k] = cols[k].name;
        }
        return m;
    }

    public void createTable(SQLiteDatabase database) {
        String sql = buildCreateSql();
        database.execSQL(sql);
    }

    /**
     * Example: columns id (INTEGER, index 0) and data (TEXT, index 1) give "CREATE TABLE
     * T<hash>(C<hash> INTEGER PRIMARY KEY, C<hash> TEXT)".
     */
    private String buildCreateSql() {
        String sql = "CREATE TABLE " + getTableId() + "(";
        boolean first = true;
        for (Column col : getColumns()) {
            if (!first) {
                sql += ", ";
            } else {
                first = false;
            }
            sql += col.name + " " + col.type.name();
            if (col.isPrimaryKey()) {
                sql += " PRIMARY KEY";
            }
        }
        sql += ")";
        log.d(sql);
        return sql;
    }

    public String buildDropSql() {
        return "DROP TABLE IF EXISTS " + getTableId();
    }

    /**
     * defaultValueSql is pasted in as raw SQL, so a text default must carry its own quotes; null
     * adds no DEFAULT clause.
     */
    public void addColumn(SQLiteDatabase database, Column column, String defaultValueSql) {
        String sql = "ALTER TABLE " + getTableId() + " ADD " + column.name + " " + column.type;
        if (defaultValueSql != null) {
            sql += " DEFAULT " + defaultValueSql;
        }
        database.execSQL(sql);
    }

    protected Cursor queryAll() {
        return db.query(getTableId(), getColumnNames(), null, null, null, null, null);
    }

    /**
     * Rows for which readRow returns null, such as those rejected by checkRow, are left out; the
     * cursor is closed even if readRow throws.
     */
    public ArrayList<? extends Row> loadAll() {
        Cursor cur = queryAll();
        try {
            ArrayList<Row> rows = new ArrayList<Row>(cur.getCount());
            while (cur.moveToNext()) {
                Row r = readRow(cur);
                if (r != null) {
                    rows.add(r);
                }
            }
            return rows;
        } finally {
            cur.close();
        }
    }

    /**
     * Passes limit "1" so at most one row is fetched instead of counting the whole table.
     */
    public boolean isEmpty() {
        Cursor cur = db.query(getTableId(), getColumnNames(), null, null, null, null, null, "1");
        boolean ret = cur.getCount() == 0;
        cur.close();
        return ret;
    }

    /**
     * For subclasses' readRow: compares the salted hash the Row computes from its type name with
     * the integer stored in typeHashCol. On mismatch it records the stored hash and returns null.
     * The log parameter is not used.
     */
    protected final Row checkRow(Logger log, Row obj, Cursor cur, Column typeHashCol) {
        int typeHash1 = obj.getTypeHash();
        int typeHash2 = cur.getInt(typeHashCol.index);
        if (typeHash1 != typeHash2) {
            recordMismatch(typeHash1, typeHash2);
            return null;
        }
        return obj;
    }

    /**
     * Only the stored hash goes into a set, so getMismatchCount counts distinct wrong hashes:
     * three bad rows with the same stored hash count as 1.
     */
    private void recordMismatch(int wantHash, int typeHash) {
        mismatchedRows.add(typeHash);
    }

    public int getMismatchCount() {
        return mismatchedRows.size();
    }
}
