/*
 * Owns the app's single SQLite connection through an SQLiteOpenHelper singleton. getInstance
 * checks the permissions of the database file and of the directory above its folder, then builds
 * the helper and opens it. An "unable to open" failure becomes a fatal install error when a
 * permission problem was detected. openWritable opens the connection once and hands it to the
 * eight table objects, and most table getters assert that this has already happened. onCreate
 * builds all tables, onUpgrade walks the migration chain, and close() does nothing, so the
 * connection lives until closeInstance.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import com.garvinex.swords.SwApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class GameDatabase extends SQLiteOpenHelper {
    private static final Logger log = new Logger(GameDatabase.class);


    private static boolean createdNow = false;
    private static String dbDirPerms = null;
    private static boolean upgradedFromBeta = false;


    /**
     * Sends events only once per newly created database file: createdNow is set by getInstance and
     * cleared here after two events, one for the installer package and one for the default locale.
     */
    public static synchronized void logInstallStats() {
        if (createdNow) {
            String installer = SwApplication.getInstallerPackage();
            Analytics.trackEvent("DbCreateOK", "Installer", installer, 1);
            String locale = Locale.getDefault().toString();
            Analytics.trackEvent("DbCreateOK", "Locale", locale, 1);
            createdNow = false;
        }
    }

    private static GameDatabase instance = null;

    /**
     * The permission checks run only before the first construction, and they decide how an
     * SQLiteException is handled. When the message contains "unable to open database file" and a
     * problem was seen, the error goes to fatalError with the permissions described. Every other
     * SQLiteException is rethrown.
     */
    protected static synchronized GameDatabase getInstance(Context ctx) {
        if (instance == null) {
            boolean alreadyExisted = false;
            boolean permissionError = false;
            boolean badDirPermissions = false;
            File lwDir = null;

            File dbFile = ctx.getDatabasePath(DB_FILE_NAME);
            logPath("dbFile", dbFile);
            if (dbFile != null) {
                File dataDir = dbFile.getParentFile();
                logPath("dbDir", dataDir);
                if (dataDir != null) {
                    lwDir = dataDir.getParentFile();
                }
                logPath("lwDir", lwDir);
                dbDirPerms = StringUtil.describePermissions(lwDir);

                // A missing file is acceptable when the directory is readable, writable and
                // executable, because opening creates it. An existing file must be readable and
                // writable.
                alreadyExisted = dbFile.exists();
                if (!alreadyExisted) {
                    if (lwDir != null && lwDir.exists()
                            && !(lwDir.canRead() && lwDir.canWrite() && lwDir.canExecute())) {
                        permissionError = true;
                        badDirPermissions = true;
                        log.warn("Package directory not rwx: ", lwDir);
                    }
                } else if (!dbFile.canWrite() || !dbFile.canRead()) {
                    permissionError = true;
                    log.warn("Can't read/write database: ", dbFile);
                }
            }
            long t0 = SystemClock.uptimeMillis();
            try {
                instance = new GameDatabase(ctx);
                log.debug("openHelper created");
                instance.openWritable();
                // Set only when the file did not exist before opening, so an existing database
                // never triggers install events.
                if (!alreadyExisted) {
                    createdNow = true;
                }
            } catch (SQLiteException ex) {

                if (ex.getMessage() != null && ex.getMessage().contains("unable to open database file")) {
                    if (permissionError) {
                        if (badDirPermissions) {
                            String lwDirPerms = StringUtil.describePermissions(lwDir);
                            log.fatalError("Bad install: ", lwDir, " permissions must be drwx, found ", lwDirPerms, ex);
                        } else {
                            log.fatalError("Bad install: " + dbFile + " wrong permissions " + StringUtil.describePermissions(dbFile), ex);
                        }
                    } else {
                        throw ex;
                    }
                } else {
                    throw ex;
                }
            }
            long t1 = SystemClock.uptimeMillis();
            log.debug("created singleton ", t1 - t0, " ms");
        }
        return instance;
    }

    private static void logPath(String label, File path) {
        log.debug(label, " ", path, " ", StringUtil.describePermissions(path));
    }

    public static boolean wasUpgradedFromBeta() {
        return upgradedFromBeta;
    }

    /**
     * Calls the real SQLiteOpenHelper.close through closeHelper, because the overridden close is
     * empty. The next getInstance then builds a fresh helper whose connection starts unopened.
     */
    protected static synchronized void closeInstance() {
        if (instance != null) {
            instance.closeHelper();
            instance = null;
        }
    }

    private static final String DB_FILE_NAME = "game.db";
    private SQLiteDatabase db;

    private DbTable[] tables;
    private AwardTable itemTable;
    private PurchaseTable trackTable;
    private ItemTable counterTable;
    private QuestTable saleTable;
    private StoryTable slotTable;
    private LifetimeStats metaTable;
    private KeyValueColumns prefTable;
    private ProductTable statTable;

    /**
     * onUpgrade loops until the stored version reaches this value, so the migration chain must end
     * at 41 or the upgrade throws.
     */
    private static final int DB_VERSION = 41;

    private boolean created = false;

    private GameDatabase(Context ctx) {
        super(ctx, DB_FILE_NAME, null, DB_VERSION);

    }

    /**
     * Builds the eight table objects once. The array order fixes the order of creation, of
     * rebuilds and of the numbers in Database.buildTrackSignature.
     */
    private synchronized DbTable[] ensureTables() {
        if (tables == null) {
            itemTable = new AwardTable();
            trackTable = new PurchaseTable();
            counterTable = new ItemTable();
            saleTable = new QuestTable();
            slotTable = new StoryTable();
            metaTable = new LifetimeStats();
            prefTable = new KeyValueColumns();
            statTable = new ProductTable();
            tables = new DbTable[] {itemTable, trackTable, counterTable, saleTable, slotTable, metaTable, prefTable, statTable};
        }
        return tables;
    }

    /**
     * SQLiteOpenHelper calls this when the file has no schema. All tables are created inside one
     * transaction.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        log.info("creating database");
        database.beginTransaction();
        try {
            for (DbTable table : ensureTables()) {
                table.createTable(database);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        created = true;
    }

    /**
     * Each step moves oldVersion to that migration's to-version. From 33 with newVersion 41, for
     * example, it runs 33→34 and so on up to 40→41, eight steps. From 29 no step exists, so every
     * table is dropped and recreated and the loop stops. Any other gap, such as from 10, throws
     * IllegalStateException. The upgrading flag is true only while this runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        log.info("Database upgrade from " + oldVersion + " to " + newVersion);
        if (oldVersion == 29) {
            log.info("Upgraded from beta");
            upgradedFromBeta = true;
        }
        try {
            upgrading = true;
            while (oldVersion < newVersion) {
                // Advancing uses the migration's own to-version, not oldVersion + 1.
                DbMigration migration = findMigration(oldVersion);
                if (migration != null) {
                    database.beginTransaction();
                    int toVersion;
                    try {
                        migration.migrate(database, ensureTables());
                        toVersion = migration.getToVersion();
                        database.setTransactionSuccessful();
                        log.info("Migrated from " + oldVersion + " to " + toVersion);
                    } finally {
                        database.endTransaction();
                    }
                    oldVersion = toVersion;
                } else {
                    if (oldVersion == 29) { // beta version
                        log.info("No migration from ", oldVersion, "; rebuilding db");
                        rebuildAll(database, ensureTables());
                    } else {
                        throw new IllegalStateException("No migration from " + oldVersion);
                    }
                    break;
                }
            }
        } finally {
            upgrading = false;
        }
    }

    /**
     * Static, so isUpgrading can be read without a helper reference.
     */
    private static boolean upgrading = false;

    protected static boolean isUpgrading() {
        return upgrading;
    }

    @Override
    public synchronized void close() {
        // The shared database stays open; closeHelper() closes it.
    }

    private void closeHelper() {
        super.close();
    }

    /**
     * Runs the drop SQL and then the create for each table in array order, all in one transaction.
     */
    private static void rebuildAll(SQLiteDatabase db, DbTable[] tables) {
        log.info("rebuilding database");
        db.beginTransaction();
        try {
            for (DbTable table : tables) {
                db.execSQL(table.buildDropSql());
                table.createTable(db);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The assertion requires openWritable to have run first: the table objects exist only after
     * ensureTables and get a connection only in openWritable. getMetaTable and getPrefTable do not
     * assert.
     */
    public AwardTable getItemTable() {
        log.assertNotNull(db, "getTable* before getDb?");
        return itemTable;
    }

    public PurchaseTable getTrackTable() {
        log.assertNotNull(db, "getTable* before getDb?");
        return trackTable;
    }

    public ItemTable getCounterTable() {
        log.assertNotNull(db, "getTable* before getDb?");
        return counterTable;
    }

    public QuestTable getSaleTable() {
        log.assertNotNull(db, "getTable* before getDb?");
        return saleTable;
    }

    public StoryTable getSlotTable() {
        log.assertNotNull(db, "getTable* before getDb?");
        return slotTable;
    }

    public LifetimeStats getMetaTable() {
        return metaTable;
    }

    public KeyValueColumns getPrefTable() {
        return prefTable;
    }

    public ProductTable getStatTable() {
        log.assertNotNull(db, "getTable* before getDb?");
        return statTable;
    }

    /**
     * Only the field changes. The tables array keeps the original counter table, so getTables,
     * rebuilds and openWritable still use that one.
     */
    public void bindCounterTable(long fakeId) {
        counterTable = (ItemTable) Registry.get(fakeId);
    }

    /**
     * getWritableDatabase may run onCreate or onUpgrade first. Only after it returns does each
     * table receive the connection and db become non-null, and that is what the getter assertions
     * check.
     */
    public synchronized SQLiteDatabase openWritable() {
        if (db == null) {
            log.debug("getWritableDatabase");
            SQLiteDatabase writable = getWritableDatabase();
            for (DbTable table : ensureTables()) {
                table.setDatabase(writable);
            }
            db = writable;
        }
        return db;
    }

    /**
     * Returns a new copy on each call, so callers can modify the list without touching the tables
     * array.
     */
    public ArrayList<DbTable> getTables() {
        log.assertNotNull(db, "getTables before getDb?");

        ArrayList<DbTable> result = new ArrayList<>(Arrays.asList(ensureTables()));
        return result;
    }


    /**
     * findMigration searches by from-version, so the order here does not matter. Versions 5
     * through 25 and 29 have no entry.
     */
    private static DbMigration[] migrations = {
            new Migration4To5(),
            new Migration26To27(),
            new Migration27To28(),
            new Migration28To29(),
            new Migration30To31(),
            new Migration31To32(),
            new Migration32To33(),
            new Migration33To34(),
            new Migration34To35(),
            new Migration35To36(),
            new Migration36To37(),
            new Migration37To38(),
            new Migration38To39(),
            new Migration39To40(),
            new Migration40To41()
    };

    /**
     * Scans every entry and throws FatalException if two share a from-version, so any lookup
     * exposes duplicates. Returns null when nothing matches.
     */
    private static DbMigration findMigration(int fromVersion) {
        DbMigration result = null;
        for (DbMigration mig: migrations) {
            if (mig.getFromVersion() == fromVersion) {
                if (result == null) {
                    result = mig;
                } else {
                    throw new FatalException("findMigration() >1 match fromVersion " + fromVersion);
                }
            }
        }
        return result;
    }
}
