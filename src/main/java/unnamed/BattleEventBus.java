/*
 * Sends battle events through a message handler's sender. Each event travels as its enum ordinal
 * in the first integer, and the second integer is always zero. An event can be obtained as a
 * deferred message, sent with data, sent with null data, or sent through sendDelayed. release
 * resets the handler.
 */
package unnamed;

/**
 * Sends battle events through the receiver of the given message handler.
 */
public class BattleEventBus {
    
    private final MessageHandler2 tracker;
    private final BattleReceiver trackerEvents;
    
    public BattleEventBus(MessageHandler2 tracker) {
        this.tracker = tracker;
        this.trackerEvents = tracker.newSender();
    }
    
    public DeferredMessage getEvent(BattleEvent event) {
        return trackerEvents.obtain(event.ordinal(), 0, null);
    }
    
    public void sendEvent(BattleEvent event, Object data) {
        trackerEvents.send(event.ordinal(), 0, data);
    }
    public void clearEvent(BattleEvent event) {
        trackerEvents.send(event.ordinal(), 0, null);
    }
    
    public void sendIndexedEvent(BattleEvent event, int index) {
        trackerEvents.sendDelayed(event.ordinal(), 0, null, index);
    }

    public void release() {
        // The constructor already calls newSender on the handler, so a null handler fails there
        // rather than here.
        if (tracker != null) {
            tracker.reset();
        }
    }
}
