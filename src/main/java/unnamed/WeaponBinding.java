package unnamed;

/** Binds an item or resource model to a bone of its owner's pose.
 */
public class WeaponBinding implements SceneVisitor {

  private static final Logger log = new Logger(WeaponBinding.class);

  String boneName;

  public ColorTween colorFilter = new ColorTween();

  private FloatTween poseOverride = null;   ///< Optional pose offset to add to pose update
  private int boneIndex;
  WeaponState state;

  private final AnimatedCharacter owner;

  /** True unless the bone name ends with "_item"; selects how the bone transform is applied. */
  private boolean usesItemModel;

  /** Creates weapon binding.
   * @param owner actor whose pose the model binds to.
   * @param item item to bind, or null to use source
   * @param source defining source, used only if item is null.
   * @param boneName bind name. Names ending in "_item" bind through the pose joint.
   */
  public WeaponBinding(AnimatedCharacter owner, GameItem item, ResourceSource source, String boneName) {
    this.owner = owner;
    setBoneName(boneName);
    if (item!=null)
      setItem(item);
    else {
      log.checkNotNull(source, "SwBindObject objectSource is null");
      bindSource(source);
    }
    // A null bone name counts as empty, so it never ends with "_item" and selects the
    // skeleton-bone transform.
    usesItemModel = ! (boneName == null ? "" : boneName).endsWith("_item");
  }

  /** Make temporary renderable from current weapon info. */
  public WeaponRenderable createRenderable() {
    return new WeaponRenderable(this);
  }

  public GameItem getItem() {
    return state.item;
  }

  public BaseWeapon getWeapon() {
    return state.weapon;
  }

  /** Sets current bone name and clears the cached bone index. */
  public void setBoneName(String boneName) {
    this.boneName = boneName;
    // -1 marks the index as unresolved; resolveBoneIndex looks the name up again on next use.
    boneIndex = -1;   ///< clear cache for recalculation
  }

  private int resolveBoneIndex() {
    if (boneIndex==-1) {
      // A missing bone stays -1, so the lookup and warning repeat on every call until the name
      // changes.
      boneIndex = owner.pose.findBone(boneName);
      log.warnIf(boneIndex==-1, "pose has no bone " + boneName);
    }
    return boneIndex;
  }

  public void render(GameClock clock) {
    applyBone(clock);

    clock.applyPosition(colorFilter);

    // NaN marks that no fade scale was swapped; it is only restored below when an override was
    // applied.
    float animSpeed = Float.NaN;
    final FloatTween poseOverride = getPoseOverride();
    if (poseOverride != null) {
      poseOverride.advance(clock);
      // The previous fade scale (the clock scale materials read as alpha) is kept so it can be put
      // back after the mesh is drawn, limiting the override to this model.
      animSpeed = clock.multiplyScale(poseOverride.value);
    }

    // Local copy so a concurrent setItem swap cannot mix two states within one frame.
    final WeaponState state = this.state;
    // render item mesh
    state.model.draw(clock);
    clock.resetPosition();

    if (poseOverride != null)
      clock.setUniformScaleValue(animSpeed);

    // render effects if any
    if (state.effect != null)
      state.effect.draw(clock);

    // Balances the transform pushed in applyBone; every render path must pop exactly once.
    clock.popModel();
  }

  @Override
  public void visit(GameClock clock, SizedNode savedState) {
    final WeaponRenderable weapon = (WeaponRenderable) savedState;
    applyBone(clock);

    // render item mesh
    state.model.draw(clock);

    // render effects if any
    if (weapon.effect != null) {
      // A fresh effect is built from the saved spawner's spec, so the live binding's effect is
      // left untouched.
      final EffectBase effect = weapon.effect.getEffect().createEffect(3);
      effect.positioner = state.weapon.getModelBounds(state.model);
      effect.restoreState(clock, weapon.effect);
    }
    clock.popModel();
  }

  private void bindSource(ResourceSource source) {
    if (source.isDb())
      setItem(source.getItem());
    else {
      final WeaponState newState = new WeaponState();
      newState.source = source;
      newState.item = null;
      newState.model = ResourceLoader.loadBlocking2(source);
      newState.weapon = null;
      newState.effect = null;
      // The state is built completely before assignment so readers never see a half-filled one.
      state = newState;   ///< swap to public state
    }
  }

  /** Sets current item.
   * @param item item to bind */
  public void setItem(GameItem item) {
    final WeaponState newState = new WeaponState();
    newState.item = item;
    newState.source = null;
    // Non-weapon items carry no effect; weapons rebuild theirs from the new model.
    newState.model = item.loadModel();
    if (item instanceof BaseWeapon) {
      newState.weapon = (BaseWeapon) item;
      newState.rebuildEffect();
    } else {
      newState.weapon = null;
      newState.effect = null;
    }
    state = newState;   ///< swap to public state
  }

  /** Sets pose override */
  public void setPoseOverride(FloatTween poseOverride) {
    this.poseOverride = poseOverride;
  }

  /** Disables pose override */
  public void clearPoseOverride() {
    poseOverride = null;
  }

  public FloatTween getPoseOverride() {
    return poseOverride;
  }

  public void refreshBinding() {
    // rebuild effect if needed
    state.refreshEffect();
  }

  public RenderNode getModel() {
    return state.model;
  }

  public void applyBone(GameClock clock) {
    // Regular bones use the skeleton matrix, "_item" bones use the pose joint matrix.
    if (usesItemModel)
      clock.pushModel(owner.loadedAnimation.overlay.getBonePose(resolveBoneIndex()));
    else // _item
      clock.pushTransform(owner.pose.getBone(resolveBoneIndex()));
  }

  /** Updates model and effect of the current state. */
  public void update() {
    final WeaponState tmp = state;
    tmp.update();
  }

  public EffectBase getEffect() {
    return state.effect;
  }

  @Override
  public String toString() {
    return boneName + " " + state.item;
  }
}
