/*
 * Callbacks for when the rankings are cleared and when a board is ready for a given gesture.
 */
package com.garvinex.swords.views;

import unnamed.Gesture;

public interface RankingListener {
  void onRankingsCleared();
  void onBoardReady(Gesture gAction);
}
