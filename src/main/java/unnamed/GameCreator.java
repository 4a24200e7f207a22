/*
 * Final class that declares no members beyond the interface it implements.
 */
package unnamed;

public final class GameCreator implements com.google.android.gms.games.internal.game.a {

}
