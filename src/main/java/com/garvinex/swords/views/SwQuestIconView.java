/*
 * A FrameLayout that keeps a WorldMap reference handed in through setMap and gives it back from
 * getMap. Its inflation, drawing and measuring overrides pass straight through to FrameLayout, and
 * setupView, reached from onFinishInflate, returns early in the layout editor.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.Logger;
import unnamed.WorldMap;

public class SwQuestIconView extends FrameLayout
{
    @SuppressWarnings("unused")
    private static final Logger log = new Logger(SwQuestIconView.class);

    /**
     * Stays null until setMap is called; within this class only getMap reads it.
     */
    private WorldMap map;
    
    public SwQuestIconView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public SwQuestIconView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SwQuestIconView(Context context)
    {
        super(context);
    }

    public void setMap(WorldMap map)
    {
        this.map = map;
    }

    public WorldMap getMap()
    {
        return map;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        setupView();
    }

    private void setupView()
    {
        if(isInEditMode()) return;
    }
    
    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

}
