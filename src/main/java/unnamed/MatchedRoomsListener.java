/*
 * Handles room search, creation and deletion results for the raid lobby manager. Matched rooms
 * from the lobby query go to the manager, which requests live info for each of them. A type 7
 * result turns on the time-limited public-only filter and repeats the query. A second type 7 while
 * the filter is still on is only reported to analytics. Create results go to the manager, and
 * delete results are only logged.
 */
package unnamed;

class MatchedRoomsListener implements MatchedRoomsCallback
{
    final RaidLobbyManager manager;

    MatchedRoomsListener(RaidLobbyManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void on2_11_NamesResponse(NamesResponse response) {
    }

    @Override
    public void onGetMatchedRoomsDone(MatchedRoomsResponse result)
    {
        try
        {
            if (result.getType() == 0)
            {
                manager.log.debug("onGetMatchedRoomsDone requesting liveRoomInfo for ",
                        result.getRoomIds().length, " rooms");

                // Passes the matched room infos themselves; the manager filters them and tracks
                // which ones are still pending.
                manager.onAllLiveRoomInfo(result.getRoomIds());
            }
            else if (result.getType() == 7)
            {
                // This guard stops the retry from looping: while the filter is on,
                // requestLobbyRooms adds a RAID_STATE condition, and a repeated type 7 ends here
                // instead of querying again.
                if (RaidLobbyManager.isLobbyTooBigFilterOn())
                {
                    manager.log.warn("RC7 with PUBLIC filter already on");
                    Analytics.trackEvent("Raid QOS", "LobbyTooBig", "error", 1000);
                }
                else
                {
                    manager.log.warn("RC7, turn on PUBLIC filter");
                    RaidLobbyManager.setLobbyTooBigFilter();
                    manager.requestLobbyRooms();
                }
            }
            else
            {
                manager.log.warn("onGetMatchedRoomsDone failed ", result.getType());
            }
        }
        catch(Exception ex)
        {
            manager.log.error("onGetMatchedRoomsDone got ", ex);
        }
    }

    @Override
    public void on2_4_1_getAllRooms(RoomListEvent roomListEvent) {
    }

    @Override
    public void on2_4_2_getAllRooms(RoomListEvent roomListEvent) {
    }

    @Override
    public void onGetAllRoomsDone(IdsResponse result)
    {
        manager.log.error("onGetAllRoomsDone not used?");
        try
        {
            if (result.getType() == 0)
            {
                manager.log.debug("onGetAllRoomsDone requesting liveRoomInfo for ",
                        result.getIds().length, " rooms");

                for (String id : result.getIds())
                {
                    // No pending set is filled on this path, so these replies never mark the lobby
                    // as loaded in onGetLiveRoomInfoDone.
                    manager.client.requestLiveRoomInfo(id);
                }
            }
            else
            {
                manager.log.warn("onGetAllRoomsDone failed ", result.getType());
            }
        }
        catch(Exception ex)
        {
            manager.log.error("onGetAllRoomsDone got ", ex);
        }
    }

    @Override
    public void on2_7_DeleteRoom(RoomResponse result)
    {
        // Deletion changes no client state; removals of rooms are handled when the room-destroyed
        // event arrives.
        manager.log.debug("onDeleteRoomDone ", manager.describeRoomResult(result));
    }

    // Result of creating a room.
    @Override
    public void on2_9_CreateRoom(RoomResponse result) {
        manager.onCreateRoomDone(result);
    }
}
