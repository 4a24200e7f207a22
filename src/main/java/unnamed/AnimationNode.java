/*
 * Pairs a fixed node name with a samples field that stays null until a caller assigns it.
 */
package unnamed;

/** A node of a MaxAnimation scene and its samples. */
public class AnimationNode {
    public final String name;
    public AnimationSamples samples;

    public AnimationNode(String name) {
        this.name = name;
    }
}
