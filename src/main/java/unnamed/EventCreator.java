/*
 * Final class with no fields, constructors or methods of its own.
 */
package unnamed;

public final class EventCreator implements com.google.android.gms.games.event.b {

}
