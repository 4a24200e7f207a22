/*
 * Crossfades from an outgoing clip (clip0) into an incoming clip (clip1) and is itself a clip, so
 * blends can nest when a new blend starts from one still running. Time t is clip1's own time.
 * clip0 is sampled at t + blendStart - clip0Start, and the weight is t / blendDuration. For
 * example, with blendStart 2.0, clip0Start 0.5 and blendDuration 0.25, t = 0.1 samples clip0 at
 * 1.6 and clip1 at 0.1 with weight 0.4. When a new blend is built on an existing one, inner blends
 * already finished at the new start time are cut away, so nesting does not grow without limit.
 * Left/right item swaps between the two clips get their own blend of the item bones.
 */
package unnamed;

public class BlendedClip extends AnimClip {
    private static final Logger log;

    private final AnimClip clip0;
    /**
     * True only for the trimmed form, whose clip0 is null; such a clip can no longer sample or
     * advance its outgoing side.
     */
    private final boolean clip0Trimmed;
    private final float clip0Start;
    private final AnimClip clip1;
    private final float blendStart;
    private final float blendDuration;
    private boolean easeBlend;

    static {
        log = new Logger(BlendedClip.class);
    }

    private BlendedClip(
            AnimClip clip1, float clip0Start, float blendStart,
            float blendDuration) {
        // Name and category come from the incoming clip, so the blend reports as clip1.
        super(clip1.name, clip1.category);

        this.easeBlend = false;
        // Trimmed form: the outgoing clip has finished blending, so only clip1 remains; poseAtTime
        // clamps t to blendDuration for it.
        this.clip0 = null;
        this.clip0Start = clip0Start;
        this.clip1 = clip1;
        this.blendStart = blendStart;
        this.blendDuration = blendDuration;
        this.clip0Trimmed = true;
    }

    public BlendedClip(
            AnimClip clip0, float clip0Start, AnimClip clip1,
            float blendStart, float blendDuration) {
        super(clip1.name, clip1.category);

        this.easeBlend = false;
        if(clip0 instanceof BlendedClip ) {
            BlendedClip blended = (BlendedClip)clip0;
            // Replaces inner blends that have finished by blendStart with trimmed copies before
            // nesting.
            if(blended.hasBlendedBefore( blendStart )) {
                clip0 = blended.cloneWithoutBlendsBefore( blendStart );
            }

            // Counts how many blends are stacked through clip0, for the warning below.
            int depth = 0;
            AnimClip nested = clip0;
            while( nested instanceof BlendedClip ) {
                depth = depth + 1;
                nested = ((BlendedClip)nested).clip0;
            }
            
            if(depth > 5) {
                BlendedClip.log.warn( "tW ", blendStart, " deep nesting ",
                                   depth, ": ", this );
            }
        }
        this.clip0 = clip0;
        this.clip0Start = clip0Start;
        this.clip1 = clip1;
        this.blendStart = blendStart;
        this.blendDuration = blendDuration;
        this.clip0Trimmed = false;
    }

    /**
     * actualTime is in the outer timeline, the same frame as blendStart. With no clip0 or an
     * idle-like clip0, the blend is done once the crossfade window ends; otherwise it is done only
     * after clip0 itself has ended, and the crossfade is asserted to end no later than clip0,
     * within 0.001.
     */
    private boolean blendDoneAt(float actualTime) {
        boolean hasBlendedCheck0;
        if(this.clip0 == null || this.clip0.category.isIdleLike) {
            hasBlendedCheck0 =
                    actualTime >= (this.blendStart + this.blendDuration);
        } else {
            float tBlendDone = this.blendStart + this.blendDuration;
            float tClip0Done = this.clip0Start + this.clip0.getEnd();
            BlendedClip.log.assertTrue(tBlendDone <= 0.001f + tClip0Done,
                           "blendEndsBefore tBlendDone ",
                           tBlendDone, ", tClip0Done ", tClip0Done );
            hasBlendedCheck0 = actualTime > tClip0Done;
        }

        return hasBlendedCheck0;
    }

