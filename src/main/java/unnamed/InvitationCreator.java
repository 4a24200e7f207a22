/*
 * Final class that declares no fields, constructors or methods itself.
 */
package unnamed;

public final class InvitationCreator implements com.google.android.gms.games.l {

}
