/*
 * Lazily builds one shared VersionTracker from the record of the first non-null player; later
 * calls return it whatever player is passed.
 */
package unnamed;

public class VersionTrackerHolder {

    private static final Logger log = new Logger(VersionTrackerHolder.class);
    private static VersionTracker instance = null;

    /**
     * A null player before any instance exists returns null without touching the database.
     */
    public static synchronized VersionTracker getVersionTracker(GameItem userPlayer) {
        if (userPlayer != null) {
            if (instance == null) {
                Database ens = new Database();
                VersionRecord rec = ens.getCounterTable().findItem(userPlayer);
                instance = new VersionTracker(rec);
            }
        }

        return instance;
    }

}
