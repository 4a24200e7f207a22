/*
 * A settings dialog whose entry point is showWithListener, which snapshots the current volumes,
 * notification flags and difficulty, loads them into the controls, binds the two volume sliders
 * and shows the dialog. onOk writes the checkbox and radio values back, saves the volumes and
 * reports each changed value to Analytics. It calls the listener only if the difficulty changed.
 * onCancel closes the dialog and restores the volumes from the snapshot. The same view also swaps
 * between the controls and a credits panel, and it hosts a feedback editor whose text goes out
 * through ShareHelper.
 */
package com.garvinex.swords.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;
import com.garvinex.swords.views.autoscale.SwAutoScaleTextView;

import unnamed.Analytics;
import unnamed.Logger;
import unnamed.MusicPlayer;
import unnamed.ShareHelper;
import unnamed.SoundEffect;
import unnamed.StringUtil;

public class SwSettingsView extends SwDialogView
{
    static Logger log = new Logger(SwSettingsView.class) ;

    private SwButton cancelButton ;
    private SwImageButton closeCreditsButton ;
    /**
     * Handed to ShareHelper.sendFeedback as it stands.
     */
    boolean attachLogs ;

    /**
     * These fields form the snapshot taken in showWithListener. onOk compares against them to find
     * changes, and onCancel restores the two volumes from them.
     */
    private boolean savedHardDifficulty ;
    private boolean savedNotifyTax ;
    private boolean savedNotifyEvents ;
    private float savedMusicVolume ;
    private float savedSoundVolume ;
    private DismissCallback listener ;
    private Activity activity ;

    ViewGroup settingsControls ;
    ViewGroup creditsLayout ;

    EditText feedbackMessage ;
    private SwButton feedbackDoneButton ;

    private SliderBinding musicSlider ;
    private SliderBinding soundSlider ;
    private CheckBox notifyTaxBox ;
    private CheckBox notifyEventsBox ;
    private RadioGroup difficultyGroup ;
    SwAutoScaleTextView difficultyDetail ;
    private RadioButton normalRadio ;
    private RadioButton hardRadio ;
    private TextView restartButton ;
    private TextView feedbackButton ;
    private TextView creditsButton ;
    private TextView creditsText ;


    public SwSettingsView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    public SwSettingsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    public SwSettingsView(Context context)
    {
        super(context);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.settings_view ;
    }


