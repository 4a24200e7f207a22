package unnamed;

import android.os.Handler;
import android.os.Message;

/**
 * Calls {@link BattleScreen#doBlink()} for each message received.
 */
class MessageHandler extends Handler {

    final BattleScreen owner;

    MessageHandler(BattleScreen bs) {
        this.owner = bs;
    }

    @Override
    public void handleMessage(Message msg) {
        // The message contents are ignored; any message triggers the next blink.
        owner.doBlink();
    }
}
