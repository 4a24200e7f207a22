/*
 * Lists the three actor kinds; AudioAssets sends their ordinals as message codes.
 */
package unnamed;

public enum ActorType {
    NPC,
    Player,
    Room;
}
