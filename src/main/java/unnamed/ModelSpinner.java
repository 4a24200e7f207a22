/*
 * Produces a model rotation over time for the chosen spin mode, combined with a fixed base
 * rotation. Timing starts at the first getRotation call after construction or setMode. The result
 * is cached per time value, and the same Quaternion object is returned and overwritten on every
 * call.
 */
package unnamed;

public class ModelSpinner {
  private SpinMode mode;
  private float lastAngle;  //stash input from previous call
  private float startTime;  // time when current mode was entered (seconds)
  private final Quaternion baseRotation  = new Quaternion();
  private final Quaternion rotation = new Quaternion();
  private boolean started = false;
  private float randomOffset = 0;

  private Vector3 axis = new Vector3();
  private Quaternion flipRotation = new Quaternion();

  private final float period;  // seconds to complete one rotation


  public ModelSpinner(SpinMode mode, float rotationPeriod) {
    this.period = rotationPeriod;
    setMode(mode);
  }


  public void setBaseRotation(Quaternion val) {
    baseRotation.copyFrom(val);
  }


  public void setMode(SpinMode mode) {
    this.mode = mode;
    if (mode == SpinMode.TUMBLE) {
      // Random phase of up to one turn, so tumbling models do not start in step.
      randomOffset = (float) Math.random();  // 0..1
    } else {
      randomOffset = 0f;
    }

    started = false;
  }


  public SpinMode getMode() {
    return mode;
  }


  private void startIfNeeded(float time) {
    if (!started) {
      startTime = time;
      // NaN never equals any time, so the first call always computes a rotation.
      lastAngle = Float.NaN;
      started = true;
    }
  }


  public Quaternion getRotation(float time) {  // time in seconds
    startIfNeeded(time);
    if (time == lastAngle) return rotation;

    float elapsed = (time - startTime);
    // Turns completed: with a 4 s period, 1 s elapsed gives 0.25, a 90-degree spin.
    float circuitCount = (time - startTime) / period + randomOffset;


    switch (mode) {
      case SPIN:
        rotation.setAxisAngle(360 * circuitCount, 0, 1, 0);
        break;

      case TUMBLE:
        // The axis tilts up and down with the sine of the turn count, which makes the spin wobble.
        axis.set(1, (float) Math.sin(circuitCount), 0);
        axis.normalize();

        rotation.setAxisAngle(360 * circuitCount, axis.x, axis.y, axis.z);
        break;

      case FLIP:
        // spin continuously
        rotation.setAxisAngle(360 * circuitCount, 0, 1, 0);

      {
        float tt = elapsed * 0.1f;
        // tt runs from 0 to 2 over each 10 s of elapsed time; its whole part is 0 in the first 5 s
        // and 1 in the next 5 s.
        tt = (tt - (float) Math.floor(tt)) * 2f;
        // The eased input reaches 1 after 0.3 of each 5 s half, that is, after 1.5 s.
        float flipAngle = (tt - ((float) Math.floor(tt))) * 3.3333333f;

        flipAngle = AnimSet.easeInOutSine(flipAngle);
        // Adding the whole part starts the second half's flip a further 180 degrees around.
        flipAngle += (float) Math.floor(tt);

        flipRotation.setAxisAngle(180 * flipAngle, 1f, 0f, 0f);
        rotation.multiplyInto(flipRotation, rotation);
      }
      break;

      case NONE:
        rotation.setIdentity();
        break;

      case X90:
        rotation.copyFrom(Quaternion.ROT_X_90);
        break;
    }


    // Applied for every mode, so NONE yields just the base rotation.
    baseRotation.multiplyInto(rotation, rotation);


    lastAngle = time;
    return rotation;
  }

  @Override
  public String toString() {
    return mode.toString();
  }

}
