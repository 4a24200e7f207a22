/*
 * Exposes a view's minimum size, as a screen fraction or in inches, and its unscaled drawn size,
 * which the scale computation reads.
 */
package com.garvinex.swords.views.autoscale;

public interface AutoScaleTarget {
    public float getScreenFractionMin();
    public void setScreenFractionMin(float scale);
    public float getInchesMin();
    public void setInchesMin(float inches);
    public int getDrawnWidth();
    public int getDrawnHeight();
}
