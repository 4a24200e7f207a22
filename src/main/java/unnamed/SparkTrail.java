/*
 * Draws one lightning bolt per item, from a point moving along a segment of that item to a shared
 * core point. Each bolt lives 0.3 to 0.6 time units, then respawns on a new random span of the
 * segment. update configures the renderer that draw then uses, so it must run first each frame.
 */
package unnamed;

class SparkTrail {

    final WeaponMergeScene owner;
    private Vector3         currentPos, currentTail;
    private float           spawnTime = 0, duration, startOffset, endOffset;
    private LightningRenderer emitter;
    private ColorTween      color = new ColorTween();

    public SparkTrail(WeaponMergeScene owner, GameItem item) {
        this.owner = owner;
        currentPos = new Vector3();
        currentTail = new Vector3();
        emitter = new LightningRenderer(LineSize.BIG);
        emitter.setThickDepth(1);
        emitter.setSpread(0.15f);
        spawnTime = 0;
        color.set(item.getRpsType().getSole().getColor());
    }

    private void respawn(float time, Vector3 base, Vector3 tip) {
        spawnTime = time;
        duration = 0.3f + owner.random.nextFloat() * 0.3f;
        startOffset = owner.random.nextFloat();
        // The span grows with the owner's phaseProgress: start 0.4, progress 0.3 and spread -0.5
        // give end 0.4 + 0.5 * -0.5 = 0.15, which lies inside the clamp to [0, 1].
        endOffset = startOffset + (0.2f + owner.phaseProgress) * randomSpread();
        if (endOffset < 0) {
            endOffset = 0;
        } else if (endOffset > 1) {
            endOffset = 1;
        }
        currentPos.lerp(base, tip, (startOffset + endOffset) * 0.5f);
    }

    private final float randomSpread() {
        return 2 * (owner.random.nextFloat() - 0.5f);
    }

    public void update(GameClock clock, Vector3 base, Vector3 tip, Vector3 core) {
        float t = clock.getWorldTime();
        // duration is zero until the first respawn, so the first update at a positive time yields
        // an infinite p and respawns at once.
        float p = (t - spawnTime) / duration;
        if (p >= 1) {
            respawn(t, base, tip);
            p = 0;
        }
        currentPos.lerp(base, tip, startOffset + (endOffset - startOffset) * p);
        currentTail.copyFrom(core);
        emitter.setWidth(1 + p * 2);
        emitter.configure(clock, currentPos, currentTail, color, false);
    }

    public void draw(GameClock clock) {
        emitter.draw(clock);
    }
}
