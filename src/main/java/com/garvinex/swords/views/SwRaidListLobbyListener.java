/*
 * Lobby handler that keeps the raid list in step with lobby events. Joining sets listLoaded, and a
 * loaded room list sets statusLoaded. Leaving clears both flags, and so does a lost connection.
 * Room list, update and destroy events are each passed to the matching list view method, and lobby
 * chat messages are ignored.
 */
package com.garvinex.swords.views;

import com.garvinex.swords.SwApplication;

import java.util.ArrayList;

import unnamed.BattleRoom;
import unnamed.ChatMessage;
import unnamed.LobbyHandler;

/** Maintains the raid list actions associated with lobby notifications */
class SwRaidListLobbyListener extends LobbyHandler {
    final SwRaidListView listView;

    SwRaidListLobbyListener(SwRaidListView listView) {
        this.listView = listView;
    }

    /**
     * Joining hides the connection error and marks the list loaded; statusLoaded waits for
     * onLobbyRoomsLoaded.
     */
    @Override
    public void onJoinLobby()
    {
        listView.setConnectionErrorVisible(false);
        listView.listLoaded = true;
    }

    @Override
    public void onLobbyRoomsLoaded() {
        listView.statusLoaded = true;
    }

    @Override
    public void onLeftLobby() {
        listView.listLoaded = listView.statusLoaded = false;
    }

    @Override
    public void onRoomListUpdate(ArrayList<BattleRoom> rooms) {
        listView.updateRaids(rooms);
    }

    @Override
    public void onRoomDestroyed(BattleRoom room) {
        listView.deleteRoom(room);
    }

    @Override
    public void onRoomAddedOrUpdated(BattleRoom room) {
        listView.onRoomUpdated(room);
    }

    @Override
    public void onLobbyMessage(ChatMessage message) {

    }

    /**
     * Empties the adapter so no raids from the lost session stay shown, shows the connection error
     * and clears both loaded flags.
     */
    @Override
    public void onLostConnection() {
        SwRaidListView.log.error("onLobbyLostConnection not UI");
        listView.adapter.clear();
        listView.setConnectionErrorVisible(true);
        listView.listLoaded = listView.statusLoaded = false;
    }

    /**
     * Any failure is handled exactly like a lost connection.
     */
    @Override
    public void onFailed(Exception e) {
        onLostConnection();
    }
}
