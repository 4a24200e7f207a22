package com.garvinex.swords.views;

import unnamed.Quest;

/** A listener that is notified when a room has been selected */
public interface SwRoomSelectListener {
    /**
     * Receives the room the user picked.
     */
    void onSelect(Quest select);
}
