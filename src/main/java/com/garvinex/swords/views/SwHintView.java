/*
 * Shows either a single text hint or a step-by-step combat tutorial over views that belong to this
 * dialog's parent layout. Hints arrive through triggerHint or showHint. They set the hint text
 * with an optional placeholder insert, a do-not-show checkbox and a highlight rectangle around a
 * target view. onOk then records the hint and chains to its nextHint if one exists. Tutorials
 * start from the triggerTutorial methods and walk the TutorialStep chain through advanceTutorial,
 * driven by the Next button or by player attack callbacks. When a tutorial ends, finishTutorial
 * bumps the matching hint count and sends the TUTORIAL_FINISHED event. showHint refuses while a
 * tutorial step or another hint is live, and onTouch picks its behaviour from the same state.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;

import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;
import com.garvinex.swords.views.autoscale.SwAutoScaleTextView;

import unnamed.AnimationTimer;
import unnamed.AttackType;
import unnamed.BattleEvent;
import unnamed.BattleEventBus;
import unnamed.DeferredMessage;
import unnamed.Gesture;
import unnamed.GameItem;
import unnamed.Logger;
import unnamed.StringUtil;
import unnamed.SwHint;

/**
 * Alternate version of SwDialogView that shows text hints
 * and the combat tutorials
 */
public class SwHintView extends SwDialogView {
   private static Logger log = new Logger(SwHintView.class);

   // nextHint flow state ----------------------------------------------------

   /** SwHints have a nextHint so can be shown in a sequence */
   private SwHint visibleHint;
   /** Cache the target view so a touch on the highlight can be passed on to it */
   private View targetView;
   /** Show a hand where the next hint needs to be placed */
   public SwHandView hand;
   /** optional item string to insert into hint text placeholder */
   private GameItem hintInsertItem;
   private String hintInsertString;


   // Tutorial state ---------------------------------------------------------

   private TutorialStep tutorialStep;
   /**
    * Receives each step's textRes in showTutorialStep, while the title below is set once when a
    * tutorial starts.
    */
   private SwAutoScaleTextView tutorialBodyText;
   private SwAutoScaleTextView tutorialTitleText;
   /** set for tutorial demo attacks */
   private AttackType tutorialAttack;
   /** set for tutorial special attack */
   private AttackType specialAttack;
   /** set while a tutorial runs */
   private SwGestureIconRowView iconRow;
   /** set for tutorial gesture capture */
   private SwGestureControlView gestureControl;
   /**
    * TUTORIAL_FINISHED event taken from the battle bus when a tutorial starts; finishTutorial
    * sends it and then clears it.
    */
   private DeferredMessage deferredMessage;
   /**
    * Recorded when an attack starts, so onPlayerAttackFinished knows whether to advance or to
    * re-highlight the demo attack.
    */
   private boolean attackMatchesTutorial;
   /**
    * Exactly one of tutorialGroup and hintGroup is visible: the start methods show the tutorial
    * group, and reset and finishTutorial show the hint group again.
    */
   private ViewGroup tutorialGroup;
   private ViewGroup hintGroup;
   /**
    * Visible only on steps without a demo attack, where it alternates with the hand; its click is
    * handled by HintClickListener.
    */
   private SwButton nextButton;
   /**
    * While true and a tutorial is active, onTouch forwards every touch event to gestureControl.
    */
   private boolean passthroughEnabled;
   /**
    * Armed when passthrough switches from off to on, so events of a touch that began earlier are
    * dropped until a fresh ACTION_DOWN arrives.
    */
   private boolean ignorePassthroughEvents;


   // Views ------------------------------------------------------------------

   private SwAutoScaleTextView hintText;
   /**
    * Shown only for hints with maxTimesShown above 1; clearVisibleHint writes its state back only
    * while it is shown.
    */
   private CheckBox doNotShowAgainCheckBox;
   /** Coordinates where the hand animates to */
   private RectF highlightBounds2;


   // Initialization methods -------------------------------------------------------------------


   public SwHintView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   public SwHintView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public SwHintView(Context context) {
      super(context);
   }

