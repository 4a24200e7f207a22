/*
 * Runs the end-of-battle dialog. initViews looks up the text views, buttons and five XP rows and
 * wires the button listeners. showResults then fills in the headline, an optional hint about
 * items, the XP rows and which buttons are visible, starts the XP animation and shows the dialog.
 * Three flags read from the quest (escaped, dead, inRaid), together with the victory flag, pick
 * the texts and buttons. onOk later reads them to choose between asking for confirmation and
 * dismissing.
 */
package com.garvinex.swords.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.garvinex.swords.R;
import com.garvinex.swords.views.autoscale.SwAutoScaleTextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.Battle;
import unnamed.BaseWeapon;
import unnamed.GameItem;
import unnamed.Logger;
import unnamed.Quest;
import unnamed.StringUtil;

public class SwGameOverView extends SwDialogView {
	static Logger log = new Logger (SwGameOverView.class);

	@Override protected int getLayoutId() { return R.layout.game_over_view; }

	/**
	 * Assigned in showResults; onOk calls onDismiss on it, so showResults must run before the
	 * dialog can be confirmed.
	 */
	GameOverListener gameOverListener;
	private Activity activity;

	private SwAutoScaleTextView resultText, detailText;
	private SwButton getHelpButton, shareButton, tryAgainButton, highlightsButton;
	/**
	 * Filled in order by showResults, one row per weapon that earned XP; rows it does not fill are
	 * hidden.
	 */
	SwXpRow[] xpRows;
	/**
	 * Reset to null on every showResults and set only when some XP was earned.
	 */
	XpAnimator xpAnimationTask;
	private boolean victory, escaped, dead, inRaid;

	@SuppressWarnings("unused")
	public SwGameOverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressWarnings("unused")
	public SwGameOverView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("unused")
	public SwGameOverView(Context context) {
		super(context);
	}

	@Override
	protected void initViews(Context context) {
		super.initViews(context);

		resultText = (SwAutoScaleTextView) findViewById(R.id.victoryDefeat);
		detailText = (SwAutoScaleTextView) findViewById(R.id.victoryDefeatDetail);

		shareButton      = (SwButton) findViewById(R.id.buttonShare);
		shareButton     .setOnClickListener(new GameOverReplayClickListener(this));
		getHelpButton    = (SwButton) findViewById(R.id.buttonGetHelp);
		getHelpButton   .setOnClickListener(new GameOverNextClickListener(this));
		tryAgainButton   = (SwButton) findViewById(R.id.buttonTryAgain);
		tryAgainButton  .setOnClickListener(new GameOverDismissClickListener(this));
		highlightsButton = (SwButton) findViewById(R.id.buttonHighlights);
		highlightsButton.setOnClickListener(new GameOverExitClickListener(this));

		// The array length caps how many weapons can show XP; showResults stops and warns past
		// five.
		xpRows = new SwXpRow[5];
		xpRows[0] = (SwXpRow) findViewById(R.id.xpRow0);
		xpRows[1] = (SwXpRow) findViewById(R.id.xpRow1);
		xpRows[2] = (SwXpRow) findViewById(R.id.xpRow2);
		xpRows[3] = (SwXpRow) findViewById(R.id.xpRow3);
		xpRows[4] = (SwXpRow) findViewById(R.id.xpRow4);

		setBackgroundDrawable(null); // TODO: Does this actually do anything?
	}

	@Override
	protected void onOk() {

		// A raid that was neither won nor escaped asks for confirmation through a dialog with a
		// callback instead of closing straight away.
		if (inRaid && !victory && !escaped) {
			// Ask for confirmation before leaving a lost raid.
			DialogUtil.showDialog(activity, null, R.string.confirm_exit_raid, null, android.R.string.ok, android.R.string.cancel, new GameOverAnimationCallback(this));
		} else {
			super.onOk();
			gameOverListener.onDismiss();
		}
	}