    /**
     * True if this blend or any blend nested through clip0 is done at t.
     */
    private boolean hasBlendedBefore(float t) {
        return blendDoneAt( t )? true :
                this.clip0 instanceof BlendedClip ?
                       ((BlendedClip)this.clip0).hasBlendedBefore( t ) :
                            false;
    }

    /**
     * Rebuilds the chain down to the first level that is done at t and replaces that level with
     * its trimmed form, keeping the offsets of each level above it. If no level down the chain is
     * done, it logs and returns this unchanged.
     */
    private BlendedClip cloneWithoutBlendsBefore(float t) {
        if(blendDoneAt( t )) {
            return new BlendedClip( this.clip1, this.clip0Start,
                                    this.blendStart, this.blendDuration);
        }

        BlendedClip clip0;
        if(!(this.clip0 instanceof BlendedClip)) {
            BlendedClip.log.error("cloneWithoutBlendsBefore reached non-blended clip0? ",
                              this.clip0);
            clip0 = this;
        } else {
            clip0 =
                    ((BlendedClip)this.clip0).cloneWithoutBlendsBefore( t );
            clip0 = new BlendedClip(clip0, this.clip0Start, this.clip1,
                                    this.blendStart, this.blendDuration);
        }

        return clip0;
    }

    @Override
    public EventTrack getFxChannel() {
        // A blend has no event track of its own; its events come from advanceFx on its two clips.
        throw new FatalException("getFxChannel not supported for " + this);
    }

    @Override
    public void advanceFx(float toTime, EventSink sink) {
        // Warns when a trimmed blend is advanced to a time before its crossfade would have ended.
        BlendedClip.log.warnIf(this.clip0Trimmed &&
                                  toTime < this.blendDuration - 0.0001f,
                          "playFxChannel clip0WasTrimmed, t ", toTime,
                          " < blendDuration ", this.blendDuration );
        // Converts clip1 time to clip0's local time, using the same offset as poseAtTime.
        float actualTime = this.blendStart - this.clip0Start;
        actualTime += toTime;

        // Only an untrimmed blend still drives the outgoing clip's events, so both clips can fire
        // during the crossfade.
        if(!this.clip0Trimmed) {
            this.clip0.advanceFx( actualTime, sink );
        }

        this.clip1.advanceFx(toTime, sink);
        return;
    }

    @Override
    public boolean canBlendFrom(AnimClip clip) {
        // Delegates to the outgoing clip, since that is the one being blended from.
        return this.clip0 != null ? this.clip0.canBlendFrom(clip)
                : super.canBlendFrom(clip);
    }

    @Override
    public boolean canFollow(AnimClip clip) {
        return this.clip1.canFollow(clip);
    }

    @Override
    public float getEnd() {
        // Ends with clip1, so the blend's duration is measured in clip1's time.
        return this.clip1.getEnd();
    }

