/*
 * Draws a quest map bitmap with the map's name at the top and a status icon over each quest, and
 * turns taps on those icons into quest launches. setMap must supply a map before the first draw,
 * since onDraw and touch lookup both read it. onDraw scales the canvas from bitmap pixels to view
 * pixels and stores the scale factors, which onTouch then uses to map touch points back into
 * bitmap space. A tap counts only when the finger goes down and comes up on the same unlocked
 * quest, and playQuest2 lets one launch through at most.
 */
package com.garvinex.swords.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.garvinex.swords.SwApplication;

import images.BitmapLoader;
import images.ImagePath;
import junit.framework.Assert;
import model.Quest;
import model.QuestMap;
import util.Logger;

/**
 * View component for map screen.
 */
public class SwMapView extends ImageView implements View.OnTouchListener {

    private static final Logger LOG = new Logger(SwMapView.class);

    private QuestMap map;

    private final static ImagePath questIconComplete = new ImagePath("assets:maps/quest_icon_complete_110x136.png");
    private final static ImagePath questIconIncomplete = new ImagePath("assets:maps/quest_icon_incomplete_110x136.png");
    private final static ImagePath questIconLocked = new ImagePath("assets:maps/quest_icon_locked_110x136.png");
    private final static ImagePath questIconSelected = new ImagePath("assets:maps/quest_icon_selected_110x136.png");
    private final static ImagePath questIconCompleteSword = new ImagePath("assets:maps/quest_icon_complete_sword_110x136.png");
    private Bitmap completeIcon, incompleteIcon, lockedIcon, selectedIcon, completeSwordIcon;
    /**
     * Half the size of the complete icon, used both to centre every icon on its quest point and as
     * the hit box for touches.
     */
    private int iconHalfWidth, iconHalfHeight;

    /**
     * Written by each onDraw and read by onTouch, so touch mapping uses the scale from the most
     * recent draw.
     */
    private float scaleX, scaleY;
    /**
     * The quest under the finger at ACTION_DOWN, kept so that ACTION_UP can check that the press
     * ended on the same quest.
     */
    private Quest pressedQuest;

    /**
     * Once set it is never cleared here, so only the first valid launch from this view gets
     * through.
     */
    private boolean questLaunched = false;


    public SwMapView(Context context) {
        super(context);
        init();
    }


    public SwMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public SwMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * questMap must not be null, because its bitmap is read right away and onDraw needs it later.
     */
    public void setMap(QuestMap questMap) {
        this.map = questMap;

        setImageBitmap(questMap.getMapBitmap());

        invalidate();
    }


    private void init() {
        SwApplication.setupView(this);

        // In the layout editor no icons are loaded and no touch handling is set up, and onDraw
        // skips its drawing the same way.
        if (!isInEditMode()) {
            setOnTouchListener(this);

            completeIcon = BitmapLoader.loadBitmap(questIconComplete);
            incompleteIcon = BitmapLoader.loadBitmap(questIconIncomplete);
            lockedIcon = BitmapLoader.loadBitmap(questIconLocked);
            selectedIcon = BitmapLoader.loadBitmap(questIconSelected);
            completeSwordIcon = BitmapLoader.loadBitmap(questIconCompleteSword);

            // Both icons must match in size because the half sizes taken from the complete icon
            // position every icon and bound every hit test.
            Assert.assertTrue("complete and incomplete icons size mismatch",
                    completeIcon.getWidth() == incompleteIcon.getWidth() && completeIcon.getHeight() == incompleteIcon.getHeight());

            iconHalfWidth = completeIcon.getWidth() / 2;
            iconHalfHeight = completeIcon.getHeight() / 2;
        }
    }


