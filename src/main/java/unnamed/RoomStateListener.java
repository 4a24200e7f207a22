/*
 * Sends room subscribe, unsubscribe, leave and join results to the client room named in the reply,
 * and sends live room info replies to the manager. A type 0 reply whose room the client holds is
 * passed to that room, while unknown rooms and other types are only logged. A join refused with
 * type 4 is checked against the pending join request. When the target room already has at least
 * its raid's player maximum, the request is marked as failed for too many players. Property update
 * results are only logged, and room data, lock and unlock results are ignored. Each handler except
 * onUpdatePropertyDone catches and logs its own exceptions.
 */
package unnamed;

class RoomStateListener implements RoomStateCallback
{
    final RaidLobbyManager manager;

    RoomStateListener(RaidLobbyManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void onUnSubscribeRoomDone(RoomResponse roomEvent)
    {
        try
        {
            // Only type 0 replies reach the room, which carries out the unsubscribe on its own
            // side.
            if (roomEvent.getType() == 0)
            {
                final RoomSession clientRoom = manager.clientRoom(roomEvent.getRoom().getId());
                if (clientRoom != null)
                {
                    clientRoom.onUnSubscribeRoomDone(roomEvent);
                }
                else
                {
                    manager.log.warn("onUnSubscribeRoomDone no match ",
                            manager.describeRoomResult(roomEvent));
                }
            }
            else
            {
                manager.log.warn("onUnSubscribeRoomDone failed ", roomEvent.getType());
            }
        }
        catch(Exception ex)
        {
            manager.log.error("onUnSubscribeRoomDone got ", ex);
        }
    }

    @Override
    public void onSubscribeRoomDone(RoomResponse roomEvent)
    {
        try
        {
            // The subscribe reply is handed to the room with the same id; a reply for an unknown
            // room only logs a warning.
            if (roomEvent.getType() == 0)
            {
                final RoomSession clientRoom = manager.clientRoom(roomEvent.getRoom().getId());
                if (clientRoom != null)
                {
                    clientRoom.onSubscribeRoomDone(roomEvent);
                }
                else
                {
                    manager.log.warn("onSubscribeRoomDone no match ",
                            manager.describeRoomResult(roomEvent));
                }
            }
            else
            {
                manager.log.warn("onSubscribeRoomDone failed ", roomEvent.getType());
            }
        }
        catch(Exception ex)
        {
            manager.log.error("onSubscribeRoomDone got ", ex);
        }
    }

    @Override
    public void onLeaveRoomDone(RoomResponse result)
    {
        try
        {
            // A failed leave changes no client state; only its type is logged.
            if (result.getType() == 0)
            {
                final RoomSession clientRoom = manager.clientRoom(result.getRoom().getId());
                if (clientRoom != null)
                {
                    clientRoom.onLeaveRoomDone(result);
                }
                else
                {
                    manager.log.warn("onLeaveRoomDone no match ", manager.describeRoomResult(result));
                }
            }
            else
            {
                manager.log.warn("onLeaveRoomDone failed ", result.getType());
            }
        }
        catch(Exception ex)
        {
            manager.log.error("onLeaveRoomDone got ", ex);
        }
    }

    @Override
    public void onJoinRoomDone(RoomResponse result)
    {
        try
        {
            if (result.getType() == 0)
            {
                final String id = result.getRoom().getId();
                final RoomSession clientRoom = manager.clientRoom(id);
                if (clientRoom != null)
                {
                    clientRoom.onJoinRoomDone(result);
                }
                else
                {
                    // Joins are only sent through rooms the client holds, so a success for an
                    // unknown id is logged as an error.
                    manager.log.error("onJoinRoomDone SUCCESS ", id, " not found");
                }
            }
            // 4 is BAD_REQUEST, e.g. the room is full
            else if (result.getType() == 4)
            {
                final RoomRequest request = manager.getPendingRequest();
                // The refusal is interpreted only when the pending request is a join; its target
                // comes from request.joinId, not from the reply.
                if (request.type == RoomRequestType.JOIN_ROOM)
                {
                    final RoomSession room = manager.clientRoom(request.joinId);
                    if (room != null)
                    {
                        final int members = room.getCount();
                        final int max = room.getServerRaid().maxNPlayers;
                        // Example: 4 members with maxNPlayers 4 marks the request as too many
                        // players, while 3 of 4 only logs a warning and leaves the request
                        // unmarked.
                        if (members >= max)
                        {
                            manager.log.info("onJoinRoomDone BAD_REQUEST room full ",
                                    members, " >= ", max);
                            request.setErrorTooManyPlayers();
                        }
                        else
                        {
                            manager.log.warn("onJoinRoomDone BAD_REQUEST not full? ",
                                    members, " < ", max);
                        }
                    }
                    else
                    {
                        manager.log.error("onJoinRoomDone BAD_REQUEST not found ", request.joinId);
                    }
                }
                else
                {
                    // A type 4 reply while another request type is pending is only logged.
                    manager.log.warn("onJoinRoomDone BAD_REQUEST not JOIN_ROOM ", request.type);
                }
            }
            else
            {
                manager.log.warn("onJoinRoomDone failed ", result.getType());
            }
        }
        catch(Exception ex)
        {
            manager.log.error("onJoinRoomDone got ", ex);
        }
    }

    @Override
    public void onGetLiveRoomInfoDone(LiveRoomInfoResponse result) {
        try
        {
            // The manager updates the pending set and the rooms; any exception it throws is logged
            // here instead of reaching the socket client.
            manager.onGetLiveRoomInfoDone(result);
        }
        catch(Exception ex)
        {
            manager.log.error("onGetLiveRoomInfoDone got ", ex);
        }
    }

    @Override
    public void onRoomDataDone(LiveRoomInfoResponse message) {
    }

    @Override
    public void onUpdatePropertyDone(LiveRoomInfoResponse event) {
        // Both outcomes are logged at debug level only, and no room state changes.
        if (event.getType() == 0)
        {
            manager.log.debug("room onUpdatePropertyDone OK ", event.getRoom().getId());
        }
        else
        {
            manager.log.debug("room onUpdatePropertyDone failed ", event.getType());
        }
    }

    @Override
    public void onLockDone(byte result) {
    }

    @Override
    public void onUnlockDone(byte result) {
    }
}
