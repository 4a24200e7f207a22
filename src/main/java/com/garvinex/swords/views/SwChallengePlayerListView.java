/*
 * Shows a challenge battle's ranked player list as a panel inside its parent container, sliding it
 * in and out horizontally. Entries are SwMPRoomUpdate rows kept in contributionComparator order. A
 * new player is inserted at its sorted place, while a known player's contribution is updated in
 * place and the adapter re-sorted. The panel runs in NORMAL mode, or in FINAL_STATS, which is
 * entered by showFinalStatsLocked, extended by showFinalStatsGetLoot and left by hideFinalStats.
 * Together, shown, lockVisible and mode decide whether back presses and hides take effect.
 */
package com.garvinex.swords.views;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import com.garvinex.common.json.SwMPRoomUpdate;
import com.garvinex.common.json.SwPlayerBattleData;
import com.garvinex.common.json.SwServerUser;
import com.garvinex.swords.SwApplication;
import com.garvinex.swords.activity.SwMap3D;
import com.garvinex.swords.views.autoscale.SwAutoScaleTextView;

import java.util.Comparator;

import unnamed.Battle;
import unnamed.ChallengeQuest;
import unnamed.Logger;

public class SwChallengePlayerListView extends SwPlayerListView {
    private static final Logger log = new Logger(SwChallengePlayerListView.class);
    private static final Comparator<SwMPRoomUpdate> contributionComparator = new RoomUpdateComparator();

    private PlayerChallengeAdapter adapter;
    private ChallengeQuest battle;
    private Activity activity;
    private ResultScreenMode mode;
    private ViewGroup container;
    private boolean shown;
    private Rect offsetRect;
    private Animation.AnimationListener hideListener;
    private boolean lockVisible;

    // views
    private ListView listView;
    private ViewGroup finalStatsLayout;
    private SwAutoScaleTextView statusText;
    private SwButton getLootButton;
    private SwImageButton backButton;

