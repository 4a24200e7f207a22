/*
 * Checks whether the current user could earn a ranking hint on any leaderboard type for this week.
 * If so, it posts an AutoRefreshPost that asks the view to reload that week's leaderboard. It
 * builds each candidate hint through the view's updateRankingHint with true as the last argument.
 * When no type yields a hint, it only logs.
 */
package com.garvinex.swords.views;

import com.garvinex.common.json.SwRankingHint;
import com.garvinex.common.json.SwServerUser;

import java.util.ArrayList;
import java.util.List;

import unnamed.GameTime;
import unnamed.Leaderboard;
import unnamed.MessageFilter;

class AutoRefreshChecker implements Runnable {

  AutoRefreshChecker(SwLeaderboardView view) {
    board = view;
  }

  @Override
  public final void run() {
    SwServerUser me = MessageFilter.getCurrentUser();
    GameTime gameTime = board.getUIGameTime();
    // Without a current user or a UI game time there is nothing to rank, so the check stops here.
    if (me == null || gameTime == null) {
      SwLeaderboardView.log.d("checkAutoRefresh no me/gameTime");
      return;
    }
    String accountId = me.getAccountId();
    Leaderboard board2 = Leaderboard.get(gameTime.getWeek());

    List<SwRankingHint> hints = new ArrayList<SwRankingHint>();
    for (LeaderboardType board3 : LeaderboardType.values()) {
      SwRankingHint hint = board.updateRankingHint(board3, accountId, board2, gameTime, true);
      if (hint != null) {
        hints.add(hint);
      }
    }

    // A single non-null hint on any type is enough to request one update.
    if (!hints.isEmpty()) {
      SwLeaderboardView.log.d("checkAutoRefresh test found ", hints, " requesting update");
      board.post(new AutoRefreshPost(this, gameTime));
    } else {
      SwLeaderboardView.log.d("checkAutoRefresh no possible ranking hints");
    }
  }

  final SwLeaderboardView board;
}
