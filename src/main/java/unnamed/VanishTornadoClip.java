/*
 * Scatters a captured pose in a tornado. Every bone except one spins about the vertical axis, has
 * its X and Z translation pulled toward zero, and rises, each with its own random delay and rise
 * speed. applyPose writes straight into the context's output pose and shrinks scale through
 * ctx.beta. poseAtTime and blending are not supported, so the clip only runs as a whole.
 */
package unnamed;

public class VanishTornadoClip extends AnimClip {
  private static final Logger log = new Logger(VanishTornadoClip.class);


  private int tornadoIndex;
  private boolean played;
  private Pose basePose;
  private float[] delays;
  private float[] riseSpeeds;


  public VanishTornadoClip(AnimContext ctx, AnimSet animSet, String tornadoBoneName) {
    super("vanish-tornado", AnimCategory.VANISH);

    tornadoIndex = -1;
    played = false;

    int boneCount = animSet.overlay.bones.length;
    // Captured once; every frame restarts from this snapshot.
    basePose = ctx.outPose.copy();

    int i;

    delays = new float[boneCount];
    riseSpeeds = new float[boneCount];

    for (i = 0; i < boneCount; i++) {
      if (basePose.bones[i].name.equals(tornadoBoneName)) {
        tornadoIndex = i;
      }

      // Delays fall in the range [0, 1.25).
      delays[i] = 1.25f * (float) Math.random();
      // Example: a delay of 0.5 gives 6000 / 2.0 = 3000, and a random factor of 1 to 1.5 makes
      // that 3000 to 4500.
      riseSpeeds[i] = 6000 / (2.5f - delays[i])
              * (1f + 0.5f * (float) Math.random());
    }
  }


  @Override
  public void applyPose(AnimContext ctx, float t) {

    int i;
    float y;

    float fraction = scaleBySpeed(t);

    if (fraction < 0) {
      fraction = 0;
    }
    // The sound plays once, the first time the time advances past zero.
    if (fraction > 0 && !played) {
      played = true;
      SoundEffect.SKELETON_TORNADO.play();
    }


    // 2.5 is the clip length in seconds at speed 1, so this runs from 0 to 1 over the clip.
    ctx.fraction = fraction / 2.5f;  // 0 <= t <= 1
    ctx.beta = 1 - ctx.fraction;

    Quaternion q = new Quaternion();
    Vector3 axisPart = new Vector3();
    Vector3 negAxis = new Vector3(-axisPart.x, -axisPart.y, -axisPart.z);

    Bone[] pBones = ctx.outPose.bones;
    Bone[] cBones = basePose.bones;

    for (i = 0; i < pBones.length; i++) {
      pBones[i].set(cBones[i]);

      // the lone tornado bone keeps its base pose
      if (i != tornadoIndex) {
        float progressFactor = fraction - delays[i];
        // A bone's rotation input reaches 1 at its delay plus 1.25, while its translation input
        // reaches 1 at 2.5, the end of the clip, whatever its delay.
        float rotationFactor = AnimSet.easeInOutSine(progressFactor / 1.25f);
        float translationFactor = AnimSet.easeInOutSine(progressFactor / (2.5f - delays[i]));

        // rotation
        q.setAxisAngle(rotationFactor * 1800f, 0f, 1f, 0f);

        pBones[i].translate(negAxis);
        // A rotation factor of 1 gives 1800 degrees, five full turns.
        pBones[i].rotateBy(q, pBones[i]);
        pBones[i].translate(axisPart);

        // translation (X and Z)
        pBones[i].translation.x *= 1f - translationFactor;
        pBones[i].translation.z *= 1f - translationFactor;

        // translation (Y)
        y = translationFactor * riseSpeeds[i] * 2.5f;

        // With a translation factor of 1, a rise speed of 3000 lifts the bone by 7500.
        pBones[i].translation.y += y;
      }
    }

    // The mirror flag comes from the snapshot, not from any clip timing.
    ctx.outPose.swapped = basePose.swapped;
  }


  @Override
  public float getEnd() {
    return 2500 / 1000f / getSpeed();
  }


  @Override
  public boolean canBlendFrom(AnimClip other) {
    return false;
  }


  @Override
  public boolean canFollow(AnimClip other) {
    return false;
  }


  @Override
  protected void poseAtTime(AnimContext ctx, float clipTime, Pose pose) {
    // The clip has no sampled pose, so the output is left unchanged.
    log.warn("getPoseAtTime for unblendable ", this);
  }


  @Override
  protected boolean isSwapped() {
    log.warn("shouldBeSwapped for tornado ", this);
    return false;
  }


  @Override
  public String toString() {
    return this.name;
  }

}
