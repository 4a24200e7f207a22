/*
 * Handles play requests on the sound looper thread: what picks the effect by ordinal and arg1
 * restores the float gain from its bits before playRandom runs.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Handler for sound play requests.
 */
class SoundHandler extends Handler {
    final SoundLooperTask task;

    SoundHandler(SoundLooperTask looperTask) {
        task = looperTask;
    }

    @Override
    public void handleMessage (Message msg) {
        long now = SystemClock.uptimeMillis();
        int ordinal = msg.what;
        int gi = msg.arg1;
        int queueMs = msg.arg2;
        SoundEffect.fromOrdinal(ordinal).playRandom(Float.intBitsToFloat (gi), SoundEffect.random);
        // Milliseconds the request waited: now minus startTime, less the offset recorded by
        // enqueue.
        int itemSpent = (int) (now - SoundEffect.startTime) - queueMs;
    }
}