   @Override
   protected void initViews(Context context) {
      // The findViewById lookups below depend on the superclass having set up this view's content
      // first.
      super.initViews(context);
      this.doNotShowAgainCheckBox = (CheckBox)findViewById(R.id.checkboxDoNotShowAgain);
      this.hintText = (SwAutoScaleTextView)findViewById(R.id.hintText);
      this.tutorialTitleText = (SwAutoScaleTextView)findViewById(R.id.tutorialTitle);
      this.tutorialBodyText = (SwAutoScaleTextView)findViewById(R.id.tutorialText);
      this.hintGroup = (ViewGroup)findViewById(R.id.hintViewGroup);
      this.tutorialGroup = (ViewGroup)findViewById(R.id.tutorialViewGroup);
      this.nextButton = (SwButton)findViewById(R.id.tutorialNext);

      nextButton.setGreenFrame(true);
      nextButton.setOnClickListener(new HintClickListener(this));

      // Example: with a long side of 1280 and a borderRatio of 0.8, the width is round(1280 * 0.7)
      // = 896 pixels.
      hintText.setWidth(Math.round(SwApplication.getScreenLongSide() * (borderRatio - 0.1f)));
   }


   @Override
   public synchronized void reset() {
      // Returns to the idle state with no tutorial and no hint; the null checks cover views that
      // have not been assigned yet.
      log.debug("reset");
      super.reset();

      this.tutorialAttack = null;
      this.specialAttack = null;
      setEnableGestureControlViewPassthrough(false);
      // Cleared directly because setEnableGestureControlViewPassthrough only ever sets this flag
      // and never clears it.
      this.ignorePassthroughEvents = false;
      this.tutorialStep = TutorialStep.GONE;
      this.visibleHint = null;

      if (tutorialGroup != null) {
         /* Clear both basic and special tutorials */
         tutorialGroup.setVisibility(INVISIBLE);
         hintGroup.setVisibility(VISIBLE);
      }
      if (hand != null) {
         this.hand.setVisibility(INVISIBLE);
      }
   }

   @Override
   protected int getLayoutId () {
      return R.layout.hint_view;
   }


   @Override
   protected synchronized void onOk() {
      // nextHint must be read before clearVisibleHint nulls visibleHint. A chained hint reuses the
      // same notify callback; otherwise super.onOk closes the dialog.
      log.debug("onOk ", visibleHint);
      log.assertNotNull(visibleHint, "onOk visibleHint is null");

      /* If we have a nextHint, show it in place of the current one */
      SwHint nextHint = null;
      if (visibleHint != null) {
         nextHint = visibleHint.nextHint;
      }
      clearVisibleHint();
      if (nextHint != null) {
         // Hidden first so that showHint's showWithNotify reopens the dialog with the next hint's
         // content.
         hide();
         showHint(getDialogNotify(), nextHint);
      }
      else {

         super.onOk();
      }
   }


   // Start Tutorial ---------------------------------------------------------------------------


   /**
    * Show the base attack tutorial
    */
   private void startBasicTutorial(DeferredMessage deferredMessage) {
      // The icon row and gesture control are looked up in the parent layout on every start, since
      // they are not children of this dialog.
      this.deferredMessage = deferredMessage;
      this.specialAttack = null;
      this.iconRow = (SwGestureIconRowView)findTargetView(R.id.gestureIcons);
      this.gestureControl = (SwGestureControlView)findTargetView(R.id.attackGestureView);
      // Base-attack steps index getBaseAttacks() by tutorialStep.target, so exactly three attacks
      // are expected.
      log.assertTrue(iconRow.getBaseAttacks().size() == 3, "startTutorial expected 3 attacks ", iconRow.getBaseAttacks());

      this.tutorialStep = TutorialStep.START_BASIC;
      // The first step's text and highlight are prepared before show() makes the dialog visible.
      showTutorialStep();
      this.tutorialTitleText.setText(R.string.tutorial_title_basic);
      this.tutorialGroup.setVisibility(VISIBLE);
      this.hintGroup.setVisibility(INVISIBLE);
      show();    // after initial tutorial step ready to show
   }


