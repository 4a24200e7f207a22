/*
 * Event sink that moves a room's state forward when a clip ends and then forwards every event to
 * an optional parent sink. ENTER and ADVANCE lead to COMBAT, and EXIT leads to FINISHED.
 */
package unnamed;

public class ChainedEventCallback implements EventSink {
    private EventSink parentEventCallback;
    final Room room;

    protected ChainedEventCallback(Room room) {
        this.room = room;
    }

    final void setParentEventCallback(EventSink parentEventCallback) {
        // Only one parent can be attached; clearing must name the same sink that was set.
        Room.log.assertNull(this.parentEventCallback, "setParentEventCallback parentEventCallback already set");
        this.parentEventCallback = parentEventCallback;
    }

    void clearParentEventCallback(EventSink callback) {
        Room.log.assertTrue(parentEventCallback == callback, "clearParentEventCallback mismatch");
        parentEventCallback = null;
    }

    @Override
    public void accept(TimedEvent event) {
        // Any other state is logged as an error, but the motion path is still cleared and frenzy
        // turned off.
        if (event.type == EventType.END_OF_CLIP) {
            switch (room.state) {
                case ENTER:
                    room.state = RoomState.COMBAT;
                    break;
                case ADVANCE:
                    room.state = RoomState.COMBAT;
                    break;
                case EXIT:
                    room.state = RoomState.FINISHED;
                    break;
                default:
                    Room.log.error("computeProcedural illegal state " + room.state);
            }
            room.motionPath = null;
            room.frenzyActive = false;
            Room.log.debug(this, " got END_OF_CLIP from procedural or channel, new state ", room.state);
        }
        if (parentEventCallback != null) {
            parentEventCallback.accept(event);
        }
    }
}
