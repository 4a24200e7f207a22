/*
 * Callback taking the index and view of a selected tab.
 */
package com.garvinex.swords.views;

public interface TabSelectionListener {
    void onTabSelected(int index, SwTabView tab);
}
