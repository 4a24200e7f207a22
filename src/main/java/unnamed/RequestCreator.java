/*
 * Final class that declares no fields, constructors or methods of its own.
 */
package unnamed;

public final class RequestCreator implements com.google.android.gms.games.request.b {

}