    @Override
    protected void poseAtTime(AnimContext ctx, float t, Pose out) {
        AnimClip clip1;
        // A trimmed blend has no clip0 to sample during the crossfade, so early times are clamped
        // to its end, with an assertion that the gap is under 0.1.
        if(this.clip0 == null && t < this.blendDuration) {
            BlendedClip.log.warn("t ", t, " < blendDuration ",
                              this.blendDuration,
                              " forcing t = blendDuration; ", this );
            BlendedClip.log.assertTrue(this.blendDuration - t < 0.1f,
                           "Big error! t ", t, " < blendDuration ",
                           this.blendDuration, " forcing t = blendDuration; ",
                           this );
            t = this.blendDuration;
        }

        float time = t + this.blendStart;
        float w = t / this.blendDuration;
        // Negative t, before clip1 starts, shows clip0 alone.
        if(w < 0.0f) {
            BlendedClip.log.trace("getPoseAtTime w " + w );
            this.clip0.poseAtTime(ctx, time - this.clip0Start, out);
            return;
        } else if( w >= 1.0f) {
            this.clip1.poseAtTime(ctx, t, out);
            return;
        } else {
            if(this.easeBlend) {
                w = AnimSet.easeInOutSine(w);
            }

            // The context's rest and scratch poses serve as buffers for the two samples, so their
            // contents are overwritten on every call.
            this.clip0.poseAtTime(ctx, time - this.clip0Start, ctx.restPose);
            boolean swapped0 = ctx.restPose.swapped;

            clip1 = this.clip1;
            clip1.poseAtTime(ctx, t, ctx.scratchPose);
            boolean swapped1 = ctx.scratchPose.swapped;
            // Each of these is true when a sampled pose's flag differs from its own clip's swap
            // state.
            boolean swapped2 =
                    swapped0 ^ this.clip0.isSwapped();
            boolean swapped3 =
                    swapped1 ^ this.clip1.isSwapped();
            // True when the two sampled poses disagree on swap, or the two clips do.
            boolean changedSwappedState =
                    swapped0 == swapped1
                            &&
                            this.clip0.isSwapped() == this.clip1.isSwapped()
                                ? false : true;
            Bone tmp0 = null;
            Bone tmp1 = null;
            // Item bones are blended in global space, pairing each hand's bone across the swap so
            // an item does not fly between hands. tmp0 collects the blend for the left item bone
            // and tmp1 for the right.
            if(changedSwappedState) {
                // blend the item bones separately, matching left and right across the swap
                int rightIndex = ctx.rightItemBone;
                int leftIndex = ctx.leftItemBone;

                tmp0 = ctx.restPose.tmpA;
                tmp1 = ctx.restPose.tmpB;
                Bone scratchA = ctx.scratchPose.tmpA;
                Bone scratchB = ctx.scratchPose.tmpB;

                int scratchIndex0 = swapped3 ? rightIndex : leftIndex;
                AnimContext.boneToGlobal(swapped2 ? rightIndex :
                                             leftIndex, ctx.restPose, scratchA);

                AnimContext.boneToGlobal(scratchIndex0, ctx.scratchPose, scratchB);
                tmp0.interpolate(scratchA, scratchB, w);

                int scratchIndex1 = swapped3 ? leftIndex : rightIndex;
                AnimContext.boneToGlobal(swapped2 ? leftIndex :
                                             rightIndex, ctx.restPose, scratchA);
                AnimContext.boneToGlobal(scratchIndex1, ctx.scratchPose, scratchB);
                tmp1.interpolate(scratchA, scratchB, w);
            }

            // Blends every bone normally first; the item bones are overwritten below when the swap
            // state changed.
            out.blend(ctx.restPose, ctx.scratchPose, w);
            out.swapped = swapped1;
            // Rebuilds each item bone in out from its global blend computed above, then marks out
            // with clip1's swap state.
            if(changedSwappedState) {
                Bone scratch = ctx.scratchPose.tmpA;
                Bone leftBone = out.bones[ctx.leftItemBone];

                AnimContext.boneToGlobal(leftBone.index, out, scratch);
                scratch.relativeTo(scratch);
                scratch.add(tmp0, leftBone);

                Bone rightBone = out.bones[ctx.rightItemBone];
                AnimContext.boneToGlobal(rightBone.index, out, scratch);
                scratch.relativeTo(scratch);
                scratch.add(tmp1, rightBone);

                out.swapped = this.clip1.isSwapped();
            }

            return;
        }
    }

    @Override
    protected boolean isSwapped() {
        // The blend's swap state is clip1's.
        return this.clip1 == null ? false : this.clip1.isSwapped();
    }

    @Override
    protected AnimClip getBase() {
        return this.clip1;
    }

    @Override
    public String toString() {
        // Formats like "(A<>B 0: 0.5, 1: 2.0, blend 0.25)", nesting for chained blends.
        String result = "(" + this.clip0 + "<>"+ this.clip1;
        result += " 0: " + this.clip0Start;
        result += ", 1: " + this.blendStart;
        result += ", blend " + this.blendDuration;
        if(this.isSwapped()) {
            result += " swapped";
        }

        return result + ")";
    }
}
