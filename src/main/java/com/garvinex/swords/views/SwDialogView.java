/*
 * Abstract base for in-layout dialogs. During construction, initViews inflates the subclass's
 * layout into this FrameLayout, wires the OK button, installs the background drawable and touch
 * listener, and then reset leaves the dialog hidden. The view's own visibility is the open/closed
 * state: showWithNotify expects it hidden and makes it VISIBLE, and closeDialog2 expects it
 * visible and hides it. An optional EffectEditorCallback is told onOpen when shown and onClose
 * when closed through closeDialog2.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;

import unnamed.Logger;

public abstract class SwDialogView extends FrameLayout {
	static Logger log = new Logger(SwDialogView.class);
	private SwButton buttonOk;
	private DialogBackgroundDrawable backgroundDrawable;
	/**
	 * Cleared on every hide, so it must be set again after each showing.
	 */
	RectF highlightBounds;
	protected boolean showBorder;
	protected boolean borderFlag;
	/**
	 * reset does not restore this value; only subclasses change it.
	 */
	protected float borderRatio = 0.7f;
	/**
	 * Notified when the dialog is shown and when it is closed.
	 */
	private EffectEditorCallback dialogNotify;

	/**
	 * Called from initViews during construction, before any subclass field initializers or
	 * constructor body have run.
	 */
	protected abstract int getLayoutId();
	
	public SwDialogView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// initViews is overridable and runs here, so a subclass override executes before the
		// subclass constructor body.
		initViews(context);
	}

	public SwDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews(context);
	}
	
	public SwDialogView(Context context) {
		super(context);

		initViews(context);
	}
	
	protected void initViews(Context context) {
		SwApplication.initEditMode(this);
		
		LayoutInflater inflater = (LayoutInflater)context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Attaching to this view makes the inflated children direct descendants, so the
		// findViewById calls in initViews and its overrides find them.
		inflater.inflate(getLayoutId(), this);

		backgroundDrawable = new DialogBackgroundDrawable(this);
		setBackgroundDrawable(backgroundDrawable);		

		buttonOk = (SwButton)findViewById(R.id.buttonOk);		
		log.assertNotNull(buttonOk, "buttonOK is missing");
		if (buttonOk != null)
			buttonOk.setOnClickListener(new DialogOkClickListener(this));
		
		// passively consume input to prevent click-throughs
		setOnTouchListener(new DialogTouchListener(this));

		// Leaves a new dialog INVISIBLE with no callback, which is the state that showWithNotify
		// asserts.
		reset();
	}

	public void reset() {
		showBorder = false;
		borderFlag = true;

		// The callback is dropped without onClose being called.
		dialogNotify = null;
		hide();
	}

	protected void onOk() {
		// close this dialog and notify the stored dialogNotify
		closeDialog2();
	}
	
	protected final synchronized void closeDialog2() {
		log.assertTrue(isDialogVisible(), "closeDialog() not VISIBLE");
	
		hide();

		// The callback is copied and cleared before onClose runs. If onClose opens this dialog
		// again, the new callback set by showWithNotify is not wiped afterwards.
		EffectEditorCallback notify = dialogNotify;
		dialogNotify = null;
		if (notify != null)
			notify.onClose();
	}

	protected void setOkLabel(int stringId) {
		buttonOk.setText(stringId);
	}

	protected void setOkVisibility(int visibility) {
		buttonOk.setVisibility(visibility);
	}

	protected EffectEditorCallback getDialogNotify() {
		return dialogNotify;
	}
	
	protected void setHighlightViewBounds(RectF highlightBounds) {
		this.highlightBounds = highlightBounds;
	}
	
	protected void setOkVisible(boolean okVisible) {
		log.debug("setOkVisible ", okVisible);
		
		buttonOk.setVisibility(okVisible ? VISIBLE : INVISIBLE);
	}

	/**
	 * Show the dialog without setting a notify callback.
	 */
	public void show() {
		showWithNotify(null);
	}

	/**
	 * Hide the dialog.
	 */
	public void hide() {
		log.debug("hide");
		highlightBounds = null;
		// INVISIBLE rather than GONE keeps the dialog's layout space. isDialogVisible tests for
		// VISIBLE only, so a hidden dialog counts as closed.
		setVisibility(INVISIBLE);
	}

	/**
	 * Assert that the dialog is not already visible, notify callback, then set the dialog visible
	 * @param notify callback notified when the dialog is shown and closed
	 */
	public synchronized void showWithNotify(EffectEditorCallback notify) {
		log.assertFalse(isDialogVisible(), "show() already VISIBLE");

		dialogNotify = notify;
		if (notify != null)
			notify.onOpen();

		setVisibility(VISIBLE);
	}
	
	public boolean isDialogVisible() {
		return getVisibility() == VISIBLE;
	}
	
	@Override protected boolean verifyDrawable(Drawable who) {
		boolean result = super.verifyDrawable(who);
		// Any DialogBackgroundDrawable is accepted as belonging to this view, so the view honours
		// its invalidation requests.
		if (who instanceof DialogBackgroundDrawable)
			result = true;
		return result;
	}

	/**
	 * passively consume input to prevent click-throughs.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
