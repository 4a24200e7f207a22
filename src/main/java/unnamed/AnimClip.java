/*
 * Base class for animation clips: holds a name, a category and an event track, and leaves pose
 * sampling, end time and left/right swap state to subclasses. advanceFx is called with increasing
 * clip times; it remembers the previous time so each call fires only the events in between, plus
 * one end-of-clip event when the end is crossed. applyPose samples into the context's source pose,
 * syncs the context, then brings the item bones in line with this clip's swap state. canBlendFrom
 * and canFollow are the rules callers use when switching clips.
 */
package unnamed;

import java.util.ArrayList;
import java.util.EnumSet;

public abstract class AnimClip {
    static final Logger log;

    /**
     * Clips in these categories refuse to follow any clip in canFollow; only DEATH is listed.
     */
    private static final EnumSet<AnimCategory> uninterruptible;

    private boolean started;
    private final EventTrack fxChannel;
    /**
     * NaN until the first advanceFx call, which restarts it at 0.
     */
    private float prevTime;

    protected final String name;
    protected final AnimCategory category;

    static {
        log = new Logger(AnimClip.class);
        uninterruptible = EnumSet.of(AnimCategory.DEATH);
    }

    /**
     * Picks an index in [0, size-1]; for example size 3 and a random value of 0.7 give floor(2.1)
     * = 2. Returns null for a null or empty list.
     */
    public static AnimClip pickRandom(
            ArrayList<? extends AnimClip> list) {
        if(list == null || list.size() == 0) {
            return null;
        }

        int randomIndex =
                (int)Math.floor(list.size() * Math.random());
        return (AnimClip)list.get(randomIndex);
    }

    /**
     * Shares the source clip's event track but starts a fresh playback state, so the copy fires
     * its events again from time 0.
     */
    protected AnimClip(AnimClip clip) {
        this.prevTime = Float.NaN;
        this.started = false;
        this.name = clip.name;
        this.category = clip.category;
        this.fxChannel = clip.fxChannel;
    }

    public AnimClip(String name, AnimCategory category) {
        this.prevTime = Float.NaN;
        this.started = false;
        this.name = name;
        this.category = category;
        // The default track starts with sampleCount 0, so dispatchRange does nothing until an
        // event is added.
        this.fxChannel = new EventTrack("default", 0);
    }

    public String getName() {
        return this.name;
    }

    public boolean nameEquals(String name) {
        return this.name.equalsIgnoreCase(name);
    }

    public AnimCategory getCategory() {
        return this.category;
    }

    public EventTrack getFxChannel() {
        return this.fxChannel;
    }

    protected float getSpeed() {
        return 1.0f;
    }

    protected final float scaleBySpeed(float value) {
        return getSpeed() * value;
    }

    public boolean isImmutable() {
        return false;
    }

    public void advanceFx(float toTime, EventSink sink) {
        if (isImmutable()) {
            log.error( "playFxChannel for immutable ", this );
            return;
        }
        
        // The first call dispatches from time 0, so events at the very start are included.
        if(!this.started) {
            this.prevTime = 0.0f;
            this.started = true;
        }
        
        // Both ends are scaled by getSpeed, but the end-of-clip test below uses unscaled times.
        getFxChannel().dispatchRange(scaleBySpeed( this.prevTime ),
                                     scaleBySpeed(toTime), sink);
        
        float end = getEnd();
        // Fires only on the call that crosses the end: previous 0.9, target 1.1, end 1.0 fires
        // once; the next call starts at 1.1 and does not.
        if(this.prevTime < end && toTime >= end) {
            sink.accept(TimedEvent.endOfClipEvent(this));
        }

        this.prevTime = toTime;
    }


    public final float getDuration() {
        return getEnd() - getStart();
    }

    public final float getStart() {
        return 0.0f;
    }

    public void applyPose(AnimContext context, float t) {
        poseAtTime(context, t, context.sourcePose);
        context.syncPose();
        // When the pose's swap flag disagrees with this clip, the right and left item bones are
        // copied with Bone.copy and the flag is updated, so the held items follow the clip's hand
        // assignment.
        if(context.outPose.swapped != isSwapped()) {
            Bone.copy( context.outPose.bones[context.rightItemBone],
                    context.outPose.bones[context.leftItemBone] );
            context.outPose.swapped = isSwapped();
        }

    }

    public final void applyPoseAt(AnimContext ctx, int modelIndex,
                                  float t, Bone out) {
        applyPose(ctx, t);
        // Output bones are indexed by animation track, so the model bone index is mapped first.
        int trackIndex = ctx.mapModelToAnim(modelIndex);
        out.set(ctx.outPose.bones[trackIndex]);
    }

    /**
     * Refuses to blend only when both clips share an idle-like category, for example idle into
     * idle.
     */
    public boolean canBlendFrom(AnimClip clip) {
        return clip.category != this.category || !this.category.isIdleLike;
    }

    /**
     * False for DEATH clips and for a JOIN clip that would follow an IDLE clip.
     */
    public boolean canFollow(AnimClip clip) {
        return !AnimClip.uninterruptible.contains(this.category)
                && (this.category != AnimCategory.JOIN ||
                            clip.category != AnimCategory.IDLE);
    }

    /**
     * Compares base clips, so a blend is judged by the clip it blends into.
     */
    public final boolean sameCategoryAs(AnimClip clip) {
        AnimClip base0 = getBase();
        AnimClip base1 = clip.getBase();
        return base0.getCategory()
                .equals(base1.getCategory());
    }

    protected AnimClip getBase() {
        return this;
    }

    protected abstract void poseAtTime(AnimContext animContext,
                                       float f, Pose pose);

    public abstract float getEnd();

    protected abstract boolean isSwapped();

    @Override
    public String toString() {
        String name = this.name;
        if(isSwapped()) {
            name = name + " (swapped)";
        }

        return name;
    }
}
