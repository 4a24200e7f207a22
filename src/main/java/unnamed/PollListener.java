package unnamed;

/**
 * Listener for polling updates.
 */
public interface PollListener {
    /**
     * Called only on a change of status, including from the polling thread.
     */
    void onStatusChanged(PollStatus status);

    void onScreenNameUpdate(String playerName);
}
