/*
 * Gives playback its own thread: prepares a Looper, publishes SoundHandler as playHandler, then
 * loops.
 */
package unnamed;

import android.os.Looper;

final class SoundLooperTask implements Runnable {
    @Override
    public void run (){
        Looper.prepare();
        SoundEffect.playHandler = new SoundHandler(this);
        Looper.loop();
    }

}
