/*
 * Shows a modal message dialog with an OK button, a cancel button and an optional middle button,
 * plus optional extras: a sign-in button, a do-not-show-again checkbox, sharing buttons and an
 * image. Each public show method picks labels and an AdAction and funnels into applyDialogContent.
 * That method resolves the text, sets the visibility of every optional control and finally calls
 * the base class's showWithNotify. Two callbacks are kept. The base class's EffectEditorCallback
 * hears of open and close. dialogNotify2 receives accept, cancel or confirm, and only after the
 * base class has already hidden the dialog.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.android.gms.common.SignInButton;
import com.google.android.gms.plus.PlusOneButton;
import com.garvinex.swords.R;
import com.garvinex.swords.views.autoscale.AutoScaleParams;
import com.garvinex.swords.views.autoscale.SwAutoScaleImageView;
import com.garvinex.swords.views.autoscale.SwAutoScaleTextView;

import unnamed.Logger;
import unnamed.StringUtil;

public class SwDialogTwoButtonView extends SwDialogView {
	private static final Logger log = new Logger(SwDialogTwoButtonView.class);

	private SwAutoScaleTextView dialogText;
	private SwAutoScaleImageView warningIcon;
	private SwAutoScaleImageView dialogIcon;
	private SwButton buttonCancel;
	private SwButton buttonMid;
	private View spacerMid;
	private SignInButton signInButton;
	private ViewGroup plusOneLayout;
	private PlusOneButton plusOneButton;
	private CheckBox doNotShowAgainCheckBox;
	private SwSharingButtons sharingButtons;
	private AutoScaleParams autoScaler;
	/**
	 * Button-result callback for the current showing, replaced on every show; it is separate from
	 * the base class's open/close callback.
	 */
	private DialogCallback dialogNotify2;

	@Override protected int getLayoutId() { return R.layout.dialog_two_button_view; }

	public SwDialogTwoButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The base constructor has already run this class's initViews, so dialogText is set by the
		// time initAutoScale uses it.
		initAutoScale(context, attrs);
	}

	public SwDialogTwoButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initAutoScale(context, attrs);
	}


	/**
	 * This constructor skips initAutoScale, so autoScaler stays null and no autoscaling is applied
	 * to the text.
	 */
	public SwDialogTwoButtonView(Context context) {
		super(context);
	}

	private void initAutoScale(Context context, AttributeSet attrs) {
		// When autoscaling is not enabled by the attributes, the params object is dropped, so a
		// null autoScaler means autoscaling is off.
		autoScaler = new AutoScaleParams(context, attrs, 0.0f, 0.0f);
		if (autoScaler.isEnabled()) {
			dialogText.setAutoscale(autoScaler);
		} else {
			autoScaler = null;
		}
	}

	/**
	 * Runs from the base constructor after the layout has been inflated into this view, so each
	 * lookup finds children of dialog_two_button_view.
	 */
	@Override protected void initViews(Context context) {
		super.initViews(context);

		dialogText = (SwAutoScaleTextView)findViewById(R.id.dialogText);
		warningIcon = (SwAutoScaleImageView)findViewById(R.id.warningIcon);
		dialogIcon = (SwAutoScaleImageView)findViewById(R.id.dialogIcon);

		buttonCancel = (SwButton)findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new TwoButtonCancelClickListener(this));
		buttonMid = (SwButton)findViewById(R.id.buttonMid);
		buttonMid.setOnClickListener(new TwoButtonMidClickListener(this));
		spacerMid = findViewById(R.id.spacerMid);

		signInButton = (SignInButton)findViewById(R.id.gplay_sign_in_button);

		plusOneLayout = (ViewGroup)findViewById(R.id.plus_one_layout);
		plusOneButton = (PlusOneButton)findViewById(R.id.plus_one_button);

		doNotShowAgainCheckBox = (CheckBox)findViewById(R.id.checkboxDoNotShowAgain);
		sharingButtons = (SwSharingButtons)findViewById(R.id.sharingButtons);
	}

	@Override
	protected void onOk() {
		log.debug("onOk");

		// The base onOk hides the dialog and calls onClose on the open/close callback; accept is
		// delivered only after that.
		super.onOk();

		if (dialogNotify2 != null)
			dialogNotify2.accept();
	}

	protected void onCancel() {
		log.debug("onCancel");

		super.closeDialog2();
		if (dialogNotify2 != null)
			dialogNotify2.cancel();
	}

	protected void onMid() {
		log.debug("onMid");

		super.closeDialog2();
		// Only an ExtendedDialogCallback can receive confirm; a plain DialogCallback gets nothing
		// when the middle button is pressed.
		if (dialogNotify2 instanceof ExtendedDialogCallback)
			((ExtendedDialogCallback)dialogNotify2).confirm();
	}

	/**
	 * Controls whether the border of the dialog bounds is drawn.
	 */
	public void setShowBorder(boolean showBorder) {
		super.showBorder = showBorder;
		// 0.7 matches the base class's default ratio, so turning the border off restores the
		// default.
		super.borderRatio = showBorder ? 0.55f : 0.7f;
	}

	public void showShareDialog(int stringId, Object arg, Bitmap image, DialogCallback cb, ShareListener shareListener) {
		hideMidButton();

		doNotShowAgainCheckBox.setVisibility(View.GONE);

		// A null image hides the icon. The SHARE branch of applyDialogContent leaves the icon's
		// visibility alone, so the choice made here stands.
		if (image != null) {
			dialogIcon.setImageBitmap(image);
			dialogIcon.setVisibility(View.VISIBLE);
		} else {
			dialogIcon.setVisibility(View.GONE);
		}

		sharingButtons.setOnClickListener(new ForwardingDialogListener(this, shareListener));

		// There is no open/close callback and the cancel label is 0. The dialog therefore closes
		// through OK or through the sharing listener.
		applyDialogContent(null, null, stringId, arg, cb, android.R.string.ok, 0, false, AdAction.SHARE);
	}

	public void showSignInDialog(int stringId, Object arg, boolean allowDoNotShowAgain, DialogCallback cb) {
		// The sign-in button is wired to the OK path, so pressing it runs onOk and reports accept.
		signInButton.setOnClickListener(new TwoButtonOkClickListener(this));
		hideMidButton();

		doNotShowAgainCheckBox.setVisibility(allowDoNotShowAgain ? View.VISIBLE : View.GONE);
		// The checkbox is cleared on every sign-in showing, so getDoNotShowAgain reflects only the
		// current dialog. Its visibility set here survives because the SIGN_IN branch does not
		// touch the checkbox.
		doNotShowAgainCheckBox.setChecked(false);

		// OK label 0 is required by the SIGN_IN branch, which replaces the OK button with the
		// sign-in button. Cancel is labelled "not now".
		applyDialogContent(null, null, stringId, arg, cb, 0, R.string.not_now, false, AdAction.SIGN_IN);
	}

	public boolean getDoNotShowAgain() {
		return doNotShowAgainCheckBox.isChecked();
	}

	public void showOkDialog(EffectEditorCallback notify, int stringId, Object arg, DialogCallback cb) {
		showWithContent(notify, null, stringId, arg, cb, android.R.string.ok, 0, false);
	}

	public void showOkDialogDismissable(EffectEditorCallback notify, int stringId, Object arg, DialogCallback cb) {
		showWithContent(notify, null, stringId, arg, cb, android.R.string.ok, 0, true);
	}

	public void showTextDialog(EffectEditorCallback notify, String text, DialogCallback cb) {
		showWithContent(notify, text, 0, null, cb, android.R.string.ok, 0, true);
	}

	public void showOkCancelDialog(EffectEditorCallback notify, int stringId, Object arg, DialogCallback cb ) {
		log.assertNotNull(cb, "okCancelNotify is null");

		showWithContent(notify, null, stringId, arg, cb, android.R.string.ok, android.R.string.cancel, false);
	}

	public void showOkCancelDialogWithLabels(EffectEditorCallback notify, int stringId, Object arg, DialogCallback cb, int okLabelId, int cancelLabelId) {
		log.assertNotNull(cb, "okCancelNotify is null");
		log.assertTrue(okLabelId != 0 && cancelLabelId != 0, "labelId is 0");

		showWithContent(notify, null, stringId, arg, cb, okLabelId, cancelLabelId, false);
	}

	public void showTextDialogWithLabels(EffectEditorCallback notify, String text, DialogCallback cb, int okLabelId, int cancelLabelId) {
		log.assertNotNull(cb, "okCancelNotify is null");
		log.assertTrue(okLabelId != 0 && cancelLabelId != 0, "labelId is 0");

		showWithContent(notify, text, 0, null, cb, okLabelId, cancelLabelId, true);
	}

	public void showOkCancelDialogPersistent(EffectEditorCallback notify, int stringId, Object arg, DialogCallback cb, int okLabelId, int cancelLabelId) {
		log.assertNotNull(cb, "okCancelNotify is null");
		log.assertTrue(okLabelId != 0 && cancelLabelId != 0, "labelId is 0");

		showWithContent(notify, null, stringId, arg, cb, okLabelId, cancelLabelId, true);
	}

	/**
	 * Unlike the other show methods, this one shows the middle button instead of hiding it. Every
	 * show path therefore sets the middle button's state afresh.
	 */
	public void showThreeButtonDialog(EffectEditorCallback notify, String text, ExtendedDialogCallback cb, int okLabelId, int cancelLabelId, int midLabelId) {
		log.assertNotNull(cb, "okCancelNotify is null");
		log.assertTrue(okLabelId != 0 && cancelLabelId != 0 && midLabelId != 0, "labelId is 0");
		log.assertNotNull(buttonMid, "no buttonMid");

		setMidLabel(midLabelId);

		applyDialogContent(notify, text, 0, null, cb, okLabelId, cancelLabelId, true, AdAction.NONE);
	}

	private void setMidLabel(int labelId) {
		buttonMid.setVisibility(View.VISIBLE);
		spacerMid.setVisibility(View.VISIBLE);

		buttonMid.setText(labelId);
	}

	private void hideMidButton() {
		buttonMid.setVisibility(View.GONE);
		spacerMid.setVisibility(View.GONE);
	}

	/**
	 * Used by the ordinary OK and OK/cancel variants. The flowText flag left-aligns the text and
	 * shows the warning icon.
	 */
	private void showWithContent(EffectEditorCallback notify, Object text, int stringId, Object arg, DialogCallback cb, int okLabelId, int cancelLabelId, boolean flowText) {
		hideMidButton();

		applyDialogContent(notify, text, stringId, arg, cb, okLabelId, cancelLabelId, flowText, AdAction.NONE);
	}

	/**
	 * @param cb kept in this class, separately from the parent's dialogNotify
	 */
	private void applyDialogContent(EffectEditorCallback notify, Object text, int stringId, Object arg, DialogCallback cb, int okLabelId, int cancelLabelId, boolean flowText, AdAction action) {
		if (isDialogVisible()) {
		}
		dialogNotify2 = cb;

		// Spanned text is used as given. Any other non-null text must be a String, because it is
		// cast for HTML parsing. Null text is looked up from stringId, with arg inserted when
		// present.
		if (! (text instanceof Spanned)) {
			if (text != null) {
				// A raw string and a string id are mutually exclusive; when both are given the raw
				// string wins.
				log.assertTrue(stringId == 0, "showAny rawString and stringId both set");
			} else {
				if (arg != null)
					text = StringUtil.getStringInsertObject(stringId, arg);
				else
					text = StringUtil.getString(stringId);
			}
			text = Html.fromHtml((String) text);
		}
		dialogText.setText((CharSequence) text);
		log.debug("showAny ", text);

		if (warningIcon != null)
			warningIcon.setVisibility(flowText ? View.VISIBLE : View.GONE);
		dialogText.setGravity(flowText ? Gravity.LEFT : Gravity.CENTER_HORIZONTAL);

		// A zero OK label makes the OK button INVISIBLE, so it keeps its layout space; the SIGN_IN
		// branch then changes it to GONE.
		if (okLabelId != 0) {
			setOkLabel(okLabelId);
			setOkVisibility(View.VISIBLE);
		} else {
			setOkVisibility(View.INVISIBLE);
		}

		switch (action) {
			// An unexpected action is logged and then handled exactly like NONE, hiding every
			// optional control.
			default:
				log.error("Unknown ", action);
				// fall through
			case NONE:
				doNotShowAgainCheckBox.setVisibility(View.GONE);
				signInButton.setVisibility(View.GONE);
				plusOneLayout.setVisibility(View.GONE);
				sharingButtons.setVisibility(View.GONE);
				dialogIcon.setVisibility(View.GONE);
				break;
			case SIGN_IN:
				log.assertTrue(okLabelId == 0, "gplaySignIn with non-0 OK string");
				setOkVisibility(View.GONE);
				signInButton.setVisibility(View.VISIBLE);
				buttonMid.setVisibility(View.GONE);
				// The middle spacer stays visible while the middle button is gone, keeping the gap
				// beside the sign-in button.
				spacerMid.setVisibility(View.VISIBLE);
				plusOneLayout.setVisibility(View.GONE);
				sharingButtons.setVisibility(View.GONE);
				dialogIcon.setVisibility(View.GONE);
				break;
			case PLUS_ONE:
				doNotShowAgainCheckBox.setVisibility(View.GONE);
				signInButton.setVisibility(View.GONE);
				plusOneLayout.setVisibility(View.VISIBLE);
				sharingButtons.setVisibility(View.GONE);
				dialogIcon.setVisibility(View.GONE);
				break;
			case SHARE:
				log.assertTrue(cancelLabelId == 0, "SHARE with non-0 cancel string");
				doNotShowAgainCheckBox.setVisibility(View.GONE);
				signInButton.setVisibility(View.GONE);
				plusOneLayout.setVisibility(View.GONE);
				// The cancel step below runs after this switch, so with a zero cancel label it
				// sets the cancel button to INVISIBLE, replacing this GONE.
				buttonCancel.setVisibility(View.GONE);
				sharingButtons.setVisibility(View.VISIBLE);
				break;
		}

		// Runs after the switch so that every action ends with the cancel button labelled and
		// visible, or INVISIBLE when the label is 0.
		if (cancelLabelId != 0) {
			buttonCancel.setText(cancelLabelId);
			buttonCancel.setVisibility(View.VISIBLE);
		} else {
			buttonCancel.setVisibility(View.INVISIBLE);
		}

		// Must come last. It asserts the dialog is not already visible, stores notify, calls
		// onOpen and only then makes the view visible.
		super.showWithNotify(notify);
	}
}
