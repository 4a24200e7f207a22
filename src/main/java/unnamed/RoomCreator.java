/*
 * Final class with no members of its own beyond its interface.
 */
package unnamed;

public final class RoomCreator implements com.google.android.gms.games.multiplayer.d {

}
