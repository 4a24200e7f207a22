package unnamed;

import java.util.ArrayList;

/**
 * Collects the events of one room update. End-of-clip events of the room's own clips go to the
 * room at once; every event is handed on to the caller's sink by flush, after the update.
 */
class RoomCallback implements EventSink {
    private final EventSink roomEvents;
    private EventSink sink;
    private final ArrayList<TimedEvent> pending = new ArrayList<TimedEvent>();

    RoomCallback(Room room) {
        this.roomEvents = new RoomFxEventCallback(room);
    }

    /** Starts collecting for the given sink (which may be null). */
    void setSink(EventSink sink) {
        this.sink = sink;
        pending.clear();
    }

    @Override
    public void accept(TimedEvent event) {
        if (event.type == EventType.END_OF_CLIP && event.clip != null) {
            roomEvents.accept(event);
        }
        pending.add(event);
    }

    static void flush(RoomCallback callback, EventSink sink) {
        if (sink != null && sink == callback.sink) {
            for (TimedEvent event : callback.pending) {
                sink.accept(event);
            }
        }
        callback.pending.clear();
    }
}
