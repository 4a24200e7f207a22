package unnamed;

/**
 * Shared animation state: reusable poses, a model-to-clip bone map and curve parameters written by
 * clips.
 */
public class AnimContext {
  private static Logger log = new Logger(AnimContext.class);

  private final int boneCount;

  public float fraction;  // curve parameter, 0..1
  public float alpha = 1f;  // opacity, 0..1
  public float beta = 1f;  // scaling, 0..1

  public final Bone tmpA = new Bone();
  public final Bone tmpB = new Bone();

  public final Pose restPose;
  public final Pose blendPose;
  public final Pose scratchPose;
  public final Pose sourcePose;  // intermediate pose, uncooked
  public final Pose outPose;  // cooked output

  /**
   * Built from the initial clip; an entry of -1 means that model bone has no track and is skipped
   * when blending.
   */
  private final int[] boneMap;  // model bone -> animation bone lookup table

  // Items bones
  public final int rightItemBone;
  public final int leftItemBone;


  /**
   * Convert from local bone space to joint space
   * @param local = source pose
   * @param globals = dest pose
   */
  public static void toGlobal(Pose local, Pose globals) {
    toGlobal(local.bones, globals.bones);
  }

  /**
   * Relies on every parent index being below its child's, so each parent's global is filled before
   * it is read.
   */
  public static void toGlobal(Bone[] local, Bone[] globals) {
    // special case for root bone, whose global and parent are the same
    globals[0].set(local[0]);

    for (int i = 1; i < globals.length; i++) {
      // The field named index holds the parent's index here.
      int parentIndex = globals[i].index;  // hmm, this is named confusingly
      if (parentIndex >= i) log.error("referenced parent not yet computed?");
      globals[parentIndex].add(local[i], globals[i]);
    }
  }


  /**
   * Convert from bone index in local bone space to bone matrix in joint space
   * @param local = source pose
   * @param out = output bone
   */
  public static void boneToGlobal(int boneIndex, Pose local, Bone out) {
    // Recursive walk up to the root; depth equals the bone's depth in the hierarchy.
    Bone bone = local.bones[boneIndex];
    if (boneIndex == 0) {
      out.set(bone);
    } else {
      boneToGlobal(bone.index, local, out);
      out.add(bone, out);
    }
  }


  public AnimContext(Map3D model, BoneClip initialClip) {
    boneCount = model.bones.length;

    restPose = new Pose(model.bones);
    blendPose = new Pose(model.bones);
    scratchPose = new Pose(model.bones);
    sourcePose = new Pose(model.bones);
    outPose = new Pose(model.bones);


    boneMap = new int[model.bones.length];

    for (int i = 0; i < model.bones.length; i++) {
      boneMap[i] = initialClip.findBone(model.bones[i].name);
    }

    // Either index is -1 when the model has no bone of that name.
    rightItemBone = findBone("Skeleton_R_Item");
    leftItemBone = findBone("Skeleton_L_Item");
  }


  /**
   * Reverse lookup in boneMap; a miss returns 0, the root, after a warning rather than failing.
   */
  public int mapModelToAnim(int modelBoneIndex) {
    int b;
    for (b = 0; b < boneMap.length; b++) {
      if (boneMap[b] == modelBoneIndex) {
        return b;
      }
    }

    log.warn("mapAnimationToModel no match");
    return 0;
  }


  public int findBone(String name) {
    return sourcePose.findBone(name);
  }


  public void syncPose() {
    toGlobal(sourcePose, outPose);
    outPose.swapped = sourcePose.swapped;
  }


  public Bone getBone(int index) {
    return outPose.bones[index];
  }


  /**
   * Uses out's own temporary bones, so concurrent blends into different poses do not share
   * scratch.
   */
  public void blendTracks(BufferedTrack[] tracks, int base, int next, float fraction, Pose out) {
    Bone[] bones = out.bones;
    Bone bone0 = out.tmpA;
    Bone bone1 = out.tmpB;

    BufferedTrack track;
    for (int i = 0; i < boneMap.length; i++) {
      int boneIndex = boneMap[i];
      if (boneIndex == -1) continue;

      // We blend from only a single previous, and a single next, frame.
      track = tracks[boneIndex];
      track.store.getFrame(base, bone0);
      track.store.getFrame(next, bone1);
      bones[i].interpolate(bone0, bone1, fraction);
    }
  }
}
