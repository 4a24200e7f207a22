package unnamed;

/** Mutable state of a mesh attached to bone */
class WeaponState {
  /** Defines resource, either existing Item, or non-item resource */
  GameItem item;
  EffectBase effect;
  ResourceSource source;
  /** Current model */
  RenderNode model;
  BaseWeapon weapon;

  final void rebuildEffect() {
    // Requires weapon to be non-null; the effect's positioner follows the current model.
    final EffectBase nEffect = weapon.getAnimationAt(3);
    if (nEffect != null)
      nEffect.positioner = weapon.getModelBounds(model);
    this.effect = nEffect;
  }

  final void refreshEffect() {
    if (weapon != null)
      if (effect == null || !Element.sameElement(weapon.getModelDef(), effect.getEffect()))
        rebuildEffect();
  }

  final void update() {
    final RenderNode currentModel = model;
    // Model is read once into a local so unbind applies to one consistent node.
    currentModel.unbind();
    if (effect != null) {
      effect.unbind();
    }
  }
}