    /**
     * Ignores a null quest, a locked quest or any call after the first launch, and otherwise sets
     * questLaunched and logs the quest's order.
     */
    private void playQuest2(Quest quest) {
        if (quest == null) {
            LOG.warn("playQuest(null)?");
        }
        else if (quest.isLocked()) {
            LOG.error("playQuest() for locked quest");
        }
        else if (questLaunched) {
            LOG.warn("playQuest() called twice; ignoring duplicate");
        }
        else {
            LOG.debug("playQuest() " + quest.order);
            questLaunched = true;
            LOG.info("old activity launch of combat was here");
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isInEditMode()) {
            // Text
            float textHeight = SwApplication.scaledSize(0.11f, 0);
            Paint textPaint = new Paint();
            textPaint.setTypeface(SwApplication.getGameTypeface());
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextSize(textHeight);
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setShadowLayer(4, 6, 6, 0xA0000000);
            textPaint.setColor(0xFFF4E976);
            float descent = -textPaint.ascent();
            Rect textBounds = new Rect();
            textPaint.getTextBounds(map.getName(), 0, map.getName().length(), textBounds);
            float margin = SwApplication.scaledSize(0.03f, 0);
            // textBounds.top is negative (it lies above the baseline), so the text's top edge ends
            // up margin pixels below the view's top; for example, a top of -40 and a margin of 20
            // give a baseline of 60.
            float baseline = margin - textBounds.top;
            canvas.drawText(map.getName(), getWidth() * 0.5f, baseline, textPaint);

            // Draw quests
            int width = getDrawable().getIntrinsicWidth();
            int height = getDrawable().getIntrinsicHeight();
            int viewWidth = getWidth();
            int viewHeight = getHeight();

            // For example, a 2160-pixel-wide bitmap in a 1080-pixel-wide view gives a scaleX of
            // 0.5.
            scaleX = (float) viewWidth / width;
            scaleY = (float) viewHeight / height;

            // The title is drawn before this scaling, so it stays in view pixels, while the quest
            // icons below use the bitmap's own coordinates.
            canvas.scale(scaleX, scaleY);

            for (Quest quest : map.getQuests()) {
                // Icons are stacked on the same spot: first the complete or incomplete base, then
                // the locked, sword and selected overlays in that order, so a later one covers an
                // earlier one.
                Bitmap icon = quest.isComplete() ? completeIcon : incompleteIcon;
                canvas.drawBitmap(icon, quest.x - iconHalfWidth, quest.y - iconHalfHeight, null);

                if (quest.isLocked()) {
                    canvas.drawBitmap(lockedIcon, quest.x - iconHalfWidth, quest.y - iconHalfHeight, null);
                }
                if (quest.isComplete()) {
                    canvas.drawBitmap(completeSwordIcon, quest.x - iconHalfWidth, quest.y - iconHalfHeight, null);
                }
                if (quest.isSelected()) {
                    canvas.drawBitmap(selectedIcon, quest.x - iconHalfWidth, quest.y - iconHalfHeight, null);
                }
            }
        }
    }


    /**
     * Checks the point against each quest's icon-sized box in bitmap coordinates and returns the
     * first match in list order, so where icons overlap the earlier quest wins; returns null if no
     * box contains the point.
     */
    private Quest questAt(float x, float y) {
        for (Quest quest : map.getQuests()) {
            float dx = quest.x - x;
            float dy = quest.y - y;
            if (Math.abs(dx) <= iconHalfWidth && Math.abs(dy) <= iconHalfHeight) return quest;
        }

        return null;
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Undoes the draw-time scaling; with a scaleX of 0.5, a touch at view x 540 becomes bitmap
        // x 1080.
        float eventX = motionEvent.getX() / scaleX;
        float eventY = motionEvent.getY() / scaleY;
        boolean handled = false;

        Quest quest = questAt(eventX, eventY);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedQuest = quest;
                handled = true;
                break;

            case MotionEvent.ACTION_UP:
                // Launches only if the release lands on the same unlocked quest as the press, so
                // dragging off an icon or onto another one cancels the tap.
                if (quest != null && quest == pressedQuest && !quest.isLocked()) {
                    playQuest2(quest);
                }
                pressedQuest = null;
                handled = true;
                break;

            // A cancelled gesture clears the press so that no later ACTION_UP can match it.
            case MotionEvent.ACTION_CANCEL:
                pressedQuest = null;
                handled = true;
                break;
        }

        return handled;
    }
}
