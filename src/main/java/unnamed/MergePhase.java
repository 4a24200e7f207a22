/*
 * Merge sequence stages with world-clock durations; an infinite duration keeps progress at zero,
 * so time alone never ends that stage.
 */
package unnamed;

enum MergePhase {
    CENTER_KEYITEM(2),
    SHOW_CAROUSEL(Float.POSITIVE_INFINITY),
    FADE_CAROUSEL(1),
    MERGE_WEAPONS(4.5f),
    COOLDOWN(2),
    GRAB(2),
    DONE(Float.POSITIVE_INFINITY);

    final float duration;

    MergePhase(float duration) {
        this.duration = duration;
    }
}
