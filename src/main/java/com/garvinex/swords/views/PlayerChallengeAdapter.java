/*
 * List adapter over room updates. It renders each one as a SwPlayerChallengeRow built with the
 * adapter's current challenge type, and it can find an entry by user.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.garvinex.common.json.SwMPRoomUpdate;
import com.garvinex.common.json.SwServerMPChallenge;
import com.garvinex.common.json.SwServerUser;

import java.util.Collection;

import unnamed.MessageFilter;

/** for ListView to show the room players, one SwPlayerChallengeRow each */
class PlayerChallengeAdapter extends ArrayAdapter<SwMPRoomUpdate> {
    /**
     * This is read only when a new row is created, so recycled rows keep the type they were built
     * with.
     */
    SwServerMPChallenge.Type type;

    @Override
    public View getView(final int index, final View convertView, final ViewGroup viewGroup) {
        SwPlayerChallengeRow row;

        // A convertView of any other class is not reused, and a fresh row is created instead.
        if(convertView instanceof  SwPlayerChallengeRow)
            row = (SwPlayerChallengeRow)convertView;
        else
            row = new SwPlayerChallengeRow(this.getContext(), type);

        row.setPlayerData(getItem(index));

        return row;
    }

    /**
     * Scans linearly in list order and returns the first entry whose account id and screen name
     * resolve to a user equal to swServerUser, or null if none does.
     */
    public SwMPRoomUpdate findByUser(final SwServerUser swServerUser) {
        final int count = getCount();
        SwMPRoomUpdate roomUpdate;
        for(int i=0;i<count;++i) {
            roomUpdate = getItem(i);
            if(swServerUser.equals(MessageFilter.findOrCreateUser(roomUpdate.accountId, roomUpdate.screenName)))
                return roomUpdate;
        }
        return null;
    }

    /**
     * Adds each item through add() in the collection's iteration order.
     */
    @Override
    public void addAll(final Collection<? extends SwMPRoomUpdate> collection) {
        for(final SwMPRoomUpdate update : collection)
            add(update);
    }

    /**
     * Resource id 0 is passed because getView builds its own rows and never inflates a layout
     * resource.
     */
    protected PlayerChallengeAdapter(Context context) {
        super(context, 0);
    }
}
