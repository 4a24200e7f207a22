package com.garvinex.swords.views;

/**
 * The edge a view slides in from.
 */
public enum SlideDirection {
  FROM_LEFT, FROM_RIGHT, FROM_BOTTOM, FROM_TOP
}