    @Override
    protected void initViews(Context context)
    {
        super.initViews(context) ;

        // The cast below needs an Activity, so any other context makes it throw ClassCastException
        // after the expect is logged.
        log.expect(context instanceof Activity, "expected Activity as context") ;

        activity = (Activity)context ;

        notifyTaxBox = (CheckBox)findViewById(R.id.notifyTax) ;
        notifyEventsBox = (CheckBox)findViewById(R.id.notifyEvents) ;
        difficultyGroup = (RadioGroup)findViewById(R.id.difficultyGroup) ;
        difficultyDetail = (SwAutoScaleTextView)findViewById(R.id.difficultyDetail) ;
        normalRadio = (RadioButton)findViewById(R.id.difficultyNormal) ;
        hardRadio = (RadioButton)findViewById(R.id.difficultyHard) ;

        // The difficulty explanation is visible only while hard is picked, which matches the
        // initial state set in showWithListener.
        normalRadio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                difficultyDetail.setVisibility(INVISIBLE);
            }
        });
        hardRadio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                difficultyDetail.setVisibility(VISIBLE);
            }
        });

        cancelButton = (SwButton)findViewById(R.id.buttonCancel) ;
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onCancel() ;
            }
        }) ;

        restartButton = (TextView) findViewById(R.id.buttonRestartGame) ;
        restartButton.setClickable(true);
        restartButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancelling first restores the saved volumes and closes the dialog before the
                // restart, so setting changes not yet confirmed with OK are dropped.
                onCancel() ;
                SwApplication.restartApp() ;
            }
        });
        // OR-ing in the underline flag keeps the existing paint flags while styling the text like
        // a link; the feedback and credits buttons do the same.
        restartButton.setPaintFlags(restartButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        findViewById(R.id.buttonResetGame).setOnClickListener(new ResetGameClickListener(this));

        feedbackButton = (TextView) findViewById(R.id.buttonFeedback) ;
        feedbackButton.setClickable(true);
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Analytics.sendScreenWithDimensions("settings/feedback");
                showFeedbackEditor() ;
            }
        });
        feedbackButton.setPaintFlags(feedbackButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        settingsControls = (ViewGroup)findViewById(R.id.settingsControls) ;
        creditsLayout = (ViewGroup)findViewById(R.id.creditsLayout) ;
        feedbackMessage = (EditText)findViewById(R.id.feedbackMessage) ;
        feedbackDoneButton = (SwButton)findViewById(R.id.feedbackDone);
        creditsText = (TextView)findViewById(R.id.creditsText) ;
        creditsText.setTypeface(SwApplication.getByingtonFont());
        creditsText.setText(Html.fromHtml(StringUtil.getString(R.string.creditsText)));
        // LinkMovementMethod makes the links inside the HTML credits respond to taps.
        creditsText.setMovementMethod(LinkMovementMethod.getInstance());

        creditsButton = (TextView) findViewById(R.id.buttonCredits);
        creditsButton.setClickable(true);
        creditsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Analytics.sendScreenWithDimensions("settings/credits");
                // Credits and controls swap visibility with each other, and the closeCredits
                // button swaps them back.
                settingsControls.setVisibility(INVISIBLE);
                creditsLayout.setVisibility(VISIBLE);
            }
        });
        creditsButton.setPaintFlags(creditsButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        closeCreditsButton = (SwImageButton) findViewById(R.id.closeCredits);
        closeCreditsButton.setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
              creditsLayout.setVisibility(INVISIBLE);
              settingsControls.setVisibility(VISIBLE);
           }
        });

        feedbackMessage.setHint(StringUtil.getString(R.string.feedback_message_init));
        // With sentence capitalisation, four lines and setHorizontallyScrolling(false), the
        // message wraps instead of scrolling sideways.
        feedbackMessage.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES) ;
        feedbackMessage.setLines(4) ;
        feedbackMessage.setHorizontallyScrolling(false) ;
        feedbackMessage.setImeOptions(EditorInfo.IME_ACTION_DONE) ;
        feedbackMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The event can be null when the action comes from the input method, hence the
                // null check; the Enter key branch covers key events. Returning true consumes the
                // action.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    log.debug("showing feedback") ;
                    sendFeedback() ;
                    return true;
                }
                return false;
            }
        });
        feedbackDoneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendFeedback() ;
            }
        });
    }


    final void sendFeedback()
    {
        // Blank or whitespace-only text is passed on as null rather than as an empty string.
        String text = feedbackMessage.getText().toString() ;
        if (text.trim().isEmpty()) {
            text = null;
        }
        // GONE here, unlike the INVISIBLE used in hideFeedbackForm, takes the editor out of the
        // layout after sending.
        feedbackMessage.setVisibility(GONE);
        feedbackDoneButton.setVisibility(GONE);
        hideKeyboard() ;

        ShareHelper.sendFeedback(activity, StringUtil.getString(R.string.feedback_subject), text, attachLogs);
    }


    @Override
    protected void onOk()
    {
        // super.onOk runs first, and the settings below are written after it.
        super.onOk() ;

        MusicPlayer.saveVolume() ;
        SoundEffect.saveVolume() ;
        // The values are written before they are read back, so the comparisons below see the new
        // settings: a saved normal difficulty with hard now checked calls the listener and sends
        // settings/difficulty/hard.
        StringUtil.setHardDifficulty(hardRadio.isChecked()) ;
        StringUtil.setTaxNotification(notifyTaxBox.isChecked()) ;
        StringUtil.setEventNotification(notifyEventsBox.isChecked()) ;

        // notify listener in case we changed the difficulty
        if (listener != null && StringUtil.isHardDifficulty() != savedHardDifficulty) {
            listener.onDismiss() ;
        }

        // track settings changes
        if (StringUtil.isHardDifficulty() != savedHardDifficulty) {
            Analytics.sendScreenWithDimensions("settings/difficulty/"+(StringUtil.isHardDifficulty() ? "hard" : "normal"));
        }
        if (StringUtil.isTaxNotificationEnabled() != savedNotifyTax) {
            Analytics.sendScreenWithDimensions("settings/notifyTax/"+(StringUtil.isTaxNotificationEnabled() ? "on" : "off"));
        }
        if (StringUtil.isEventNotificationEnabled() != savedNotifyEvents) {
            Analytics.sendScreenWithDimensions("settings/notifyEvents/"+(StringUtil.isEventNotificationEnabled() ? "on" : "off"));
        }

        hideFeedbackForm() ;
    }


    protected void onCancel()
    {
        // Only the volumes need restoring, since only onOk writes the checkbox and radio values,
        // so cancelling simply drops them.
        super.closeDialog2() ;

        MusicPlayer.setVolume(savedMusicVolume) ;
        SoundEffect.setVolume(savedSoundVolume) ;

        hideFeedbackForm() ;
    }


    /**
     * Neither plain show path calls super; both only report through log.fail, so showWithListener
     * is the way to open this dialog.
     */
    @Override
    public void show()
    {
        log.fail("must pass SettingsChanged") ;
    }


    @Override
    public void showWithNotify(EffectEditorCallback onHide)
    {
        log.fail("must pass SettingsChanged") ;
    }


    /**
     * Returns true only when the dialog was shown and has now been cancelled, so a caller can tell
     * whether the call did anything.
     */
    public boolean cancelIfShown()
    {
        boolean hidden = false ;

        if (isShown()) {
            onCancel() ;
            hidden = true ;
        }

        return hidden ;
    }


    public void showWithListener(DismissCallback listener, EffectEditorCallback onHide)
    {
        this.listener = listener ;

        // The volumes are captured before the sliders are bound, so onCancel returns to the levels
        // from before the dialog opened, whatever the sliders changed meanwhile.
        savedMusicVolume = MusicPlayer.getVolume() ;
        savedSoundVolume = SoundEffect.getVolume() ;

        savedNotifyTax = StringUtil.isTaxNotificationEnabled() ;
        notifyTaxBox.setChecked(savedNotifyTax) ;
        savedNotifyEvents = StringUtil.isEventNotificationEnabled() ;
        notifyEventsBox.setChecked(savedNotifyEvents) ;
        savedHardDifficulty = StringUtil.isHardDifficulty() ;
        hardRadio.setChecked(savedHardDifficulty) ;
        normalRadio.setChecked(!savedHardDifficulty) ;
        difficultyDetail.setVisibility(savedHardDifficulty ? VISIBLE : INVISIBLE);

        // New slider bindings are created on every show and seeded with the saved volumes.
        musicSlider = new SliderBinding(this, R.id.musicSeekBar, savedMusicVolume, MusicPlayer.class) ;
        soundSlider = new SliderBinding(this, R.id.soundSeekBar, savedSoundVolume, SoundEffect.class) ;

        // The feedback editor always starts hidden when the dialog opens.
        hideFeedbackForm() ;

        super.showWithNotify(onHide) ;

        Analytics.sendScreenIfDetailed("settings/detail/show");
     }


    final void showFeedbackEditor()
    {
        log.debug("showFeedbackEditor") ;
        feedbackMessage.setText("");
        feedbackMessage.setVisibility(VISIBLE);
        feedbackDoneButton.setVisibility(VISIBLE);
        feedbackMessage.requestFocus() ;
        // The keyboard request runs 300 ms later through ShowKeyboardRunnable, not directly after
        // requestFocus.
        final Runnable kb = new ShowKeyboardRunnable(this);
        feedbackMessage.postDelayed(kb, 300);
      }

    
    private void hideFeedbackForm()
    {
        log.debug("hideFeedbackForm") ;
        // INVISIBLE keeps the editor's space reserved in the layout, unlike the GONE used after
        // sending.
        feedbackMessage.setVisibility(INVISIBLE);
        feedbackDoneButton.setVisibility(INVISIBLE);
        hideKeyboard() ;
    }


    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) SwApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding by this view's window token closes the soft keyboard for the whole window,
        // whichever child holds focus.
        imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
    }


}
