/*
 * Builds and shows a popup dialog from the dialog_popup_layout resource, with a message and up to
 * two buttons. Both public entry points go through showAny. It resolves the message text, can
 * guard against a duplicate popup with a shared AtomicBoolean, fills and shows the layout, and
 * wires Ok to PopupOkClickListener and cancellation to PopupCancelListener. Those listeners call
 * the callback's accept or cancel, and the editor callback's onClose after its onOpen.
 */
package com.garvinex.swords.views;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.garvinex.swords.R;
import com.garvinex.swords.views.autoscale.SwAutoScaleTextView;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.Logger;
import unnamed.StringUtil;

public class DialogUtil {
    static final Logger log = new Logger(DialogUtil.class);

    /**
     * Shows the dialog with no duplicate guard and returns whether it was actually shown.
     */
    public static boolean showDialog(final Activity activity, final EffectEditorCallback listener,
           final int stringId, final Object formatArg, final int okTextId, final int cancelTextId,
           final DialogCallback callback) {
        return showAny(activity, null, listener, null, stringId, formatArg, callback, okTextId, cancelTextId);
    }

    /**
     * Works like showDialog, but skips and returns false while shown is already true. The flag
     * stays set for the dialog's lifetime and is cleared on Ok, on cancel, or when the show fails.
     */
    public static boolean showDialogOnce(final Activity activity, final AtomicBoolean shown, final EffectEditorCallback listener,
           final int stringId, final Object formatArg, final int okTextId, final int cancelTextId,
           final DialogCallback callback) {
        return showAny(activity, shown, listener, null, stringId, formatArg, callback, okTextId, cancelTextId);
    }


    private static boolean showAny(final Activity        activity,
                                   final AtomicBoolean   shown,
                                   final EffectEditorCallback dialogListener,
                                   final Object          rawText,
                                   final int             stringId,
                                   final Object          formatArg,
                                   final DialogCallback  callback,
                                   final int             okTextId,
                                   final int             cancelTextId) {
        // callback must be non-null, because both the Ok and the cancel listener call it without
        // checking.
        log.assertNotNull(callback, "okCancelNotify is null");
        final Spanned message;

        // The message comes from the first of these that applies: a Spanned rawText used as is, a
        // String rawText (stringId must then be 0), the resource string with formatArg inserted,
        // or the plain resource string. Any text that is not already Spanned is parsed as HTML.
        if(rawText instanceof Spanned) {
            message = (Spanned) rawText;
        }
        else {
            final String string;
            if(rawText != null) {
                log.assertTrue(stringId == 0, "showAny rawString and stringId both set");
                string = (String)rawText;
            }
            else if(formatArg != null)
                string = StringUtil.getStringInsertObject(stringId, formatArg);
            else
                string = StringUtil.getString(stringId);

            message = Html.fromHtml(string);
        }

        // getAndSet claims the flag atomically, so when two callers race on the same flag only one
        // proceeds. The text is resolved first so that a skipped call can still log its message.
        if(shown != null && shown.getAndSet(true)) {
            log.debug("showAny already shown, skip ", message);
            return false;
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        View popupLayout = inflater.inflate(R.layout.dialog_popup_layout, null);

        // This window background frame is built here but installed only after the show succeeds.
        final WindowFrameDrawable roundedDrawable = new WindowFrameDrawable(true, 15, false);

        ViewGroup root = ((ViewGroup) popupLayout.findViewById(R.id.dialogRoot));
        SwAutoScaleTextView textView = (SwAutoScaleTextView) popupLayout.findViewById(R.id.dialogText);
        SwButton buttonCancel = (SwButton) popupLayout.findViewById(R.id.buttonCancel);
        SwButton buttonOk = (SwButton) popupLayout.findViewById(R.id.buttonOk);

        textView.setText(message);
        // A zero text id hides the button with INVISIBLE rather than GONE, so the button still
        // keeps its space in the layout.
        if (okTextId != 0) {
            buttonOk.setText(okTextId);
            buttonOk.setVisibility(View.VISIBLE);
        } else {
            buttonOk.setVisibility(View.INVISIBLE);
        }

        if (cancelTextId != 0) {
            buttonCancel.setText(cancelTextId);
            buttonCancel.setVisibility(View.VISIBLE);
        } else {
            buttonCancel.setVisibility(View.INVISIBLE);
        }

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(popupLayout);

        // If showing fails, the claimed flag is released so that a later call can try again.
        // onOpen is not called in that case, so no onClose is owed.
        if(!StringUtil.showDialogSafely(dialog)) {
            log.debug("failed ", message);
            if(shown != null) shown.set(false);
            return false;
        }
        // onOpen runs only after a successful show, and pairs with the onClose in the Ok or cancel
        // listener.
        if(null != dialogListener)
            dialogListener.onOpen();
        log.debug("showAny ", message);

        dialog.getWindow().setBackgroundDrawable(roundedDrawable);
        // Touches outside are ignored, but back still cancels through PopupCancelListener. The
        // Cancel button reaches the same path via DialogDismissClickListener, so every non-Ok exit
        // is handled in one place.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new PopupCancelListener(message, shown, dialogListener, callback));
        buttonCancel.setOnClickListener(new DialogDismissClickListener(dialog));
        buttonOk.setOnClickListener(new PopupOkClickListener(message, shown, dialogListener, callback, dialog));
        return true;
    }
}
