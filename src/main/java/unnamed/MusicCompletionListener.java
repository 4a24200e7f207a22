package unnamed;

import android.media.MediaPlayer;

/**
 * Used only by MusicPlayer, all methods synchronized.
 */
final class MusicCompletionListener implements MediaPlayer.OnCompletionListener {
    @Override
    public void onCompletion(MediaPlayer mp) {
        MusicPlayer.onTrackCompleted();
    }

}
