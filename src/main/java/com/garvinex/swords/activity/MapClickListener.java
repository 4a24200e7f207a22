/*
 * Click listener that turns off map interaction and starts an animation-timer capture.
 */
package com.garvinex.swords.activity;

import android.view.View;

import unnamed.AnimationTimer;

class MapClickListener
    implements View.OnClickListener
{
  final SwMap3D map;
      
  MapClickListener(SwMap3D a) {
    map = a;
  }
  
  @Override
  public void onClick(View b) {
    map.setMapInteractive(false);
    AnimationTimer.startCapture();
  }
}
