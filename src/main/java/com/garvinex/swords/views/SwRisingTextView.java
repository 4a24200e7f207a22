/*
 * A floating label that adds itself to a parent at a given point and, during one FadeAnimator run,
 * rises by three text heights while it fades out. The constructor measures the text and sizes the
 * view tall enough for the whole climb, then places it through top and left margins. onDraw starts
 * the animator on the first draw and, once the animator stops reporting progress, posts a
 * SwRisingTextRemover a single time.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garvinex.swords.SwApplication;

import unnamed.FadeAnimator;
import unnamed.Logger;
import unnamed.StringUtil;

public class SwRisingTextView extends View {
    private static Logger log = new Logger(SwRisingTextView.class) ;

    private Rect textBounds = new Rect() ;
    private Paint paint = new Paint() ;
    private String text ;

    private int shadowRadius ;
    private int bottomMargin ;
    private int textHeight ;

    private boolean redrawPosted = false ;

    private FadeAnimator fader ;

    ViewGroup parentView ;


    public SwRisingTextView(Context context, ViewGroup parentView, String str, float textSize, float x, float y) {
        super(context);

        this.parentView = parentView ;
        text = str ;
        // textSize is a fraction of the screen's short side, so 0.05 on a 720-pixel side gives 36
        // pixels.
        float textSizePixels = SwApplication.getScreenShortSide() * textSize ;

        // layout relative space so text appears using specified height
        paint.setTypeface(SwApplication.getByingtonBoldFont());
        paint.setAntiAlias(true) ;
        paint.setStyle(Paint.Style.FILL) ;
        paint.setTextAlign(Paint.Align.CENTER) ;
        paint.setColor(Color.WHITE) ;
        paint.setTextSize(textSizePixels) ;
        paint.getTextBounds(str, 0, str.length(), textBounds) ;
        textHeight = textBounds.height() ;

        // Shadow radius and offset scale with the text, so a text height of 50 gives round(4) = 4.
        shadowRadius = Math.round(4*textHeight/50f) ;
        paint.setShadowLayer(shadowRadius, shadowRadius, shadowRadius, 0xA0000000) ;

        int width = textBounds.width() + shadowRadius*3 ;
        bottomMargin = shadowRadius*2 ;
        // Four text heights leave room for the text plus its climb of three heights, and
        // bottomMargin keeps the shadow below the baseline inside the view.
        int height = textHeight*4+bottomMargin ;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height) ;
        // The left margin centers the view on x, and with gravity 0 a FrameLayout parent places
        // the view by these margins from its top-left corner.
        layoutParams.setMargins(Math.round(x-width*0.5f), Math.round(y-(height-bottomMargin)+0.5f*textHeight), 0, 0) ;
        layoutParams.gravity = 0 ;
        setLayoutParams(layoutParams) ;
        parentView.addView(this) ;
     }


    @Override
    protected void onDraw(Canvas canvas)
    {
        if (fader == null) {
            fader = new FadeAnimator(0.7f) ;
            fader.startFadeIn() ;
        }

        if (fader.update(this)) {
            float t = fader.getFraction() ;

            float y = getHeight()-bottomMargin+textBounds.bottom ;
            // This reduces to y minus 3*textHeight*t, so at t=1 the baseline sits three text
            // heights above where it started.
            float y2 = y+(y-3*textHeight-y)*t ;

            // The text stays fully opaque for the first half, then fades linearly; t=0.75 gives
            // a=0.5 and an alpha of 128.
            float a = Math.min(1.0f, (1-t)*2.0f) ;
            paint.setAlpha(Math.round(a*255)) ;
            paint.setShadowLayer(shadowRadius, shadowRadius, shadowRadius, StringUtil.blendColors(0x00000000, 0xA0000000, a)) ;
            canvas.drawText(text, getWidth()*0.5f, y2, paint) ;

        } else if (!redrawPosted) {
            // redrawPosted keeps later draws from posting the remover again.
            post(new SwRisingTextRemover(this)) ;
            redrawPosted = true ;
        }
    }
}
