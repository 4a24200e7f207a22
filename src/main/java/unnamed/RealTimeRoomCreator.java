/*
 * Final class with no members of its own beyond its interface.
 */
package unnamed;

public final class RealTimeRoomCreator implements com.google.android.gms.games.multiplayer.realtime.b {

}
