/*
 * Click handler that reads the tab's index at click time and makes it the selected tab of its
 * SwTabs.
 */
package com.garvinex.swords.views;

import android.view.View;

class TabClickListener implements View.OnClickListener {

    final SwTabs tabs;
    final SwTabView tabView;

    TabClickListener(SwTabs tabs, SwTabView tabView) {
        this.tabs = tabs;
        this.tabView = tabView;
    }

    @Override
    public void onClick(View v) {
        final int tabIndex = tabView.getTabIndex();
        tabs.setSelectedTab(tabIndex);
    }
}
