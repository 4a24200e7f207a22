package unnamed;

/** Temporary object holding weapon info of an actor,
 * to render it later with a fresh binding. */
public class WeaponRenderable extends SizedNode {

  /** Defines resource, either existing Item, or non-item resource */
  final GameItem item;
  final ResourceSource source;
  final String boneName;
  final EffectSpawner effect;

  protected WeaponRenderable(WeaponBinding wb) {
    // Captures fields from one state snapshot so item, source and effect agree.
    final WeaponState state = wb.state;
    item = state.item;
    source = state.source;
    boneName = wb.boneName;
    final EffectBase en = state.effect;
    // Stores a spawner rather than the live effect so later rendering does not depend on it.
    effect = en != null ? en.createSpawner() : null;
  }

  /** Renders this weapon and its effects. */
  protected void render(AnimatedCharacter owner, GameClock clock) {
    // A new binding is created on every render; the item wins over the source when both are set.
    final WeaponBinding weapon = new WeaponBinding(owner, item, source, boneName);
    weapon.visit(clock, this);
  }

  @Override
  protected int computeSize() {
    // Item and source references count 8 bytes each, plus the spawner size when present.
    return 8+8 + (effect!=null ? effect.getSize() : 0);
  }
}
