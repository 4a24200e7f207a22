/*
 * Spinner listener that, on each selection, reads the week number and the label at the same
 * position in two parallel lists and asks the view to select that game week.
 */
package com.garvinex.swords.views;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import unnamed.GameTime;

class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {
  SpinnerSelectListener(SwLeaderboardView view, GameTime gameTime, ArrayList ids, ArrayList values) {
    board = view;
    this.gameTime = gameTime;
    this.ids = ids;
    this.labels = values;
  }

  @Override
  public final void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
    // When no game time was captured, selections are ignored.
    if (gameTime != null) {
      // The casts require ids to hold Integer entries and labels to hold String entries, both
      // indexed like the spinner's items.
      int week = (Integer) ids.get(position);
      board.selectGameWeek(week, (String) labels.get(position));
    }
  }

  @Override
  public final void onNothingSelected(AdapterView<?> arg0) {
  }
  
  final SwLeaderboardView board;
  final GameTime gameTime;
  final ArrayList ids; 
  final ArrayList labels;
}
