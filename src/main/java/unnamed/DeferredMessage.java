/*
 * Captures what, arg1 and obj at creation; send hands them to the captured BattleReceiver, which
 * checks validity at that moment, so sending after a reset is dropped.
 */
package unnamed;

/**
 * A message prepared now and sent later, through the sender it was obtained from.
 */
public class DeferredMessage {
    private final BattleReceiver sender;
    private final int what;
    private final int arg1;
    private final Object obj;

    DeferredMessage(BattleReceiver sender, int what, int arg1, Object obj) {
        this.sender = sender;
        this.what = what;
        this.arg1 = arg1;
        this.obj = obj;
    }

    public void send() {
        sender.send(what, arg1, obj);
    }
}
