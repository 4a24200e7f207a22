package unnamed;

/** Frozen state for an attack.
 */
public class AttackSnapshot extends SizedNode implements Cloneable {

  AnimClip clip;      ///< Clip
  float time;         ///< Playing time
  WeaponRenderable[] weapons;       ///< Weapon renderables captured during attack
  EffectSpawner[] spawners;         ///< Effect spawners captured during attack

  @Override
  public Object clone() {
    return copy();
  }
  
  public AttackSnapshot copy() {
    try {
      // Shallow copy: the clip and both arrays are shared with the original, not duplicated.
      return (AttackSnapshot)super.clone();
    } catch (CloneNotSupportedException e)
    { throw new FatalException("clone failed"); }
  }

  @Override
  protected int computeSize() {
    // Counts 8 bytes for the clip and time fields plus whatever the two captured arrays report.
    return 8 + arraySize(weapons) + arraySize(spawners);
  }
}
