package com.garvinex.swords.activity;

import com.garvinex.swords.views.DialogCallback;

import unnamed.Castle;
import unnamed.Quest;

/**
 * Dialog callback whose accept finds the quest for the static mapQuestKey, builds a castle from it
 * and shows it; cancel does nothing.
 */
class SetupCallback
    implements DialogCallback
{
  final SwMap3D map;

  SetupCallback(SwMap3D map2) {
    map = map2;
  }

  @Override
  public void accept() {
    // Ok
    Quest bundle = Quest.findByQuestId(SwMap3D.mapQuestKey);
    Castle map2 = SwMap3D.buildCastle(map, bundle);
    SwMap3D.showCastle(map, map2);
  }

  @Override
  public void cancel() {
    // Cancel
  }
}
