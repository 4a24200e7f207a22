/*
 * Estimates a loaded battle's size from three snapshots taken when the object is built. The
 * constructor needs non-null battleView, battleAssets and animator on the loader, so it must run
 * before freeMemory. computeSize adds 12 to the size of each snapshot that is present; with sizes
 * 100, absent and 50 the result is 162.
 */
package unnamed;

/*
    estimates the memory used by a loaded battle's snapshots and visual effect clips
*/
class BattleSizeEstimator extends BaseEstimator
{

    AttackSnapshot viewSnapshot;
    AnimationSet vfxClips;
    AttackSnapshot taclips;

    public BattleSizeEstimator(float value, BattleLoader loader)
    {
        super(value);
        viewSnapshot = loader.battleView.snapshot();
        vfxClips = loader.battleAssets.saveState();
        taclips = loader.animator.snapshot();
    }

    @Override
    protected int computeSize()
    {
        int size = 12;

        if (viewSnapshot != null)
        {
            size += viewSnapshot.getSize();
        }

        if (vfxClips != null)
        {
            size += vfxClips.getSize();
        }

        if (taclips != null)
        {
            size += taclips.getSize();
        }
        return size;
    }

}
