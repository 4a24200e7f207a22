package unnamed;

/**
 * Each delivered state results in one of these calls, either right away or once the server
 * answers.
 */
public interface NpcDeadListener {
    /**
     * Called when the result of a {@link LevelState} is available
     *
     * @param future the completed state
     */
    void onComplete(LevelState future);

    /**
     * Called if the server call failed
     * @param future original call to post result
     * @param exception server exception
     */
    void onFailure(LevelState future, ServiceException exception);
}
