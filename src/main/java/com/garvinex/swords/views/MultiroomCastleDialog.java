/*
 * Builds and shows a titleless dialog with a size field and Create and Cancel buttons, using an
 * optional AtomicBoolean as a show-once guard. The flag is set before showing. It is cleared again
 * if showing fails, on cancel through ResetOnCancelListener, or on Create through OkClickListener,
 * which passes the parsed size to the listener. The method returns true only when the dialog was
 * shown.
 */
package com.garvinex.swords.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.garvinex.swords.R;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.Logger;
import unnamed.StringUtil;

public class MultiroomCastleDialog {

    static Logger log = new Logger(MultiroomCastleDialog.class);

    public static boolean show(Activity activity, AtomicBoolean shownRef, SwValueChangeListener valueChangeListener) {
        // getAndSet claims the flag atomically, so a second call while the first dialog is open
        // returns false; a null flag turns the guard off.
        if (shownRef != null && shownRef.getAndSet(true)) {
            log.d("MultiroomCastleEditDialog already shown, skipping");
            return false;
        }

        View contentView = activity.getLayoutInflater().inflate(R.layout.multiroom_castle_edit_dialog_layout, null);
        Drawable contentDrawable = new WindowFrameDrawable(true, 15 , false);

        ViewGroup dialogRoot = (ViewGroup) contentView.findViewById(R.id.dialogRoot);
        EditText sizeField = (EditText) contentView.findViewById(R.id.multiroomCastleEditDialogSizeField);
        SwButton cancelButton = (SwButton) contentView.findViewById(R.id.buttonCancel);
        SwButton okButton = (SwButton) contentView.findViewById(R.id.buttonOk);

        okButton.setText("Create");
        cancelButton.setText("Cancel");

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        if (!StringUtil.showDialogSafely(dialog)) {
            log.d("failed");
            // Releasing the flag here lets a later call try again after a failed show.
            if (shownRef != null) shownRef.set(false);
            return false;
        }

        log.d("showAny");
        dialog.getWindow().setBackgroundDrawable(contentDrawable);

        // The back key can cancel the dialog, but touching outside it cannot.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        dialog.setOnCancelListener(new ResetOnCancelListener(shownRef));
        cancelButton.setOnClickListener(new CancelClickListener(dialog));
        okButton.setOnClickListener(new OkClickListener(shownRef, valueChangeListener, sizeField, dialog));

        return true;
    }
}
