/*
 * Pair of playback state and style for MusicPlayer; the constructor asserts both are non-null.
 */
package unnamed;

class MusicState {
    MusicState(PlaybackState state, MusicStyle style) {
        MusicPlayer.log.assertNotNull(state, "state is null" );
        MusicPlayer.log.assertNotNull(style, "style is null" );
        this.state = state;
        this.style = style;
    }

    /**
     * Not final: MusicPlayer rewrites state and style in place when stopping.
     */
    PlaybackState state;
    MusicStyle style;

    final boolean isStopped() {
        return state == PlaybackState.STOPPED;
    }

    final boolean isStarting() {
        return state == PlaybackState.STARTING;
    }

    final boolean isPlaying() {
        return state == PlaybackState.PLAYING;
    }

    final boolean isStopping() {
        return state == PlaybackState.STOPPING;
    }

    @Override
    public String toString() {
        return state + "-" + style;
    }

}
