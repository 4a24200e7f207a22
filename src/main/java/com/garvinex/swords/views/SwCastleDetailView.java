/*
 * Draws a castle's detail card: a fixed border image loaded from assets, with the castle name, a
 * subtitle and a timer line painted over it. setCastle stores the castle and refreshes the texts
 * from the current network time. updateTime can be called again and again, and requests a redraw
 * only when the timer or subtitle string changes. The view's size is reported through
 * getDrawnWidth and getDrawnHeight as the border bitmap's size.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.garvinex.common.json.SwFloorPlan;
import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;
import com.garvinex.swords.views.autoscale.SwAutoScaleView;

import unnamed.BitmapLoader;
import unnamed.Castle;
import unnamed.Drop;
import unnamed.Logger;
import unnamed.NetworkTime;
import unnamed.NtpClock;
import unnamed.ResourceSource;
import unnamed.StringUtil;

public class SwCastleDetailView extends SwAutoScaleView {
    private static final Logger log = new Logger(SwCastleDetailView.class);

    private static final ResourceSource borderImage = ResourceSource.fromAssets("maps/3d/detail_border.png");
    private Bitmap borderBitmap;
    private Castle castle;
    private String timerText;
    private String subtitle;
    private Paint paint = new Paint();

    public SwCastleDetailView(Context context) {
        super(context);
        init(context);
    }

    public SwCastleDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwCastleDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        SwApplication.initEditMode(this);
        borderBitmap = BitmapLoader.load(borderImage);
    }

    /**
     * The castle must be non-null, because it is dereferenced at once. updateTime runs straight
     * away with the current network time, and invalidate forces a redraw even when the strings did
     * not change.
     */
    public void setCastle(Castle castle) {
        this.castle = castle;
        this.subtitle = null;
        if (castle.isComplete() || castle.isHighlighted()) {
            subtitle = Drop.describe(castle.getReward());
        }
        NetworkTime t = NtpClock.getNetworkTime();
        updateTime(t);
        invalidate();
    }

    public void updateTime(NetworkTime t) {
        String newTimer = null;
        String newSubtitle = null;
        if (castle != null) {
            if (castle.isChallenge()) {
                // NEVER is ten years in seconds (315,360,000) and LOCKED is half of that. Both are
                // compared as milliseconds with 1000L, so the multiplication happens in long and
                // does not overflow int.
                final int NEVER = 10 * 365 * 24 * 60 * 60;
                final int LOCKED = NEVER / 2;
                long remainingMillis = castle.getRemainingTime(t);
                if (remainingMillis == NEVER * 1000L) {
                    // never available: no timer
                } else if (remainingMillis == LOCKED * 1000L) {
                    // locked: no timer
                } else if (remainingMillis <= 0) {
                    // already due: no timer
                } else {
                    // Milliseconds are cut to whole seconds. For example, 90,500 ms becomes 90 s
                    // before formatting.
                    newTimer = StringUtil.getStringInsertObject(R.string.collect_tax_in_X, NtpClock.formatApproxDuration((int) ((remainingMillis) / 1000), true));
                }
            } else {
                // For other castles, the floor plan's start and end times pick one of three phases
                // against t.value: a countdown to the start, a countdown to the end, or a
                // completed message. The subtitle becomes the grand prize. Nothing is set when the
                // plan or the time is null.
                SwFloorPlan floorPlan = castle.getFloorPlan();
                if (floorPlan != null && t != null) {
                    if (floorPlan.getTStart() > t.value) {
                        newTimer = StringUtil.getStringInsertObject(R.string.challenge_will_start_in_time_X,
                                NtpClock.formatCountdown(true,true,true, (int)((floorPlan.getTStart() - t.value) / 1000)));
                    } else if (floorPlan.getEndTime() > t.value) {
                        newTimer = NtpClock.formatCountdown(true,true,false, (int)((floorPlan.getEndTime() - t.value) / 1000));
                    } else {
                        newTimer = StringUtil.getString(R.string.challenge_time_has_completed);
                    }
                    newSubtitle = Drop.describe(Drop.fromServer(floorPlan.getGrandPrizeDrop()));
                }
            }
        }
        // The nullable comparisons stop a redraw when nothing changed. postInvalidate lets this be
        // called off the UI thread.
        if (!StringUtil.equalsNullable(newTimer, timerText) || !StringUtil.equalsNullable(newSubtitle, subtitle)) {
            timerText = newTimer;
            subtitle = newSubtitle;
            postInvalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawBitmap(borderBitmap, 0, 0, null);
        // Sizes are based on a 623 px wide border. For example, a 1246 px border gives scale 2, a
        // 60 px title and a 22 px top margin.
        float scale = (float) borderBitmap.getWidth() / 623;
        final float TITLE_SIZE = 30 * scale;
        final float AT_TOP = 11 * scale;
        final float AT_BOTTOM = 305 * scale;
        final float CX = 0.5f * getDrawnWidth();

        paint.reset();
        paint.setTypeface(SwApplication.getAniriBoldFont());
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);

        String title = null;
        if (SwApplication.isInEditMode()) {
            title = "Castle";
        } else if (castle != null) {
            title = castle.getName();
        }
        if (title != null) {
            paint.setTextSize(TITLE_SIZE);
            // Using the negated ascent as the baseline offset places the top of the glyphs AT_TOP
            // below the border's top edge.
            float y1 = -paint.ascent() + AT_TOP;
            paint.setShadowLayer(3 * scale, 3 * scale, 3 * scale, 0xA0000000);
            paint.setColor(0xff000000);
            canvas.drawText(title, CX, y1, paint);
        }

        final float YEAR_SIZE = TITLE_SIZE * 0.7f;
        paint.setShadowLayer(3 * scale, 3 * scale, 3 * scale, 0xA0000000);
        paint.setColor(0xffffffff);
        if (subtitle != null) {
            paint.setTextSize(YEAR_SIZE);
            // The subtitle baseline sits 2.1 title heights below the title's position.
            float y2 = -paint.ascent() + AT_TOP + TITLE_SIZE * 2.1f;
            canvas.drawText(subtitle, CX, y2, paint);
        }
        if (timerText != null) {
            paint.setTypeface(SwApplication.getByingtonFont());
            final float TIMER_SIZE = TITLE_SIZE * 0.8f;
            paint.setTextSize(TIMER_SIZE);
            // The timer is positioned from AT_BOTTOM, about 1.1 timer heights above that line,
            // using its own font.
            float y3 = -paint.ascent() + AT_BOTTOM - TIMER_SIZE*1.1f;
            canvas.drawText(timerText, CX, y3, paint);
        }
    }

    @Override
    public int getDrawnWidth() {
        return borderBitmap.getWidth();
    }

    @Override
    public int getDrawnHeight() {
        return borderBitmap.getHeight();
    }
}
