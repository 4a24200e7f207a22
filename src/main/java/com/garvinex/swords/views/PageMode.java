/*
 * Page layout modes: a full page, peeking at the neighbours, or packed.
 */
package com.garvinex.swords.views;

public enum PageMode {
  FULL_PAGE, PEEK_NEIGHBOURS, PACKED
}