	/**
	 * Shows game end stats upon winning or losing a level.
	 */
	public void showResults(Activity activity, Battle battle, GameOverListener gameOverNotify, boolean isVictory, LinkedHashMap<BaseWeapon, Integer> xpEarn, int xpCurrency, boolean showMissingItemHint, ArrayList<GameItem> missingItemsUsed) {

		log.assertNotNull(gameOverNotify, "gameOverNotify is null");
		gameOverListener = gameOverNotify;
		xpAnimationTask = null;
		this.activity = activity;
		
		Quest      quest    = battle.getStage();
		
		// The flags come from the quest as written: escaped from isDropsInitialized, dead from
		// isRaidQuest, inRaid from isPvpQuest.
		escaped = quest.isDropsInitialized();
		victory = isVictory;
		dead    = quest.isRaidQuest();
		inRaid  = quest.isPvpQuest();

		if (isVictory) {
			resultText.setText(R.string.victory);
			resultText.setTextColor(0xFFF8DA9E);
			detailText.setVisibility(GONE);
		} else {
			// escaped takes priority over dead; with neither set the plain defeat text is used.
			resultText.setText(escaped ? R.string.raid_escape : dead ? R.string.raid_death : R.string.defeat);
			resultText.setTextColor(0xFFFF0000);
			boolean shownHint = false;

			// The hint item is the first usable battle item that is also in missingItemsUsed, or
			// else the first entry of missingItemsUsed. Example: usable [A, B] with missing [C, B]
			// picks B; usable [A] with missing [C] picks C.
			if (quest.isOverLimit()) {
				GameItem unusedRequiredItem = null;
				for (GameItem i : battle.getUsableItems()) {
					if (missingItemsUsed.contains(i)) {
						unusedRequiredItem = i;
						break;
					}
				}

				if (unusedRequiredItem == null && !missingItemsUsed.isEmpty()) {
					unusedRequiredItem = missingItemsUsed.get(0);
				}
				if (unusedRequiredItem != null) {
					// Whether the item still has unused uses picks the "should use" wording over
					// the "missing" wording.
					if (unusedRequiredItem.hasUnused()) { // not used at all, use it!
						detailText.setText(StringUtil.getStringInsertItemName(R.string.combatShouldUsePotion_X, R.string.combatShouldUseSword_X, R.string.combatShouldUseGem_X, unusedRequiredItem));
						shownHint = true;
					} else { // used it all up, too bad
						// Reaching this branch while showMissingItemHint is true is logged as a
						// failed assertion, but the text is still set.
						log.assertFalse(showMissingItemHint, "wtf? startedWithRequiredItems ", showMissingItemHint, " && unusedRequiredItem ", unusedRequiredItem, " has no unused");
						detailText.setText(StringUtil.getStringInsertItemName(R.string.combatMissingPotion_X, R.string.combatMissingSword_X, R.string.combatMissingGem_X, unusedRequiredItem));
						shownHint = true;
					}
				} else if (quest.isOverLimitWithItems()) {
					shownHint = true;
					if (showMissingItemHint) {
						detailText.setText(R.string.combatReplaceKeyItem);
					} else {
						GameItem missingItem = quest.getFirstAvailableItem();
						log.assertNotNull(missingItem, "showMissingItemHint && missingItem is null?");
						detailText.setText(StringUtil.getStringInsertItemName(R.string.combatMissingPotion_X, R.string.combatMissingSword_X, R.string.combatMissingGem_X, missingItem));
					}
				}
			}

			// The dead branch overwrites any hint text set above and always shows the detail line.
			if (dead) {
				if (escaped) {
					detailText.setText(R.string.raidEscapeDetail);
				} else {
					tryAgainButton.setText(R.string.try_again_raid);
					detailText.setText(R.string.raidNotDeadYet);
				}
				detailText.setVisibility(VISIBLE);
			} else {
				tryAgainButton.setText(shownHint ? R.string.tryAgainAnyway : R.string.try_again);
				detailText.setVisibility(shownHint ? VISIBLE : GONE);
			}
		}

		int i = 0;
		if (!xpEarn.isEmpty()) {
			// A LinkedHashMap iterates in insertion order, so weapons fill the rows in the order
			// the caller added them.
			for (Map.Entry<BaseWeapon, Integer> xpEntry : xpEarn.entrySet()) {
				if (i >= xpRows.length) {
					log.warn("too many swords earned XP; some XP bars will not be shown");
					break;
				}
				SwXpRow row = xpRows[i++];

				BaseWeapon w = xpEntry.getKey();
				int xpTotal  = w.getXp();
				int xpEarned = xpEntry.getValue();
				// The bar starts at the XP held before this battle. Example: total 120 with 50
				// earned starts at 70; total 30 with 50 earned gives -20, which is clamped to 0.
				int xpStart  = xpTotal - xpEarned;
				if (xpStart < 0) {
					log.warn ("fixing -ve xpStart ", xpStart);
					xpStart = 0;
				}

				row.setVisibility(VISIBLE);
				row.setWeapon(w, xpStart, xpEarned);
			}

			// i now counts the filled rows, so the animator covers only those rows over 2000 ms;
			// post runs it on the UI thread after this call returns.
			xpAnimationTask = new XpAnimator (this, i, 2000L);
			post (xpAnimationTask);
		}
		// When no XP was earned, i is still 0 here, so every row is hidden.
		while (i < xpRows.length) {
			SwXpRow row = xpRows[i++];
			row.setVisibility(GONE);
		}

		getHelpButton.setVisibility(GONE);
		// Try-again appears only after a defeat that was not escaped; highlights and share appear
		// only on victory.
		tryAgainButton.setVisibility((isVictory || escaped) ? GONE : VISIBLE);
		highlightsButton.setVisibility(isVictory ? VISIBLE : GONE);
		shareButton.setVisibility(isVictory ? VISIBLE : GONE);

		super.show();
	}
}
