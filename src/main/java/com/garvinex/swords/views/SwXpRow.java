/*
 * One row of an XP-gain display: the weapon's name, its type icon, a +X XP label and a bar that
 * moves from the weapon's old XP to its new XP across a span of whole levels. setWeapon computes
 * that span, the start and end fractions and the level tick marks, then shows the starting state
 * through updateAnimation(0). Callers then step updateAnimation with progress from 0 to 1;
 * whenever the animated XP reaches a different level, the row shows that level and plays a sound.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;
import com.garvinex.swords.views.autoscale.SwAutoScaleTextView;

import java.util.ArrayList;

import unnamed.BaseWeapon;
import unnamed.Logger;
import unnamed.ScalingUtil;
import unnamed.SoundEffect;
import unnamed.StringUtil;

public class SwXpRow extends LinearLayout {

    private static Logger log = new Logger(SwXpRow.class);

    public SwXpRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwXpRow(Context context) {
        super(context);
        init(context);
    }

    private SwAutoScaleTextView weaponName;
    private SwRpsView rpsView;
    private SwAutoScaleTextView xpAddedLabel;
    private SwAutoScaleTextView levelStartLabel;
    private SwHealthBarView xpBar;
    private SwAutoScaleTextView levelEndLabel;
    private SwAutoScaleTextView levelChangeLabel;

    private void init(Context context) {
        SwApplication.initEditMode(this);

        LayoutInflater linflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        linflater.inflate(R.layout.sword_xp_row_layout, this);

        weaponName = (SwAutoScaleTextView) findViewById(R.id.weaponName);
        rpsView = (SwRpsView) findViewById(R.id.weaponRps);
        xpAddedLabel = (SwAutoScaleTextView) findViewById(R.id.xpAdded);
        levelStartLabel = (SwAutoScaleTextView) findViewById(R.id.levelStart);
        xpBar = (SwHealthBarView) findViewById(R.id.xpBar);
        levelEndLabel = (SwAutoScaleTextView) findViewById(R.id.levelEnd);
        levelChangeLabel = (SwAutoScaleTextView) findViewById(R.id.levelChange);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private int levelStartXp, levelEndXp;
    private float startFraction, endFraction;
    private int startLevel, shownLevel;

    public void setWeapon(BaseWeapon weapon, int startXpForWeapon, int xpAdded) {
        weaponName.setText(weapon.getName());
        rpsView.setRps(weapon.getCurrentWeapon().getRpsType());
        xpAddedLabel.setText(StringUtil.getStringInsertNumber(R.string.plus_X_xp, xpAdded));

        // Clamp XP to the level cap.
        int startXp = startXpForWeapon;
        int endXp = startXp + xpAdded;
        // XP is clamped to the cumulative XP of level 300 before any level math.
        int maxXp = ScalingUtil.getCumulativeXp(300);
        if (startXp > maxXp) startXp = maxXp;
        if (endXp > maxXp) endXp = maxXp;

        // At max level, start the range one level below the cap.
        startLevel = shownLevel = ScalingUtil.getLevelForXp(startXp);
        int endLevel = ScalingUtil.getLevelForXp(endXp);
        // At level 300 the span starts one level lower so the bar still covers a full level.
        if (startLevel == 300) {
            startLevel--;
        }

        // Round a partial level up, and always span at least one level.
        if (endXp > ScalingUtil.getCumulativeXp(endLevel)) {
            ++endLevel;
        }
        // With no level gained, the span is widened to one level so the bar has a nonzero range.
        if (endLevel == startLevel) {
            ++endLevel;
        }

        // Pad level labels with a space on the inner side.
        levelStartLabel.setText(StringUtil.formatInt(startLevel) + " ");
        levelEndLabel.setText(" " + StringUtil.formatInt(endLevel));

        // Fractions of progress from startLevel to endLevel.
        levelStartXp = ScalingUtil.getCumulativeXp(startLevel);
        levelEndXp = ScalingUtil.getCumulativeXp(endLevel);
        float xpRange = levelEndXp - levelStartXp;
        // With levelStartXp 1000, levelEndXp 2000, startXp 1250 and endXp 1800, the fractions are
        // 0.25 and 0.8.
        startFraction = (startXp - levelStartXp) / xpRange;
        endFraction = (endXp - levelStartXp) / xpRange;

        // Draw tick lines for each level increase
        ArrayList<Float> ticks = new ArrayList<Float>();
        // Both ends are included, so the ticks run from 0 at startLevel to 1 at endLevel with one
        // per level between.
        for (int currentLevel = startLevel; currentLevel <= endLevel; ++currentLevel) {
            int cumulativeXpForLevel = ScalingUtil.getCumulativeXp(currentLevel);
            float fraction = (cumulativeXpForLevel - levelStartXp) / xpRange;
            ticks.add(fraction);
        }

        xpBar.setTickPoints(ticks);
        xpBar.setTickColor(Color.WHITE);
        xpBar.setTickThick(true);
        xpBar.setStyleTimer(RarityTier.GOLD);
        xpBar.setStyleTimerAlternate(RarityTier.BLUE);
        xpBar.setAlternateFraction(startFraction);
        // Stays hidden until updateAnimation sees the level change.
        levelChangeLabel.setVisibility(INVISIBLE);

        updateAnimation(0f);
    }

    public void updateAnimation(float animationProgress) {
        // Linear blend of the two fractions; in the example, progress 0.5 gives 0.525.
        final float fraction = startFraction * (1f - animationProgress) + endFraction * animationProgress;
        xpBar.setFraction(fraction);

        // Get corresponding level number and message if new
        int addedXp = Math.round(fraction * (levelEndXp - levelStartXp));
        int animatedXp = levelStartXp + addedXp;
        int currentLevel = ScalingUtil.getLevelForXp(animatedXp);
        if (currentLevel != shownLevel) {
            shownLevel = currentLevel;
            levelChangeLabel.setText(
                    StringUtil.getStringInsertNumber(R.string.new_level_X, currentLevel));
            levelChangeLabel.setVisibility(VISIBLE);
            SoundEffect.DROP_ITEM.play();
        }
    }
}
