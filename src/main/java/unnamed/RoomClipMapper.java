/*
 * Resolves each requested clip by delegating to its room's chooseNextClip.
 */
package unnamed;

class RoomClipMapper implements ClipResolver {
    final Room room;

    RoomClipMapper(Room room) {
        this.room = room;
    }

    @Override
    public AnimClip resolve(AnimClip clip) {
        return room.chooseNextClip(clip);
    }

}
