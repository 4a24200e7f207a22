/*
 * Shows the achievement-unlock share dialog once the icon bitmap has loaded, unless sign-in, a
 * dialog or the menu is on screen. AchievementDismiss and AchievementShareClick read map and
 * achievement back from this object.
 */
package com.garvinex.swords.activity;

import android.graphics.Bitmap;

import com.garvinex.swords.R;

import unnamed.BitmapCallback;
import unnamed.GameAchievement;
import unnamed.StringUtil;

/**
 * Show an achievement to the user once its icon is loaded.
 */
class AchievementShower implements BitmapCallback {
    /**
     * Enclosing instance
     */
    final SwMap3D map;

    /**
     * Achievement we're trying to show
     */
    final GameAchievement achievement;

    AchievementShower(SwMap3D map, GameAchievement achievement) {
        this.map = map;
        this.achievement = achievement;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // On this early return the bitmap is dropped and map.unlockedAchievements keeps its value.
        if (map.signInInProgress || map.dialogView.isShown() || map.menuView.isShown()) {
            map.log.debug("Can't show achievement now");
            return;
        }

        String achievementName = achievement.getRemoteName();
        if (achievementName == null) {
            achievementName = StringUtil.getString(R.string.unlockedAchievementDefault);
        }
        map.dialogView.showShareDialog(R.string.unlockedAchievement_X, achievementName, bitmap, new AchievementDismiss(this), new AchievementShareClick(this, bitmap));
        // Cleared only after the dialog is actually shown.
        map.unlockedAchievements = null;
    }
}