   /**
    * Show special attack tutorial
    */
   private void startSpecialTutorial(DeferredMessage deferredMessage, AttackType specialAttack) {
      log.assertNotNull(specialAttack, "startTutorialSpecial null?");
      this.deferredMessage = deferredMessage;
      this.specialAttack = specialAttack;
      this.iconRow = (SwGestureIconRowView)findTargetView(R.id.gestureIcons);
      this.gestureControl = (SwGestureControlView)findTargetView(R.id.attackGestureView);

      this.tutorialStep = TutorialStep.START_SPECIAL;
      showTutorialStep();
      this.tutorialTitleText.setText(R.string.tutorial_title_special);
      this.tutorialGroup.setVisibility(VISIBLE);
      this.hintGroup.setVisibility(INVISIBLE);
      show();    // after initial tutorial step ready to show
   }

   private void startRaidTutorial(DeferredMessage deferredMessage) {
      // Same sequence as the basic tutorial but starting at START_RAID, without the three-attack
      // check.
      this.deferredMessage = deferredMessage;
      this.specialAttack = null;
      this.iconRow = (SwGestureIconRowView)findTargetView(R.id.gestureIcons);
      this.gestureControl = (SwGestureControlView)findTargetView(R.id.attackGestureView);

      this.tutorialStep = TutorialStep.START_RAID;
      showTutorialStep();
      this.tutorialTitleText.setText(R.string.tutorial_title_raid);
      this.tutorialGroup.setVisibility(VISIBLE);
      this.hintGroup.setVisibility(INVISIBLE);
      show();    // after initial tutorial step ready to show
   }



   // Tutorial State ---------------------------------------------------------------------------


   /**
    * Demonstrate the current tutorial step
    */
   private void showTutorialStep() {
      log.debug("setTutorial ", tutorialStep);

      // For an attack step the demo attack is re-highlighted in showTutorialAttack; every other
      // step ends with no icon highlighted.
      this.iconRow.clearHighlights();
      tutorialBodyText.setText(tutorialStep.textRes);
      tutorialBodyText.setVisibility(VISIBLE);

      /* target -1 means no attack, 100 the special attack, else a base attack index */
      if (tutorialStep.target == -1) {
         tutorialAttack = null;
      }
      else if (tutorialStep.target == 100) {
         tutorialAttack = specialAttack;
      }
      else {
         // Targets 0 to 2 index the base attacks; a target outside the list size throws.
         tutorialAttack = iconRow.getBaseAttacks().get(tutorialStep.target);
      }

      /*
       * Set visibility of hand and next button, which toggle with each other
       */
      if (tutorialAttack != null) {
         // Attack steps show the animated hand and wait for the player's gesture. Other steps show
         // the Next button instead, labelled Finish on the last step.
         showTutorialAttack();
      }
      else {
         borderFlag = true;
         nextButton.setVisibility(VISIBLE);
         nextButton.setText(tutorialStep.isLast() ? R.string.finish : R.string.next);
         hideTutorialAttack();
      }

      // An iconRes of 0 means no highlight; passing null clears highlightBounds2 as well as
      // targetView.
      if (tutorialStep.iconRes != 0) {
         View targetView = findTargetView(tutorialStep.iconRes);
         setTargetViewHighlight(targetView);
      }
      else {
         setTargetViewHighlight(null);
      }
      invalidate();
   }


   private void showTutorialAttack() {
      // Requires hand, iconRow and gestureControl to be set. The gesture filter limits
      // gestureControl to the demo attack's gesture, and the hand traces that gesture's first
      // stroke.
      borderFlag = false;
      iconRow.highlightAttack(tutorialAttack, true);
      gestureControl.setGestureFilter(tutorialAttack.gesture);
      hand.startAnimation(tutorialAttack.gesture.getFirstStroke());
      hand.setGestureControl(gestureControl);
      hand.setVisibility(VISIBLE);
      nextButton.setVisibility(INVISIBLE);
      // Passthrough is turned on last, so onTouch starts forwarding only once the hand and filter
      // are ready.
      setEnableGestureControlViewPassthrough(true);
   }


