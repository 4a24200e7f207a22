package unnamed;

/** Holds an anim clip to jump to next. */
class ClipJumpSlot {
  private AnimClip nextClip;
  final AnimatedCharacter owner;

  ClipJumpSlot(AnimatedCharacter owner) {
    this.owner = owner;
  }

  /** Sets the clip to jump to next, overwriting any clip set before. */
  public synchronized void setNext(AnimClip nextClip) {
    AnimatedCharacter.log.checkNotNull(nextClip, "nextClip is null");
    if (this.nextClip != null)
      if (this.nextClip.getCategory() != nextClip.getCategory())
        AnimatedCharacter.log.warn("jumpToClip ", nextClip, " category conflicts and overwrites jumpNextClip ", this.nextClip);
      else
        AnimatedCharacter.log.warn("jumpNextClip ", this.nextClip, " not null, will be overwritten with same category");
    this.nextClip = nextClip;
  }
  
  /** Takes and removes jump-next clip, if set, and instantiates it through the owner. May return null. */
  final synchronized AnimClip takeNext() {
    // Reading and clearing happen under the same lock, so a concurrent setNext either lands before
    // and is taken, or lands after and waits for the next take.
    final AnimClip nextClip = this.nextClip;
    this.nextClip = null;
    // Instantiation goes through the owner so each jump gets its own clip instance; a null slot
    // yields null.
    return nextClip!=null ? owner.wrapClip(nextClip) : nextClip;
  }
}
