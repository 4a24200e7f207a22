/*
 * Holds per-view button state and draws the button frame for a view that must also implement
 * SelectableProductListener. Creating a helper installs a ButtonTouchListener on the view, and
 * that listener writes touchActive and pressed here. draw then picks a highlight, green or blue
 * frame from that state, the sticky flag and the view's purchase and availability. Hint taps go to
 * an optional ProductChosenListener or fall back to a click on the view.
 */
package com.garvinex.swords.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import unnamed.FadeAnimator;
import unnamed.GameItem;
import unnamed.Logger;
import unnamed.ResourceSource;

/**
 * Shared touch handling and frame drawing for button-like views.
 */
public class SwButtonHelper {
    static final Logger log = new Logger(SwButtonHelper.class);

    /**
     * Frame images are static, so every helper shares them.
     */
    private static final BorderFrame iconGreen     = new BorderFrame("assets:icons/button2/green/");
    private static final BorderFrame iconBlue      = new BorderFrame("assets:icons/button2/blue/");
    private static final BorderFrame iconHighlight = new BorderFrame("assets:icons/button2/highlight/");
    private static final BorderFrame iconHighlightNoFill = new BorderFrame("assets:icons/button2/highlight_no_fill/");

    static {
        // The border sizes must match because getBorderWidth reports the green frame's size for
        // every frame.
        log.assertTrue(iconGreen.size == iconBlue.size &&
                       iconGreen.size == iconHighlight.size &&
                       iconGreen.size == iconHighlightNoFill.size,
                       "inconsistent button2 borderWidth");
    }

    /**
     * touchActive and pressed are written by ButtonTouchListener; pressed is what isPressed and
     * draw read.
     */
    boolean touchActive = false;
    boolean pressed = false;
    public boolean greenFrame = false;
    private ProductChosenListener hintClickHandler = null;
    private boolean stickyPressed = false;
    private final View view;
    private boolean isSwButton;
    private Paint paint = new Paint();

    protected SwButtonHelper(View view) {
        this.view = view;
        this.isSwButton = view instanceof SelectableProductListener;
        // A view holds one touch listener, so this replaces any set earlier, and because it
        // consumes every event the view's own click handling no longer runs.
        view.setOnTouchListener(new ButtonTouchListener(this, view));
    }

    /**
     * Keeps the highlight frame drawn without a touch; invalidate makes the change show on the
     * next draw.
     */
    public void setStickyPressedHighlight(boolean stickyPressed) {
        this.stickyPressed = stickyPressed;
        view.invalidate();
    }

    protected void setGreenFrame(boolean green) {
        this.greenFrame = green;
        view.invalidate();
    }

    protected ResourceSource getCurrentIcon() {
        // Returns the fill image of whichever normal frame is current.
        return (greenFrame ? iconGreen.fillFile : iconBlue.fillFile);
    }

    protected void draw(Canvas canvas, FadeAnimator autoFade) {
        final int w = view.getWidth();
        final int h = view.getHeight();

        log.assertTrue(view instanceof SelectableProductListener, "must be SwButtonHelper.Draw");
        final SelectableProductListener swView = (SelectableProductListener) view;
        final boolean purchased = swView.isPurchased();
        final boolean available = swView.isAvailable();

        // The view's alpha applies to the pressed and normal frames drawn next.
        paint.setAlpha(((SelectableProductListener) view).getSwAlpha());

        if (isPressed() || stickyPressed) {
            // A pressed view shows the highlight with fill if the item is available and the
            // no-fill variant if not.
            if (available) {
                iconHighlight.drawFrame(canvas, w, h, paint, available);
            } else {
                iconHighlightNoFill.drawFrame(canvas, w, h, paint, available);
            }
        } else {
            // An item that is neither purchased nor available gets no normal frame.
            if (purchased || available) {
                if (greenFrame) {
                    iconGreen.drawFrame(canvas, w, h, paint, available);
                } else {
                    iconBlue.drawFrame(canvas, w, h, paint, available);
                }
            }

            if (autoFade != null && autoFade.isRunning()) {
                // The fade overlay resets the paint so only its own alpha applies; the next draw
                // sets the view alpha again before drawing.
                paint.reset();
                paint.setAlpha(autoFade.getAlpha());
                iconHighlight.drawFrame(canvas, w, h, paint, available);
            }
        }
    }

    protected boolean isPressed() {
        return pressed;
    }

    public void setHintClickHandler(ProductChosenListener hintClickHandler) {
        this.hintClickHandler = hintClickHandler;
    }

    public boolean handleHintClick(GameItem item) {
        boolean result;
        // With a handler set, the hint tap is always reported as handled; otherwise the result is
        // whatever performClick returns.
        if (hintClickHandler != null) {
            hintClickHandler.onProductChosen(item);
            result = true;
        } else {
            result = view.performClick();
        }
        return result;
    }

    public int getBorderWidth() {
        return iconGreen.borderSize();
    }
}
