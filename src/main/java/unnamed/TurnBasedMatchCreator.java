/*
 * Final class that declares no fields, constructors or methods itself.
 */
package unnamed;

public final class TurnBasedMatchCreator implements com.google.android.gms.games.multiplayer.turnbased.c {

}
