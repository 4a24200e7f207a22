/*
 * Square image button whose size comes from AutoScaleParams and whose frame, press fade and hint
 * clicks go through SwButtonHelper. onMeasure forces exact width and height specs from the
 * autoscale params. onDraw advances the press fade and lets the helper draw before the image
 * itself. The product listener flags for availability and purchase are read from the autoscale
 * width-enabled and height-enabled flags.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;
import com.garvinex.swords.views.autoscale.AutoScaleParams;

import unnamed.FadeAnimator;
import unnamed.GameItem;
import unnamed.Logger;

/**
 * Image button that autoscales and draws its frame through a shared button helper
 */
public class SwImageButton extends ImageButton implements SelectableProductListener {
    private static final Logger log = new Logger(SwImageButton.class);

    private FadeAnimator pressAnimation = new FadeAnimator(1.0f);
    private AutoScaleParams autoscale;
    private SwButtonHelper helper;
    private Paint paint = new Paint();
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    private Bitmap highlightBitmap;


    public SwImageButton(Context context) {
        super(context);
        init(context, null);
    }

    public SwImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SwImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        SwApplication.initEditMode(this);
        this.autoscale = new AutoScaleParams(context, attrs, 0.06f, 0.2f);
        // An aspect ratio of 1 keeps the button square.
        autoscale.setAspectRatio(1f);
        this.setScaleType(ScaleType.FIT_XY);
        this.highlightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.generic_button_highlight_background_120x120);
        // With the background removed, the frame comes only from helper.draw in onDraw.
        this.setBackgroundDrawable(null);
        this.helper = new SwButtonHelper(this);
    }

    public void setAutoscale(AutoScaleParams autoscale) {
        this.autoscale = autoscale;
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // setAlpha(int) takes 0 to 255, so a disabled button draws at a quarter opacity;
        // getSwAlpha reports 128 for the same state.
        setAlpha(enabled ? 255 : 64);
    }


    public void resetAnimation() {
        // Restarts the fade from the press state and redraws so the fade plays out.
        pressAnimation.startFadeOut();
        this.invalidate();
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (autoscale != null) {
            // Exact specs make the measured size follow the autoscale params rather than the image
            // content.
            super.onMeasure(autoscale.getExactWidthMeasureSpec(widthMeasureSpec, heightMeasureSpec),
                    autoscale.getExactHeightMeasureSpec(widthMeasureSpec, heightMeasureSpec));
        }
        else {
            // Falls back to the parent's measure specs so layout can still proceed.
            log.fail("missing autoscale params?");
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The fade is updated before the helper draws so the frame uses the current value; the
        // image is drawn over the frame.
        pressAnimation.update(this);
        helper.draw(canvas, pressAnimation);
        super.onDraw(canvas);
    }


    // hints ------------------------------------------------------------------------------------

    public SwButtonHelper getHelper() {
        return helper;
    }

    public void setHintClickHandler(ProductChosenListener hintClickHandler) {
        helper.setHintClickHandler(hintClickHandler);
    }


    @Override
    public boolean onItemChosen(GameItem item) {
        // SwHintView calls this when its hint highlight over this button is pressed.
        return helper.handleHintClick(item);
    }

    @Override
    public boolean isPressed() {
        // The pressed state comes from the helper rather than the view's own state.
        return helper.isPressed();
    }


    public void setGreenFrame(boolean greenFrame) {
        helper.setGreenFrame(greenFrame);
    }

    @Override
    public int getSwAlpha() {
        return isEnabled() ? 255 : 128;
    }


    @Override
    public boolean isAvailable() {
        return autoscale.isWidthEnabled();
    }

    public void setFill(boolean isFilled) {
        // isAvailable reads back this flag.
        autoscale.setWidthEnabled(isFilled);
        invalidate();
    }

    @Override
    public boolean isPurchased() {
        return autoscale.isHeightEnabled();
    }

}