   private void hideTutorialAttack() {
      gestureControl.setGestureFilter(null);
      hand.stopAnimation();
      hand.releaseGestureControl();
      hand.setVisibility(INVISIBLE);
      setEnableGestureControlViewPassthrough(false);
   }


   private void setEnableGestureControlViewPassthrough(boolean enabled) {
      // Only the off-to-on transition arms the ignore flag, so enabling again while already on
      // does not cut off a gesture in progress.
      if (enabled && ! passthroughEnabled) {
         this.ignorePassthroughEvents = true;
      }
      this.passthroughEnabled = enabled;
   }


   /**
    * Dismiss the tutorial but leave background visible as an attack plays
    */
   private void hideMostOfTutorial() {
      log.debug("hideMostOfTutorial ", tutorialStep);
      // The title and body text stay visible; only the icon highlights, hand and passthrough are
      // removed.
      this.iconRow.clearHighlights();
      hideTutorialAttack();
   }

   // callbacks on player attacks --------------------------------------------------------------


   public void onPlayerAttackStarts(Gesture gesture, AttackType attack) {
      // Compares the player's gesture by reference with the demo attack's gesture. A match on the
      // last step advances at once; any other match hides the demo until the attack finishes. A
      // mismatch changes nothing here.
      log.assertTrue(isTutorialActive(), "playerAttackStarts tutorial ", tutorialStep);

      if (tutorialAttack == null) {
         log.warn("playerAttackStarts tutorialAttack null");
      }
      else {
         log.debug("playerAttackStarts ", gesture, " ", tutorialStep);

         this.attackMatchesTutorial = gesture == tutorialAttack.gesture;
         if (attackMatchesTutorial) {
            if (tutorialStep.isLast()) {
               advanceTutorial();
            }
            else {
               /* Leave title visible while individual tutorial attack plays */
               hideMostOfTutorial();
            }
         }
      }
   }


   public void onPlayerAttackFinished() {
      log.assertTrue(isTutorialActive(), "playerAttackFinished tutorial ", tutorialStep);

      if (tutorialAttack == null) {
         log.warn("playerAttackFinished tutorialAttack null");
      }
      else {
         log.debug("playerAttackFinished ", attackMatchesTutorial, " ", tutorialStep);

         // A match advances to the next step. A miss re-highlights the demo attack so the player
         // can try again, and the hand is still shown.
         if (attackMatchesTutorial) {
            advanceTutorial();
         }
         else {
            iconRow.highlightAttack(tutorialAttack, true);
         }
      }
   }


   /**
    * Show the next tutorial state, or close out the tutorial
    */
   public final void advanceTutorial() {
      log.assertTrue(isTutorialActive(), "doTutorialNext ", tutorialStep);

      // Kept because finishTutorial switches on the step that led to GONE. For example, finishing
      // from FINISH_SPECIAL bumps tutorialSpecialHint.
      TutorialStep finishedStep = tutorialStep;
      tutorialStep = tutorialStep.next();
      if (tutorialStep != TutorialStep.GONE) {
         showTutorialStep();
      }
      else {
         finishTutorial(finishedStep);
      }
   }

   private void finishTutorial(TutorialStep finishedStep) {
      log.debug("finishTutorial");
      // Restores the hint layout and drops the tutorial view references before hiding, and sends
      // the deferred message last.
      borderFlag = true;
      tutorialGroup.setVisibility(INVISIBLE);
      hintGroup.setVisibility(VISIBLE);

      hideMostOfTutorial();
      tutorialAttack = null;
      iconRow = null;
      gestureControl = null;
      hide();
      switch (finishedStep) {
         case FINISH_BASIC: {
            // Raising the count above 0 stops triggerTutorialBasic from starting this tutorial
            // again; the special and raid cases work the same way.
            SwHint.tutorialHint.incrementTimesShown();
            break;
         }
         case FINISH_SPECIAL: {
            SwHint.tutorialSpecialHint.incrementTimesShown();
            break;
         }
         case FINISH_RAID: {
            SwHint.tutorialRaidHint.incrementTimesShown();
            break;
         }
         // Any other step only logs an error, and the finished message is still sent below.
         default:
            log.error("finishTutorial unexpected ", finishedStep);
            break;
      }
      // Nulled after sending so the event goes out once per tutorial.
      deferredMessage.send();
      deferredMessage = null;
   }

