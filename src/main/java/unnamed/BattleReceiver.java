/*
 * Binds a MessageHandler2 to the round current when the sender was made; every send asks the
 * handler whether that round is still current and drops the message if not. The round also travels
 * in each message's arg2.
 */
package unnamed;

import android.os.Message;

/**
 * Sends messages to one MessageHandler2 for the round in which it was handed out; once the
 * handler is reset, the sender is invalid and what it sends is dropped.
 */
public class BattleReceiver {
    private final MessageHandler2 target;
    private final int round;

    BattleReceiver(MessageHandler2 target, int round) {
        this.target = target;
        this.round = round;
    }

    public boolean isValid() {
        // Delegates to isCurrent, so the answer can change between calls once the handler is
        // reset.
        return target.isCurrent(round);
    }

    /** Sends now: the handler gets it on its looper. */
    public void send(int what, int arg1, Object obj) {
        // Even a zero delay posts to the handler's queue, so the message is handled later on its
        // looper, never inside this call.
        sendDelayed(what, arg1, obj, 0);
    }

    public void sendDelayed(int what, int arg1, Object obj, long delayMillis) {
        // Checked at send time only; a message queued before a reset is still delivered.
        if (!isValid()) {
            MessageHandler2.log.debug("dropped ", what, " to ", target);
            return;
        }
        Message msg = target.handler.obtainMessage(what, arg1, round, obj);
        target.handler.sendMessageDelayed(msg, delayMillis);
    }

    /** A message to send later through this sender. */
    public DeferredMessage obtain(int what, int arg1, Object obj) {
        // Validity is checked when the DeferredMessage is sent, not here.
        return new DeferredMessage(this, what, arg1, obj);
    }
}
