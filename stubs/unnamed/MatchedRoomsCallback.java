// Stand-in for the realtime lobby/room client SDK (not available here): room search, create and delete callbacks.
package unnamed;

public interface MatchedRoomsCallback {
    void on2_4_1_getAllRooms(RoomListEvent roomListEvent);

    void on2_4_2_getAllRooms(RoomListEvent roomListEvent);

    void on2_7_DeleteRoom(RoomResponse result);

    void on2_9_CreateRoom(RoomResponse result);

    void on2_11_NamesResponse(NamesResponse response);

    void onGetAllRoomsDone(IdsResponse result);

    void onGetMatchedRoomsDone(MatchedRoomsResponse result);
}