   public boolean isTutorialActive() {
      return tutorialStep != TutorialStep.GONE;
   }


   // Hints ------------------------------------------------------------------------------------


   public synchronized boolean showHint(EffectEditorCallback notify, SwHint hint) {
      // Passing no item and no string is only valid for hints whose text has no placeholder.
      return showHint(notify, hint, null, null);
   }

   public synchronized boolean showHint(EffectEditorCallback notify, SwHint hint, String hintStringInsert) {
      return showHint(notify, hint, null, hintStringInsert);
   }

   /**
    * Returns whether the hint was shown. It is refused while capturing, while a tutorial runs or
    * while another hint is visible. The hand-target check only logs; it does not block the hint.
    */
   private synchronized boolean showHint(EffectEditorCallback notify,
                                         SwHint hint,
                                         GameItem hintItem,
                                         String hintStringInsert) {
      boolean didShow = false;
      View targetView = findTargetView(hint.buttonResId);
      if (hint.showHand && (targetView == null || !targetView.isClickable() || !targetView.isEnabled())) {
         log.error("showHint() ", hint, " showHand with invalid target ", targetView != null ? (targetView.isClickable() + " " + targetView.isEnabled()): "null");
      }

      if (AnimationTimer.isCapturing()) {
         /* No hints while capturing */
      }
      else if (this.tutorialStep != TutorialStep.GONE) {
         /* Tutorial already visible - can only have one */
      }
      else if (visibleHint != null) {
         log.info("showHint() hint already visible " + visibleHint);
      }
      else {
         this.hintInsertItem = hintItem;
         this.hintInsertString = hintStringInsert;
         log.debug("showHint ", hint);
         if (hint.maxTimesShown > 1) {
            doNotShowAgainCheckBox.setVisibility(VISIBLE);
            // The last allowed showing starts checked. For example, with maxTimesShown 3, a
            // timesShown of 2 gives 2 >= 2, so the box is checked; a timesShown of 1 leaves it
            // unchecked.
            doNotShowAgainCheckBox.setChecked(hint.isDoNotShow() || hint.getTimesShown() >= hint.maxTimesShown - 1);
         }
         else {
            doNotShowAgainCheckBox.setVisibility(INVISIBLE);
            doNotShowAgainCheckBox.setChecked(false);
         }
         if (StringUtil.hasStringPlaceholder(hint.textResId)) {
            log.assertTrue(hintItem != null || hintStringInsert != null, this, " has string insert but hintItem and hintStringInsert are null");
            // When both inserts are given, the string takes precedence over the item.
            if (hintStringInsert != null) {
               hintText.setText(StringUtil.getStringInsertObject(hint.textResId, hintStringInsert));
            }
            else {
               hintText.setText(StringUtil.getStringInsertObject(hint.textResId, hintItem));
            }
         }
         else {
            hintText.setText(hint.textResId);
         }
         // Also sets the targetView field that onTouch clicks through to.
         setTargetViewHighlight(findTargetView(hint.buttonResId));

         if (hint.showHand) {
            log.info(this.targetView != null && this.targetView.isClickable(), "showHand with null or non-clickable target");
            // For hand hints the OK button becomes Skip only when allowSkip is set; otherwise the
            // player must press the highlighted target.
            if (hint.allowSkip) {
               setOkLabel(R.string.skip);
               setOkVisible(true);
            }
            else {
               setOkVisible(false);
            }
            // With no target found, the hand keeps its previous target point.
            if (highlightBounds2 != null) {
               hand.setTargetPoint(highlightBounds2.centerX(), highlightBounds2.centerY());
            }
            hand.setVisibility(VISIBLE);
         }
         else {
            setOkLabel(android.R.string.ok);
            setOkVisible(true);
            hand.setVisibility(INVISIBLE);
         }
         // The times-shown count is not raised here; clearVisibleHint does that when the hint is
         // dismissed.
         visibleHint = hint;
         showWithNotify(notify);
         hint.markLastShown();
         didShow = true;
      }
      return didShow;
   }


