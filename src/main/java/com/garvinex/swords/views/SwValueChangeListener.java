package com.garvinex.swords.views;

/** call back receiving a changed int value */
public interface SwValueChangeListener{
    /**
     * Receives the new value after a change.
     */
    void onValueChanged(int val);
}
