/*
 * Reports its size as the size of its pieces array plus a fixed eight.
 */
package unnamed;

public class AnimationSet extends SizedNode {
    SizedNode inner;
    EffectSpawner[] pieces;
    ResourceSource resource;

    @Override
    protected int computeSize() {
        return arraySize(pieces) + 8;
    }
}
