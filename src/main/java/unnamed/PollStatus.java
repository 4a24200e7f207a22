package unnamed;

/**
 * Connection status for network polling updates
 */
public enum PollStatus {
    OK,
    PROBLEM,
    /**
     * Set together with stopping polling. Only setUpdateListener resets it.
     */
    UNRECOVERABLE;
}
