package unnamed;

/**
 * State delivered to a {@link NpcDeadListener}; by default it completes immediately
 */
public class LevelState {
    /**
     * Calls onComplete synchronously and never onFailure. Subclasses may defer the call.
     */
    public void deliverTo(NpcDeadListener listener) {
        listener.onComplete(this);
    }
}
