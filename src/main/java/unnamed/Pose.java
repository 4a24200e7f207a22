/*
 * Owns an array of bones plus a mirror flag, building a new Bone from each incoming bone so that
 * poses never share bone objects. set and blend update those bones in place, and tmpA and tmpB are
 * scratch bones for per-frame blending.
 */
package unnamed;

public final class Pose {
  public boolean swapped;

  public final Bone[] bones;

  public Pose(Bone[] bones) {
    swapped = false;
    int boneCount = bones.length;

    this.bones = new Bone[boneCount];

    for (int b = 0; b < boneCount; b++) {
      this.bones[b] = new Bone(bones[b]);
    }
  }


  public Pose copy() {
    Pose newPose = new Pose(this.bones);
    newPose.swapped = swapped;
    return newPose;
  }


  @Override
  public Object clone() {
    return copy();
  }


  public int findBone(String boneName) {
    for (int i = 0; i < bones.length; i++) {
      if (boneName.equals(bones[i].name)) return i;
    }
    return -1;
  }


  public void set(Pose other) {
    Bone[] oBones = other.bones;

    // Iterates over this pose's length, so other must have at least as many bones.
    for (int i = 0; i < bones.length; i++) {
      bones[i].set(oBones[i]);
    }
    swapped = other.swapped;
  }


  // result = rotation and translation interpolated between start and end
  public void blend(Pose start, Pose end, float t) {
    Bone[] sBones = start.bones;
    Bone[] eBones = end.bones;

    for (int i = 0; i < bones.length; i++) {
      // Unlike set, this leaves swapped unchanged.
      bones[i].interpolate(sBones[i], eBones[i], t);
    }
  }


  @Override
  public String toString() {
    String s = "Pose-" + bones.length;
    s = swapped ? s + "-swapped" : s;
    return s;
  }


  /**
   * Scratch bones that AnimContext.blendTracks fills with the two frames before interpolating.
   */
  public Bone tmpA = new Bone(), tmpB = new Bone();
}
