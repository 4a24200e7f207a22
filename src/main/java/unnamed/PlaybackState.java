package unnamed;

/** Used only by MusicPlayer */
enum PlaybackState {
    /**
     * Normal order is STARTING or PLAYING, then STOPPING, then STOPPED. STOPPING can go back to
     * PLAYING.
     */
    STOPPED, STARTING, PLAYING, STOPPING;
}
