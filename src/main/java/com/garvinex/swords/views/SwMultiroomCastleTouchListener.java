package com.garvinex.swords.views;

import android.view.MotionEvent;
import android.view.View;

import com.garvinex.common.json.SwFloorPlan;

import unnamed.StringUtil;

/** Listener that receives touch events on the multi-room castle layout and trasforms these into
 * room selections for use in view rendering */
class SwMultiroomCastleTouchListener implements View.OnTouchListener {
    final SwMultiroomCastleView castleView;   ///< view to change selection on

    /** Default constructor */
    SwMultiroomCastleTouchListener(SwMultiroomCastleView castleView) {
        this.castleView = castleView;
    }

    /** Called when the user touches the castle view
     * @return always true
     */
    public boolean onTouch(View v, MotionEvent event) {
        // Only the finger-up event acts; down and move events are consumed without effect.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!castleView.doorEditing) {
                // Touch coordinates are truncated to whole pixels before the room lookup; a miss
                // returns null and nothing changes.
                SwFloorPlan.Room touchedRoom = castleView.findRoomAt((int) event.getX(), (int) event.getY());
                if (touchedRoom != null) {
                    SwMultiroomCastleView.log.e("touchedRoom successful with coords " + touchedRoom.getX() + " " + touchedRoom.getY() + " " + touchedRoom.getWidth() + " " + touchedRoom.getHeight());
                    castleView.infoLayout.setSelectedRoom(touchedRoom);
                    // Redraw so the new selection is shown.
                    castleView.invalidate();
                }
            } else {
                // Door editing is permitted only on test phones; anywhere else, being in edit mode
                // throws.
                if (!StringUtil.isRestrictedRegion()) {
                    throw new IllegalStateException("in edit mode for doors on non test phone");
                }
                castleView.handleTouch((int) event.getX(), (int) event.getY());
                castleView.invalidate();
            }
        }
        // Every event is consumed, so this listener also receives the rest of each gesture.
        return true;
    }
}
