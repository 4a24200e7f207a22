/*
 * A list row that shows one invite's contact name and address beside a checkbox, with a background
 * shade set by row position. setData stores the item and copies its contact and selected flag into
 * the views, and setRowIndex picks the shade. Clicks anywhere on the row go to a RowClickListener
 * built with this row.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;
import com.garvinex.swords.views.autoscale.SwAutoScaleTextView;

import unnamed.Logger;

public class SwInviteRow extends LinearLayout {
    static private Logger log = new Logger(SwInviteRow.class);

    InviteItem item;
    CheckBox checkBox;
    private SwAutoScaleTextView nameView;
    private SwAutoScaleTextView addressView;
    private boolean phoneMode;
    private boolean striped = true;
    private int rowIndex;


    public SwInviteRow(Context context) {
        super(context);
        init(context);
    }

    public SwInviteRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        SwApplication.initEditMode(this);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root adds the layout's children to the row itself, so the
        // findViewById lookups below only work after this call.
        layoutInflater.inflate(R.layout.invite_row_layout, this);

        checkBox = (CheckBox) findViewById(R.id.inviteCheckbox);
        nameView = (SwAutoScaleTextView) findViewById(R.id.inviteName);
        addressView = (SwAutoScaleTextView) findViewById(R.id.inviteAddress);

        setClickable(true);
        setOnClickListener(new RowClickListener(this));
    }

    public void setPhoneMode(boolean phoneMode) {
        this.phoneMode = phoneMode;
    }

    public void setRowIndex(int index) {
        rowIndex = index;
        // Odd indexes are striped: index 3 gives 3 & 1 = 1, so true, and index 4 gives false. The
        // background is only set here, so a row that is never given an index keeps its default
        // background.
        striped = (index & 1) != 0;
        updateStripe();
    }

    public void setData(InviteItem invite) {
        this.item = invite;
        bindRow();
    }

    private void updateStripe() {
        // Both colors are black with different alpha: 0x60 (96 of 255) for striped rows and 0xa0
        // (160) for the rest, so neighbouring rows differ in darkness.
        setBackgroundColor(striped ? 0x60000000 : 0xa0000000);
    }



    //--------------------------------------------------------------------------
    // Internals

    private void bindRow() {
        nameView.setText(item.contact.getDisplayName());
        addressView.setText(item.contact.getAddress());
        checkBox.setChecked(item.selected);
    }


}