   /**
    * Will translate and resize highlight to target view's exact bounds
    */
   private void setTargetViewHighlight(View targetView) {
      // The rectangle is in screen coordinates. For example, a position of (100, 40) and a size of
      // 200x80 give (100, 40, 300, 120), which is compared with raw touch coordinates in onTouch.
      this.targetView = targetView;
      if (this.targetView != null) {
         int[] targetPos = new int[2];
         this.targetView.getLocationOnScreen(targetPos);
         highlightBounds2 = new RectF();
         highlightBounds2.left = targetPos[0];
         highlightBounds2.top = targetPos[1];
         highlightBounds2.right = highlightBounds2.left + this.targetView.getWidth();
         highlightBounds2.bottom = highlightBounds2.top + this.targetView.getHeight();
      }
      else {
         this.highlightBounds2 = null;
      }
      setHighlightViewBounds(highlightBounds2);
   }


   private View findTargetView(int targetViewResId) {
      // Searches the parent's view tree, so targets can be siblings of this dialog. A resource id
      // of 0 returns null without logging an error.
      View result = null;
      if (targetViewResId != 0) {
         ViewParent parentView = getParent();
         if (parentView instanceof ViewGroup) {
            result = ((ViewGroup) parentView).findViewById(targetViewResId);
            if (result == null) {
               log.error("could not find targetView");
            }
         }
         else {
            log.error("parent is not ViewGroup ", parentView);
         }
      }
      return result;
   }


   /**
    * Mark the visible hint consumed and hide the hand
    */
   private synchronized void clearVisibleHint() {
      if (visibleHint != null) {
         // isShown is false unless the checkbox and all its ancestors are visible, so a hidden
         // checkbox never overwrites the do-not-show setting.
         if (doNotShowAgainCheckBox.isShown()) {
            visibleHint.setDoNotShow(doNotShowAgainCheckBox.isChecked());
         }
         visibleHint.incrementTimesShown();
         visibleHint = null;
      }
      // The hand is hidden even when no hint was visible.
      hand.setVisibility(INVISIBLE);
   }


   public SwHint getVisibleHint() {
      // Returns null while the dialog is not visible, even if visibleHint is still set.
      return ! isDialogVisible() ? null : visibleHint;
   }


   // Tutorial helper methods ------------------------------------------------------------------


   /**
    * Trigger the basic combat tutorial if it has never been shown
    */
   public boolean triggerTutorialBasic(BattleEventBus battleEventBus) {
      boolean didShow = false;
      // Starts only if this tutorial has never been finished, since finishTutorial raises the
      // count, and only while this view is not already VISIBLE.
      if (SwHint.tutorialHint.getTimesShown() == 0) {
         if (getVisibility() != VISIBLE) {
            didShow = true;
            startBasicTutorial(battleEventBus.getEvent(BattleEvent.TUTORIAL_FINISHED));
         }
         else {
            log.warn("triggerTutorialBasic with hint already visible");
         }
      }
      return didShow;
   }

   public boolean triggerTutorialSpecial(BattleEventBus battleEventBus, AttackType specialAttack) {
      boolean didShow = false;
      // The special tutorial needs the attack to demonstrate, which becomes the step target 100.
      if (SwHint.tutorialSpecialHint.getTimesShown() == 0) {
         if (getVisibility() != VISIBLE) {
            didShow = true;
            startSpecialTutorial(battleEventBus.getEvent(BattleEvent.TUTORIAL_FINISHED), specialAttack);
         }
         else {
            log.warn("triggerTutorialSpecial with hint already visible");
         }
      }
      return didShow;
   }

   public boolean triggerTutorialRaid(BattleEventBus battleEventBus) {
      boolean didShow = false;
      // Same gating as the basic tutorial, using the raid hint's count.
      if (SwHint.tutorialRaidHint.getTimesShown() == 0) {
         if (getVisibility() != VISIBLE) {
            didShow = true;
            startRaidTutorial(battleEventBus.getEvent(BattleEvent.TUTORIAL_FINISHED));
         }
         else {
            log.warn("triggerTutorialRaid with hint already visible");
         }
      }
      return didShow;
   }


