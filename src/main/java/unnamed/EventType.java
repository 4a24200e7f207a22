/*
 * Kinds of TimedEvent; EventTrack uses the kind to decide how to dispatch each one.
 */
package unnamed;

public enum EventType {
    SOUND,
    END_OF_CLIP,
    CHALLENGE,
    FOOTSTEP,
    HIT,
    PAIN,
    EFFORT,
    SPECIAL
}
