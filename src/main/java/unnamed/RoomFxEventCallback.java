/*
 * Room effect event sink: END_OF_CLIP hands its clip to the room's finishClip, and any other event
 * type is reported through Room.log.fail.
 */
package unnamed;

class RoomFxEventCallback implements EventSink {
    final Room room;

    RoomFxEventCallback(Room room) {
        this.room = room;
    }

    @Override
    public void accept(TimedEvent event) {
        switch (event.type) {
            case END_OF_CLIP:
                room.finishClip(event.clip);
                break;
            default:
                Room.log.fail("roomFxEventCallback unexpected ", event.type);
                break;
        }

    }
}
