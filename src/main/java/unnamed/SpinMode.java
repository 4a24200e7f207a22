/*
 * Rotation styles that ModelSpinner.getRotation switches on.
 */
package unnamed;

public enum SpinMode {
  SPIN,
  TUMBLE,
  FLIP,
  NONE,
  X90
}
