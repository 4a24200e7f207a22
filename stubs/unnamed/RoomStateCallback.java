// Stand-in for the realtime lobby/room client SDK (not available here): answers to room requests.
package unnamed;

public interface RoomStateCallback {
    void onSubscribeRoomDone(RoomResponse result);

    void onUnSubscribeRoomDone(RoomResponse result);

    void onJoinRoomDone(RoomResponse result);

    void onLeaveRoomDone(RoomResponse result);

    void onGetLiveRoomInfoDone(LiveRoomInfoResponse result);

    void onRoomDataDone(LiveRoomInfoResponse result);

    void onUpdatePropertyDone(LiveRoomInfoResponse result);

    void onLockDone(byte result);

    void onUnlockDone(byte result);
}