   // Hint helper methods ----------------------------------------------------------------------


   /*
    * triggerHint shows the hint if it should be shown and its target view,
    * when the hint shows a hand, is clickable and enabled.
    */

   public boolean triggerHint(EffectEditorCallback notify, SwHint hint) {
      return triggerHint(notify, hint, null, null);
   }

   public boolean triggerHint(EffectEditorCallback notify, SwHint hint, String hintStringInsert) {
      return triggerHint(notify, hint, null, hintStringInsert);
   }

   public boolean triggerHint(EffectEditorCallback notify, SwHint hint, GameItem hintItem) {
      return triggerHint(notify, hint, hintItem, null);
   }


   private boolean triggerHint(EffectEditorCallback notify, SwHint hint, GameItem hintItem, String hintStringInsert) {
      boolean didShow = false;
      // Tutorial hints are meant to go through the triggerTutorial methods instead.
      log.warnIf(hint == SwHint.tutorialHint || hint == SwHint.tutorialSpecialHint || hint == SwHint.tutorialRaidHint, "triggerHint for tutorial?");
      View targetView = findTargetView(hint.buttonResId);
      // Unlike showHint, an unusable hand target here fails outright and the hint is not shown;
      // otherwise shouldBeShown2 decides.
      if (hint.showHand && (targetView == null || !targetView.isClickable() || !targetView.isEnabled())) {
         log.fail("triggerHints() ", hint, " showHand with invalid target ", targetView);
      }
      else if (hint.shouldBeShown2()) {
         didShow = showHint(notify, hint, hintItem, hintStringInsert);
      }
      return didShow;
   }


   // Gesture handling -------------------------------------------------------------------------


   @Override
   public boolean onTouch(View v, MotionEvent event) {
      // Every touch is consumed, so views below this dialog receive input only through the
      // explicit forwarding below.
      boolean consume = true;
      // ACTION_MASK strips the pointer index bits, so multi-touch actions compare correctly.
      int maskedAction = event.getAction() & MotionEvent.ACTION_MASK;
      boolean isActionDown = maskedAction == MotionEvent.ACTION_DOWN;
      boolean isActionUp = maskedAction == MotionEvent.ACTION_UP;

      if (isTutorialActive()) {
         if (ignorePassthroughEvents) {
            if (maskedAction != MotionEvent.ACTION_DOWN) {
               log.debug("tutorial ignorePassthroughEventsUntilActionDown ignores ", maskedAction);
               return true;
            }
            else {
               ignorePassthroughEvents = false;
            }
         }
         if (passthroughEnabled) {
            // The hand is hidden and released while the finger is down, then handed the gesture
            // control again on lift.
            if (isActionDown) {
               hand.releaseGestureControl();
               hand.setVisibility(INVISIBLE);
            }
            if (isActionUp) {
               hand.setGestureControl(gestureControl);
               hand.setVisibility(VISIBLE);
            }
            // Every event, including the down and the up, is forwarded so the gesture control sees
            // the whole gesture.
            gestureControl.onTouch(this, event);
         }
      }
      else {
         /* Intercepting touch on hint dialog that also has a visibleHint */
         float x = event.getRawX();
         float y = event.getRawY();

         if (visibleHint != null && visibleHint.showHand && highlightBounds2 != null && highlightBounds2.contains(Math.round(x), Math.round(y))) {
            if (isActionDown) {
               // The target and item are captured first, because onOk may show a chained hint that
               // replaces targetView and hintInsertItem.
               View clickedView = targetView;
               GameItem clickedItem = hintInsertItem;
               this.onOk();
               // Product targets receive the hint's item; any other target gets a plain click.
               if (clickedView instanceof SelectableProductListener) {
                  log.debug("performHintClick ", visibleHint);
                  SelectableProductListener targetProduct = (SelectableProductListener) clickedView;
                  targetProduct.onItemChosen(clickedItem);
               }
               else {
                  log.debug("performClick ", visibleHint);
                  clickedView.performClick();
               }
            }
         }
      }
      return consume;
   }
}
