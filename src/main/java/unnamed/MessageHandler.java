package unnamed;

import android.os.Handler;
import android.os.Message;

/**
 * Calls {@link BattleScreen#refreshState()} for each message received.
 */
class MessageHandler extends Handler {

    final BattleScreen owner;

    MessageHandler(BattleScreen bs) {
        this.owner = bs;
    }

    @Override
    public void handleMessage(Message msg) {
        // The message contents are ignored; any message triggers a refresh.
        owner.refreshState();
    }
}