    protected SwChallengePlayerListView() {
        super(null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public ResultScreenMode getMode() {
        return mode;
    }

    @Override
    public void setBattle(Battle battle) {
        // Only the battle's stage is kept. It must be a ChallengeQuest, or the cast throws.
        this.battle = (ChallengeQuest)battle.getStage();
    }

    @Override
    public void setGetLootListener(View.OnClickListener listener) {
        getLootButton.setOnClickListener(listener);
    }

    /**
     * Resets to a fresh state: NORMAL mode, an empty list, final stats hidden, back enabled,
     * unlocked and not shown. The parent must be a ViewGroup. It is hidden here and shown again by
     * showAnimated.
     */
    @Override
    public void setMap(final SwMap3D activity) {
        log.assertTrue(SwApplication.isOnMainThread(), "must be UI thread");
        this.activity = activity;

        this.mode = ResultScreenMode.NORMAL;
        adapter.clear();
        finalStatsLayout.setVisibility(INVISIBLE);
        backButton.setEnabled(true);

        lockVisible = false;
        statusText.setVisibility(INVISIBLE);

        // reset container
        shown = false;
        container = (ViewGroup)getParent();
        container.setVisibility(INVISIBLE);
    }

    /**
     * Only the id, name and totalDamage (as contribution) are copied. Other fields keep their
     * defaults.
     */
    private SwMPRoomUpdate toRoomUpdate(SwPlayerBattleData b) {
        SwMPRoomUpdate p = new SwMPRoomUpdate();
        p.accountId = b.accountId;
        p.screenName = b.screenName;
        p.contribution = b.totalDamage;
        return p;
    }

    @Override
    public void addPlayerBattle(SwServerUser u, SwPlayerBattleData b) {
        // A known user's row object is updated in place, its visible row is redrawn, and the whole
        // adapter is re-sorted.
        SwMPRoomUpdate row = adapter.findByUser(u);
        if (row == null) {
            insertUpdate(toRoomUpdate(b));
        } else {
            row.contribution = b.totalDamage;
            updateRow(row);
            adapter.sort(contributionComparator);
        }
    }

    @Override
    public void setBattleActive(boolean active) {
        statusText.setVisibility(active ? VISIBLE : INVISIBLE);
    }

    /**
     * Linear search for the insert position.
     * @return from 0 to adapter.getCount. Never -1.
     */
    private int findInsertPosition(SwMPRoomUpdate row) {
        // The first row that compares less than or equal wins, so a new row goes before rows it
        // ties with.
        int n = adapter.getCount();
        for (int i = 0; i < n; i++) {
            SwMPRoomUpdate rowOther = adapter.getItem(i);
            int compare = contributionComparator.compare(row, rowOther);
            if (compare <= 0) {
                return i;
            }
        }
        return n;
    }

    private void insertUpdate(SwMPRoomUpdate row) {
        int position = findInsertPosition(row);
        adapter.insert(row, position);

        // Keeps the visible list from jumping. The lookup runs after the insert, so it returns
        // shifted positions. For example, if the top visible player was at 5 and the insert lands
        // at 2, that player is now at 6 and is re-anchored at its old pixel offset.
        SwPlayerChallengeRow firstSeen = (SwPlayerChallengeRow)listView.getChildAt(0);
        if (firstSeen != null) {
            int topOldPlayerIndex = findFirstRowPosition();
            if (topOldPlayerIndex != -1 && position < topOldPlayerIndex) {
                int top = firstSeen.getTop();
                listView.setSelectionFromTop(topOldPlayerIndex, top);
            }
        }
    }

    /**
     * @return adapter position of the first visible row that is found in the adapter, or -1.
     */
    private int findFirstRowPosition() {
        for (int i = 0; i < listView.getChildCount(); i++) {
            SwPlayerChallengeRow row = (SwPlayerChallengeRow)listView.getChildAt(i);
            int position = adapter.getPosition(row.getPlayerData());
            if (position != -1) {
                return position;
            }
        }
        return -1;
    }

    /**
     * Only row views currently on screen are searched, matched by accountId. The first match is
     * refreshed.
     */
    private void updateRow(SwMPRoomUpdate u) {
        for (int i = 0; i < listView.getChildCount(); i++) {
            SwPlayerChallengeRow row = (SwPlayerChallengeRow)listView.getChildAt(i);
            if (row.getPlayerData().accountId == u.accountId) {
                row.setPlayerData(u);
                row.updateContribution();
                break;
            }
        }
    }

    @Override
    public void setBackOnClickListener(View.OnClickListener value) {
        backButton.setOnClickListener(value);
    }

    /**
     * isShown is the view's visibility chain, not the shown field. While visible, back is always
     * consumed, even when locked and nothing happens.
     */
    @Override
    public boolean clickBack() {
        if (isShown()) {
            // backbutton imitation
            if (!lockVisible) {
                backButton.performClick();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Repeated calls are refused while shown. The slide starts container width minus
     * offsetRect.left to the right; for example, a width of 1000 and a left of 200 start it 800 px
     * right. It animates only when offsetRect is set.
     */
    @Override
    public synchronized boolean showAnimated() {
        boolean started;
        if (shown) {
            log.warn("showAnimated already shown");
            started = false;
        } else {
            shown = true;
            log.debug("showAnimated");
            container = (ViewGroup)getParent();
            container.setClickable(true); //without this clicks pass through to the views below
            if (offsetRect != null) {
                TranslateAnimation animation = new TranslateAnimation(container.getWidth() - offsetRect.left, 0, 0, 0);
                animation.setDuration(300);
                animation.setInterpolator(new OvershootInterpolator(0f)); //tension 0: no overshoot
                startAnimation(animation);
            }
            container.setBackgroundColor(0xb0000000);
            container.setVisibility(VISIBLE);
            started = true;
        }
        return started;
    }

    @Override
    public void setLockVisible(boolean value) {
        // Asserts that the value really changes, so lock and unlock must alternate, as
        // showFinalStatsLocked and hideFinalStats do.
        log.assertTrue(SwApplication.isOnMainThread(), "setVisibleLocked must be UI");
        log.assertTrueArgs(value != lockVisible, "setVisibleLocked ", value, " with lockVisible ", lockVisible);
        lockVisible = value;
        backButton.setEnabled(!value);
    }


    @Override
    public void showFinalStatsLocked() {
        log.assertTrue(SwApplication.isOnMainThread(), "showFinalStatsLocked must be UI");
        log.debug("showFinalStatsLocked");
        this.mode = ResultScreenMode.FINAL_STATS;
        // Locking first disables back and stops hideAnimated from hiding the final stats.
        setLockVisible(true);

        finalStatsLayout.setVisibility(VISIBLE);
        // The loot button stays hidden until showFinalStatsGetLoot.
        getLootButton.setVisibility(INVISIBLE);
        showAnimated();
    }

    @Override
    public void showFinalStatsGetLoot() {
        log.assertTrue(SwApplication.isOnMainThread(), "showFinalStatsGetLoot must be UI");
        // Only valid after showFinalStatsLocked has set FINAL_STATS.
        log.assertTrueArgs(mode == ResultScreenMode.FINAL_STATS, "showFinalStatsGetLoot in mode ", mode);
        log.debug("showFinalStatsGetLoot");
        getLootButton.setVisibility(VISIBLE);
    }

    @Override
    public void hideFinalStats() {
        log.assertTrue(SwApplication.isOnMainThread(), "hideFinalStats must be UI");
        log.assertTrueArgs(mode == ResultScreenMode.FINAL_STATS, "hideFinalStats in mode ", mode);
        log.debug("hideFinalStats");

        // update UI
        finalStatsLayout.setVisibility(INVISIBLE);
        getLootButton.setVisibility(INVISIBLE);
        // Unlock before hideAnimated, or the hide would be ignored because of lockVisible.
        setLockVisible(false);

        hideAnimated();

        // Mode returns to NORMAL only after the hide has been requested.
        mode = ResultScreenMode.NORMAL;
    }


    @Override
    public synchronized boolean hideAnimated() {
        boolean hiding;
        if (lockVisible) {
            log.warn("ignore hideAnimated with lockVisible");
            hiding = false;
        } else if (!shown) {
            log.warn("hideAnimated already hidden");
            hiding = false;
        } else {
            shown = false;
            log.debug("hideAnimated");
            container = (ViewGroup)getParent();
            if (offsetRect != null) {
                TranslateAnimation animation = new TranslateAnimation(0, container.getWidth() - offsetRect.left, 0, 0);
                animation.setDuration(300);
                animation.setInterpolator(new OvershootInterpolator(0f)); //tension 0: no overshoot
                animation.setAnimationListener(hideListener);
                startAnimation(animation);
            } else {
                container.setVisibility(INVISIBLE);
            }
            hiding = true;
        }
        return hiding;
    }

    @Override
    public int getNPlayerStandings() {
        return adapter.getCount();
    }



}
