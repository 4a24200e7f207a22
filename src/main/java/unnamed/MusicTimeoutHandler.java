package unnamed;

import android.os.Handler;
import android.os.Message;

/**
 * Used only by MusicPlayer. Delivers the delayed stop message.
 */
final class MusicTimeoutHandler extends Handler {

    @Override
    public void handleMessage(Message m) {
        MusicPlayer.onStopTimeout();
    }

}
