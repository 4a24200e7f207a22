package com.garvinex.swords.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.garvinex.common.json.SwMPRoomUpdate;
import com.garvinex.common.json.SwServerMPChallenge;
import com.garvinex.swords.views.autoscale.AutoScaleParams;
import com.garvinex.swords.views.autoscale.SwAutoScaleTextView;

/** An Arrayadapter that provides views for the player contribution rows on the multiroom castle view */
class SwMultiroomPlayerListAdapter extends ArrayAdapter<SwMPRoomUpdate> {
    final SwMultiroomCastleLayout castleLayout;   ///< castleLayout that knows the current challenge type

    /** Default constructor with parent layout & context. */
    public SwMultiroomPlayerListAdapter(SwMultiroomCastleLayout castleLayout, Context context) {
        super(context, 0);
        this.castleLayout = castleLayout;
    }

    /** Gets a text row describing a player's contribution, reusing the given view when possible */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is already a SwAutoScaleTextView; any other type
        // is replaced with a new one.
        SwAutoScaleTextView row = (convertView instanceof SwAutoScaleTextView) ? (SwAutoScaleTextView)convertView : new SwAutoScaleTextView(getContext());

        SwMPRoomUpdate update = getItem(position);
        String rowText;
        // The row wording depends on the room's current challenge type, read again for each row
        // rather than cached.
        if (castleLayout.selectedRoom.getChallenge().getType() == SwServerMPChallenge.Type.FRENZY) {
            rowText = update.screenName + " killed " + update.contribution;
        } else if (castleLayout.selectedRoom.getChallenge().getType() == SwServerMPChallenge.Type.RAID) {
            rowText = update.screenName + " did " + update.contribution + " damage";
        } else {
            // Unknown challenge types still get a row with name and bare contribution, plus a
            // warning in the log.
            SwMultiroomCastleLayout.log.warn("TODO updatePlayerList for challenge type ", castleLayout.selectedRoom.getChallenge().getType());
            rowText = update.screenName + " " + update.contribution;
        }
        row.setText(rowText);
        row.setGravity(Gravity.CENTER_HORIZONTAL);
        row.setTextColor(Color.WHITE);
        // Text size autoscales between the given fractions; it is set on every call because rows
        // are recycled.
        row.setAutoscale(new AutoScaleParams(.06f, .18f));
        return row;
    }
}
