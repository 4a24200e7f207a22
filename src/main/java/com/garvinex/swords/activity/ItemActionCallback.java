package com.garvinex.swords.activity;

import com.garvinex.swords.views.ExtendedDialogCallback;

import unnamed.GameItem;
import unnamed.Quest;

/**
 * Three-way dialog callback for a quest item. Accept enters the quest with the flag false, cancel
 * opens the quest's own map, and confirm opens the store overlay on the given item.
 */
class ItemActionCallback
    implements ExtendedDialogCallback
{
  final SwMap3D map;
  final Quest bundle;
  final GameItem item;

  ItemActionCallback(SwMap3D map2, Quest bundle2, GameItem item2) {
    map = map2;
    bundle = bundle2;
    item = item2;
  }

  @Override
  public void accept() {
    SwMap3D.enterQuest(map, bundle, false);
  }

  @Override
  public void cancel() {
    SwMap3D.openQuestMap(map, bundle.map);
  }

  @Override
  public void confirm() {
    map.storeOverlay.setItem(item);
    map.showOverlay2(map.storeOverlay);
  }
}
