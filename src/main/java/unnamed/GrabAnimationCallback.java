/*
 * Blends one bone of each sampled clip pose toward a fixed target transform, driven by how far the
 * clip has played.
 */
package unnamed;

class GrabAnimationCallback implements ClipListener {

    final WeaponMergeScene owner;
    final int itemIndex;
    final Bone targetTransform;

    GrabAnimationCallback(WeaponMergeScene owner, int boneIndex, Bone targetTransform) {
        this.owner = owner;
        this.itemIndex = boneIndex;
        this.targetTransform = targetTransform;
    }

    @Override
    public void onPose(float time, ClipInstance instance, Pose pose) {
        Bone bone = pose.bones[itemIndex];
        // t is the fraction of the clip played so far; it is reshaped by progressFraction and an
        // ease-out sine curve before the blend.
        float t = time / instance.getDuration();
        t = AnimSet.easeOutSine(AnimSet.progressFraction(t, 0.5f, 0.57f));
        bone.interpolate(targetTransform, bone, t);
    }
}
