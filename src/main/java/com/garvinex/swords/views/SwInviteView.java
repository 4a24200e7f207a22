/*
 * Shows a full-screen dialog in which the user ticks contacts to invite. The static show method
 * uses chooserOpen to allow only one dialog at a time, and wires the cancel and ok handlers only
 * once the dialog is actually showing. init fills an InviteAdapter with InviteItems for the email
 * contacts from SocialContacts, and hooks up list clicks and the select-all and clear-all buttons.
 * Each bulk change to the selected flags is followed by updateCount, which refreshes the count
 * text and the thermometer.
 */
package com.garvinex.swords.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garvinex.swords.R;
import com.garvinex.swords.views.autoscale.SwAutoScaleTextView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.Contact;
import unnamed.ContactType;
import unnamed.Logger;
import unnamed.NumberFormatter;
import unnamed.SocialContacts;
import unnamed.SocialContactsData;

public class SwInviteView extends LinearLayout {
    static final Logger log = new Logger(SwInviteView.class);

    static final AtomicBoolean chooserOpen = new AtomicBoolean(false);

    public static void show(Activity activity, InviteCallback callback) {
        // getAndSet reads and sets the flag in one atomic step, so of two quick calls only the
        // first sees false and goes on. The flag stays true after a successful show; this method
        // clears it only when showing fails.
        if (chooserOpen.getAndSet(true)) {
            log.info("showInviteChooser noStack already set");
            return;
        }

        Dialog dialog = new Dialog(activity);
        // Android requires window features to be requested before the content is set, so this call
        // must come before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        SwInviteView view = new SwInviteView(activity);
        dialog.setContentView(view);
        SwButton cancelButton = view.cancelButton;
        SwButton okButton = view.okButton;

        try {
            dialog.show();
        } catch (WindowManager.BadTokenException badTokenException) {
            log.error("showInviteChooser got ", badTokenException);
            chooserOpen.set(false);
            return;
        }

        RoundedBackgroundDrawable background = new RoundedBackgroundDrawable(false, 15, false);
        dialog.getWindow().setBackgroundDrawable(background);

        // A back press cancels and so reaches CancelListener with the callback, while a touch
        // outside the dialog is ignored. The cancel button's listener gets only the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new CancelListener(callback));
        cancelButton.setOnClickListener(new DismissClickListener(dialog));
        okButton.setOnClickListener(new OkClickListener(callback, dialog));
    }


    private ViewGroup leftPanel;
    private ViewGroup rightPanel;
    private SwButton cancelButton;
    private SwButton okButton;
    private SwButton selectAllButton;
    private SwButton clearAllButton;
    private SwAutoScaleTextView countView;
    private SwThermBulbView thermometer;
    private ListView inviteList;
    InviteAdapter adapter;



    public SwInviteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwInviteView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.invite_list_layout, this);

        leftPanel = (ViewGroup) findViewById(R.id.inviteLeftPanelLayout);
        rightPanel = (ViewGroup) findViewById(R.id.inviteRightPanelLayout);

        cancelButton = (SwButton) findViewById(R.id.cancelButton);
        okButton = (SwButton) findViewById(R.id.okButton);
        selectAllButton = (SwButton) findViewById(R.id.selectAll);
        clearAllButton = (SwButton) findViewById(R.id.clearAll);

        thermometer = (SwThermBulbView) findViewById(R.id.inviteThermometer);
        countView = (SwAutoScaleTextView) findViewById(R.id.inviteCount);

        inviteList = (ListView) findViewById(R.id.inviteList);

        // Only the left panel gets the rounded background, but both panels take its padding so
        // that their contents line up.
        RoundedBackgroundDrawable background = new RoundedBackgroundDrawable(false, 15, false);
        leftPanel.setBackgroundDrawable(background);
        int padding = background.getPadding();
        leftPanel.setPadding(padding, padding, padding, padding);
        rightPanel.setPadding(padding, padding, padding, padding);

        // The adapter must exist and be attached to the list before loadContacts, at the end of
        // init, fills it.
        adapter = new InviteAdapter(this, getContext());
        inviteList.setAdapter(adapter);
        inviteList.setOverscrollFooter(null);
        inviteList.setOnItemClickListener(new ItemClickListener(this));

        selectAllButton.setOnClickListener(new SelectAllListener(this));
        clearAllButton.setOnClickListener(new ClearAllListener(this));

        loadContacts(ContactType.EMAIL);
    }

    /**
     * Any type other than EMAIL loads phone contacts. If SocialContacts has no data yet, the
     * method logs and returns, leaving both the list and the count untouched.
     */
    private void loadContacts(ContactType type) {
        SocialContactsData socialContacts = SocialContacts.getSocialContacts();
        if (socialContacts == null) {
            log.error("testFakeData getSocialContacts is null, was loadSocialNonBlocking called?");
            return;
        }
        List<Contact> list;
        if (type == ContactType.EMAIL) {
            list = socialContacts.getEmailContacts();
        } else {
            list = socialContacts.getPhoneContacts();
        }
        log.info("testFakeData adding ", list.size(), " contacts");
        // Clearing first means that a second load replaces the rows instead of appending
        // duplicates.
        adapter.clear();
        for (Contact c : list) {
            adapter.add(new InviteItem(this, c));
            log.info("testFakeData ", c);
        }
        updateCount();
    }

    final void setSelectAll(boolean value) {
        log.info("setSelectAll ", value);
        for (int i = 0; i < adapter.getCount(); i++) {
            ((InviteItem)adapter.getItem(i)).selected = value;
        }
        // Notifying the adapter lets the list redraw its rows from the changed flags before the
        // count is refreshed.
        adapter.notifyDataSetChanged();
        updateCount();
    }

    private void updateCount() {
        int numSelected = 0;
        for (int i=0 ; i<adapter.getCount() ; i++) {
            if (((InviteItem)adapter.getItem(i)).selected) {
                numSelected++;
            }
        }
        // The fill is the selected fraction; for example, 3 of 12 contacts gives 3f / 12 = 0.25.
        // With an empty adapter this is 0f / 0, which Java evaluates to NaN.
        float percent = (float)numSelected / adapter.getCount();
        thermometer.setValue(percent);
        countView.setText(NumberFormatter.format(numSelected));
    }


}
