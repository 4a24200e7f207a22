package com.garvinex.swords.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.garvinex.swords.views.ShareListener;
import com.garvinex.swords.views.ShareTarget;

import unnamed.MenuTab;
import unnamed.ShareHelper;

/**
 * User clicked on a button in the achievement unlock share box; find out which one
 * and do something interesting, or at least log it.
 */
class AchievementShareClick implements ShareListener {
    /**
     * Enclosing instance
     */
    final AchievementShower outer;

    /**
     * Bitmap of the achievement icon, passed along to the share
     */
    final Bitmap bitmap;

    /**
     * Standard constructor
     */
    AchievementShareClick(AchievementShower outer, Bitmap bitmap) {
        this.outer = outer;
        this.bitmap = bitmap;
    }

    @Override
    public void onShare(View view, ShareTarget button) {
        // Only OTHER and TWITTER share; the remaining targets are only logged.
        switch (button) {
            case OTHER:
                ShareHelper.shareUnlock(outer.map, outer.achievement, bitmap);
                break;

            case GPLUS:
                outer.map.log.warn("g+ button TODO");
                break;

            case TWITTER:
                ShareHelper.shareUnlockTwitter(outer.map, outer.achievement, bitmap);
                break;

            default:
                outer.map.log.warn("TODO ", button);
        }

        // Whatever target was clicked, the achievements tab is opened afterwards.
        outer.map.menuView.showTab(null, MenuTab.ACHIEVEMENTS);
    }
}
