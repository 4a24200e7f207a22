/*
 * Declares the abstract contract for a battle player list panel built on the app's frame layout.
 * Subclasses supply back handling, adding a user's battle data, animated showing and hiding, final
 * stats display states, click listeners, lock visibility and the player standings count. Both
 * constructors only pass their arguments through to the frame layout.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garvinex.common.json.SwPlayerBattleData;
import com.garvinex.common.json.SwServerUser;
import com.garvinex.swords.activity.SwMap3D;

import unnamed.Battle;

public abstract class SwPlayerListView extends SwFrameLayout
{

  /**
   * The attribute constructor is the one Android calls when inflating this view from XML.
   */
  public SwPlayerListView(Context context, AttributeSet attributes)
  {
    super(context, attributes);
  }

  public SwPlayerListView(Context context)
  {
    super(context);
  }

  public abstract boolean clickBack();

  public abstract void addPlayerBattle(SwServerUser user, SwPlayerBattleData battleData);

  public abstract void setMap(SwMap3D mMap);

  public abstract boolean showAnimated();

  public abstract void showFinalStatsLocked();

  public abstract void showFinalStatsGetLoot();

  public abstract void hideFinalStats();

  public abstract boolean hideAnimated();

  /**
   * Pairs with showAnimated.
   */
  public abstract void setBattleActive(boolean isBattling);

  public abstract int getNPlayerStandings();

  public abstract void setBackOnClickListener(View.OnClickListener listener);

  public abstract void setBattle(Battle battleTypeFromClass);

  public abstract void setGetLootListener(View.OnClickListener listener);

  public abstract void setLockVisible(boolean visible);
}
