package com.garvinex.swords.views;

/**
 * Kinds of rows in the leaderboard: a column header, normal rows
 * and the current player's own row.
 */
public enum RowType {
  HEADER, NORMAL, ME 
}
