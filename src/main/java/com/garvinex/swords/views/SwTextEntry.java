/*
 * Short-text entry overlay with a label, an error line and OK and Cancel buttons inside a framed
 * layout. setConfig supplies the length limits, sanitizer and callback that validation relies on,
 * so it belongs before showEditor, which sizes the box from the screen, validates the starting
 * text and brings up the keyboard. Edits and editor actions reach validate, onTextDone and
 * onCancel through helper listeners; both finishing paths lock the controls, hide the keyboard and
 * post the outcome 500 ms later. The bad-word set is static and therefore shared by every
 * instance.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;
import com.garvinex.swords.views.autoscale.SwAutoScaleTextView;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.Logger;
import unnamed.Sanitizer;
import unnamed.StringUtil;

public class SwTextEntry extends FrameLayout {

    static Logger log = new Logger(SwTextEntry.class);

    public SwTextEntry(Context context, AttributeSet attrs) {
        super (context, attrs);
        init(context);
    }

    public SwTextEntry(Context context) {
        super(context);
        init(context);
    }

    private ViewGroup topLayout;
    private SwAutoScaleTextView label;
    EditText editText;

    @SuppressWarnings("FieldCanBeLocal")
    private SwAutoScaleTextView errorText;

    SwButton okButton;

    @SuppressWarnings("FieldCanBeLocal")
    private SwButton cancelButton;

    private void init(Context context) {
        SwApplication.initEditMode(this);

        LayoutInflater linflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        linflater.inflate(R.layout.text_entry_short, this);
        setClickable(true);

        topLayout = (ViewGroup) findViewById(R.id.topLayout);
        label = (SwAutoScaleTextView) findViewById(R.id.editTextLabel);
        editText = (EditText) findViewById(R.id.editTextShort);
        errorText = (SwAutoScaleTextView) findViewById(R.id.editTextError);
        okButton = (SwButton) findViewById(R.id.editTextOk);
        cancelButton = (SwButton) findViewById(R.id.editTextCancel);

        WindowFrameDrawable rgd = new WindowFrameDrawable(false, 15, false);
        topLayout.setBackgroundDrawable(rgd);

        okButton.setOnClickListener(new TextEntryConfirmClickListener(this));
        cancelButton.setOnClickListener(new TextEntryClearClickListener(this));

        // The edit text starts disabled; showEditor asserts this and enables it, and onTextDone
        // and onCancel disable it again, so its enabled state marks an open session.
        editText.setEnabled(false);
        editText.addTextChangedListener(new FilteringTextWatcher(this));
        editText.setOnEditorActionListener(new TextEntryEditorActionListener(this));
    }

    /**
     * Works on the trimmed text and gates the OK button. Only the too-short case is silent when
     * complain is false; too long and bad words always show an error. The bad-word check matches
     * the whole lowercased text, so with foo in the set, " FOO " is rejected but foobar is not.
     */
    final void validate(String text, boolean complain) {
        text = text.trim();
        errorText.setText("");
        int length = text.length();
        if(length < minLength) {
            if(complain) errorText.setText(R.string.too_short);
            setOkEnabled(false);
        } else if(length > maxLength) {
            errorText.setText(R.string.too_long);
            setOkEnabled(false);
        } else if(badWords.contains(StringUtil.toLowerCaseUs(text))) {
            errorText.setText(R.string.screen_name_bad_words);
            setOkEnabled(false);
        } else {
            setOkEnabled(true);
        }
    }

    private void setOkEnabled(boolean enable) {
        okButton.setEnabled(enable);
        // A disabled OK button is drawn at half opacity.
        okButton.setSwAlpha(enable ? 1f : 0.5f);
    }

    private boolean stickyHighlight;
    private int minLength, maxLength;
    Sanitizer filter;

    TextEntryCallback callback;

    public void setConfig(boolean stickyHighlight, int hintStringId, int labelStringId,
                          int minLength, int maxLength, int ems, Sanitizer sanitizer,
                          TextEntryCallback callbackIn) {
        callback = callbackIn;
        this.filter = sanitizer;
        this.stickyHighlight = stickyHighlight;
        this.minLength = minLength;
        this.maxLength = maxLength;
        label.setText(labelStringId);
        editText.setHint(hintStringId);
        editText.setEms(ems);
    }

    public Sanitizer getFilter() {
        return filter;
    }

    /**
     * Shared by all instances and stored lowercased by addBadWord, matching validate's lowercased
     * lookup.
     */
    private static final Set<String> badWords =
            Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public void addBadWord(String word) {
        badWords.add(StringUtil.toLowerCaseUs(word));
    }

    public void clearBadWords() {
        badWords.clear();
    }

    /**
     * Checks only this view's own visibility, unlike View.isShown, which also requires every
     * ancestor to be visible.
     */
    @Override
    public boolean isShown() {
        return getVisibility() == VISIBLE;
    }

    public void showEditor(String initialText) {
        log.assertFalse(editText.isEnabled(), "showEditor already enabled");
        log.debug("showEditor");

        editText.setText(initialText);
        editText.setEnabled(true);
        errorText.setText("");

        // Figure out a text size that will fit in the box.
        final float shortSide = SwApplication.getScreenShortSide();
        // A 1080 px short side gives 54 px text and a box height of round(359.64) = 360 px.
        final float textSize = shortSide * 0.05f;
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        final int heightPx = Math.round(shortSide * 0.333f);
        topLayout.getLayoutParams().height = heightPx;
        // The height is changed on the existing layout params, so forceLayout marks the layout to
        // be measured again.
        topLayout.forceLayout();

        okButton.getHelper().setStickyPressedHighlight(false);
        // complain is false so empty starting text disables OK without showing the too-short
        // error.
        validate(initialText, false);
        cancelButton.setEnabled(true);
        setVisibility(VISIBLE);
        editText.requestFocus();
        // The keyboard request runs 300 ms later through ShowKeyboardRunnable rather than right
        // after requestFocus.
        editText.postDelayed(new ShowKeyboardRunnable(this), 300);
    }

    public void hideEditor() {
        // INVISIBLE keeps the overlay's layout space; the edit text's enabled state is left as it
        // was.
        setVisibility(INVISIBLE);
        okButton.getHelper().setStickyPressedHighlight(false);
    }

    /**
     * Rejects a name the sanitizer would change, then checks the length range; unlike validate it
     * does no trimming and no bad-word check, and a null filter skips the sanitizer test.
     */
    public boolean isValid(String name) {
        if (filter != null && !(name.equals(filter.sanitize(name)))) {
            return false;
        }
        int length = name.length();
        return length >= minLength && length <= maxLength;
    }

    final void onTextDone() {
        String screenName = editText.getText().toString().trim();
        if (isValid(screenName)) {
            editText.setEnabled(false);
            okButton.setEnabled(false);
            cancelButton.setEnabled(false);
            // With stickyHighlight the OK button keeps its pressed look while the result waits to
            // be delivered.
            if (stickyHighlight) {
                okButton.getHelper().setStickyPressedHighlight(true);
            }
            hideKeyboard();
            // Delivery of the trimmed name is posted 500 ms later via DeliverTextRunnable, after
            // every control has been locked.
            postDelayed(new DeliverTextRunnable(this, screenName), 500);
        } else {
            // Invalid text leaves the editor open and the controls enabled.
            log.error("textDone not valid: ", screenName);
        }
    }

    final void onCancel() {
        editText.setEnabled(false);
        okButton.setEnabled(false);
        cancelButton.setEnabled(false);
        hideKeyboard();
        postDelayed(new CancelRunnable(this), 500);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) SwApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
