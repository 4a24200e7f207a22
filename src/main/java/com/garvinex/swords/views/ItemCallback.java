/*
 * Callback that receives one RankedScore at a time.
 */
package com.garvinex.swords.views;

import unnamed.RankedScore;

public interface ItemCallback {

    void accept(RankedScore item);
}
