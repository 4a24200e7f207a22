/*
 * Final class that declares no fields, constructors or methods itself.
 */
package unnamed;

public final class QuestCreator implements com.google.android.gms.games.quest.c {

}
