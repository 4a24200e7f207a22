/*
 * Finds the leaderboard type whose tab view is the selected view, comparing by reference in
 * tabViews, and switches the board to that type.
 */
package com.garvinex.swords.views;

import java.util.Map;

class TabSelectListener implements TabSelectionListener {
  TabSelectListener(SwLeaderboardView view) {
    board = view;
  }

  @Override
  public final void onTabSelected(int index, SwTabView tabView) {
    for (Map.Entry entry : board.tabViews.entrySet()) {
      if (entry.getValue() == tabView) {
        board.setBoard((LeaderboardType) entry.getKey());
      }
    }
  }

  final SwLeaderboardView board;
}
