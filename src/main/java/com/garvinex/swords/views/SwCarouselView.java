/*
 * A blank view that passes every touch to the Carousel given to setCarousel, and also carries a
 * CarouselClickListener.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.Carousel;
import unnamed.Logger;

public class SwCarouselView extends View implements View.OnTouchListener {
    static Logger log = new Logger(SwCarouselView.class);

    private Carousel touchHandler;

    public void setCarousel(Carousel value) {
        this.touchHandler = value;
    }

    public SwCarouselView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SwCarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwCarouselView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOnTouchListener(this);
        setClickable(true);

        setOnClickListener(new CarouselClickListener(this));
    }



    /**
     * Whatever the Carousel returns decides whether the view's own touch handling, including the
     * click, still runs. With no Carousel, false is returned and the normal click path proceeds.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (touchHandler != null) {
            return touchHandler.onTouch(this, event);
        } else {
            return false;
        }
    }
}
