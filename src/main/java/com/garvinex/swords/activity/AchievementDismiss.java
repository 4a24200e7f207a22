package com.garvinex.swords.activity;

import com.garvinex.swords.views.DialogCallback;

import unnamed.MenuTab;

/**
 * User has dismissed the achievement unlock dialog.
 */
class AchievementDismiss implements DialogCallback {
    /**
     * Enclosing instance
     */
    final AchievementShower outer;

    /**
     * Standard constructor
     */
    AchievementDismiss(AchievementShower outer) {
        this.outer = outer;
    }

    @Override
    public void accept() {
        // Confirming the unlock dialog opens the achievements tab.
        outer.map.menuView.showTab(null, MenuTab.ACHIEVEMENTS);
    }

    @Override
    public void cancel() {
        /* nothing to do */
    }
}
