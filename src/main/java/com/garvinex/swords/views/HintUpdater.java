package com.garvinex.swords.views;

import com.garvinex.common.json.SwRankingHint;
import com.garvinex.common.json.SwServerUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.GameTime;
import unnamed.Leaderboard;
import unnamed.MessageFilter;

/**
 * Look at the results of various LeaderBoard queries and see if we need to show any 
 * ranking hints to the user.
 */
class HintUpdater implements Runnable {
  HintUpdater(SwLeaderboardView view) {
    board = view;
  }

  @Override
  public final void run() {
    // Without a signed-in user or game time, no hints change and the previous list stays.
    SwServerUser me = MessageFilter.getCurrentUser();
    GameTime gameTime = board.getUIGameTime();
    if (me == null || gameTime == null) {
      SwLeaderboardView.log.d("updateHints can't run ", me, " ", gameTime);
      return;
    }
    String accountId = me.getAccountId();
    Leaderboard board2 = Leaderboard.get(gameTime.getWeek());

    // Only these three boards are recomputed; all others keep the hints saved before.
    List<SwRankingHint> hints = Arrays.asList(new SwRankingHint[] {
      board.updateRankingHint(
        LeaderboardType.ALL_TIME_MAX_XP, accountId, board2, gameTime, false),
      board.updateRankingHint(
        LeaderboardType.WEEKLY_XP_EARNED, accountId, board2, gameTime, false),
      board.updateRankingHint(
        LeaderboardType.WEEKLY_N_VICTORIES, accountId, board2, gameTime, false)
    });
    for (SwRankingHint hint : hints) {
      // Null results are skipped, leaving that board's saved hint untouched.
      if (hint != null) {
        hint.board.saveRankingHint(hint);
      }
    }
    
    // If we have conflicting boards to show, e.g. we're #2 in weekly XP and #3 in weekly
    // victories, then pick the higher ranked board and uncheck the other ranking hint.
    SwRankingHint hintWeeklyXp = LeaderboardType.WEEKLY_XP_EARNED.readRankingHint();
    SwRankingHint hintWeeklyVics = LeaderboardType.WEEKLY_N_VICTORIES.readRankingHint();
    if (hintWeeklyXp != null && hintWeeklyVics != null && hintWeeklyXp.showHint && hintWeeklyVics.showHint) {
      // The lower rank number wins; a tie keeps the weekly XP hint.
      if (hintWeeklyXp.rank <= hintWeeklyVics.rank) {
        hintWeeklyVics.showHint = false;
        LeaderboardType.WEEKLY_N_VICTORIES.saveRankingHint(hintWeeklyVics);
      }
      else {
        hintWeeklyXp.showHint = false;
        LeaderboardType.WEEKLY_XP_EARNED.saveRankingHint(hintWeeklyXp);
      }
    }
    
    // Now read back the saved results, and create a list of hints that need to be shown.
    ArrayList<SwRankingHint> showHints = new ArrayList<SwRankingHint>();
    // Every board type is read, so older saved hints for other boards show too.
    for (LeaderboardType type : LeaderboardType.values()) {
      SwRankingHint ranking = type.readRankingHint();
      if (ranking != null && ranking.showHint) {
        showHints.add(ranking);
      }
    }

    // The list is replaced whole, never merged with the earlier one.
    board.rankingHintsToShow = showHints;
    
    SwLeaderboardView.log.d("updateHints done, hints to show ", board.rankingHintsToShow);
  }

  final SwLeaderboardView board;
}
