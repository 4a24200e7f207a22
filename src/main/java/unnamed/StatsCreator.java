/*
 * Final class with no members of its own beyond its interface.
 */
package unnamed;

public final class StatsCreator implements com.google.android.gms.games.stats.b {

}
