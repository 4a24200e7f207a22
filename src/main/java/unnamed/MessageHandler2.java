/*
 * Routes Android messages for one named handler and filters them by round. Each sender is stamped
 * with the round that was current when newSender was called. handleMessage passes a message to
 * onMessage only while that round still matches.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A named message handler on a looper (the main looper unless one is given). Messages reach it only
 * through the senders that newSender() hands out; reset() drops every pending message and makes all
 * senders handed out so far invalid, so late messages of an earlier round are never handled.
 */
public abstract class MessageHandler2 implements Handler.Callback {
    protected static final Logger log = new Logger(MessageHandler2.class);

    final String id;
    final Handler handler;
    /**
     * Written under the lock in reset but read without it on the looper thread, hence volatile.
     */
    private volatile int generation;

    public MessageHandler2(String id) {
        this(Looper.getMainLooper(), id);
    }

    public MessageHandler2(Looper looper, String id) {
        this.id = id;
        // Passing this as the callback routes every message of this Handler to handleMessage.
        this.handler = new Handler(looper, this);
    }

    /** Handles one message sent through a valid sender of this handler. */
    public abstract void onMessage(int what, int arg1, Object obj);

    @Override
    public final boolean handleMessage(Message msg) {
        // arg2 carries the round the message was sent in
        if (msg.arg2 == generation) {
            onMessage(msg.what, msg.arg1, msg.obj);
        }
        return true;
    }

    /** Drops the pending messages and invalidates every sender handed out so far. */
    public synchronized void reset() {
        // Bumping the round also stops messages that old senders post after the queue has been
        // cleared.
        generation++;
        handler.removeCallbacksAndMessages(null);
    }

    /** A sender for the current round, valid until the next reset(). */
    public synchronized BattleReceiver newSender() {
        return new BattleReceiver(this, generation);
    }

    final boolean isCurrent(int round) {
        return round == generation;
    }

    @Override
    public String toString() {
        return id;
    }
}
