package com.garvinex.swords.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.garvinex.swords.SwApplication;

import java.util.ArrayList;

import junit.framework.Assert;

import unnamed.Logger;

/**
 * Horizontal scroll view holding a row of item views that snap into place
 */
public class SwHorizontalScrollSnap extends HorizontalScrollView {
   static final Logger log = new Logger(SwHorizontalScrollSnap.class);
   ArrayList<View> items = null;
   int snapIndex = 0;
   GestureDetector gestureDetector;
   /** Left margin of the item view */
   private int leftMargin;
   private int rightMargin;
   /** Add the spare margin between snap location and screen edge */
   private int edgeExtraMargin;

   public SwHorizontalScrollSnap(Context context) {
      super(context);
      initTouchHandling();
   }

   public SwHorizontalScrollSnap(Context context, AttributeSet attrs) {
      super(context, attrs);
      initTouchHandling();
   }

   public SwHorizontalScrollSnap(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      initTouchHandling();
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
   }

   /**
    * Adds the item views in a horizontal row, with margins around each item
    * computed from the item size and the page mode.
    */
   public void setItems(ArrayList<View> items, int featureSize, PageMode pageMode) {
      // Call this once per instance. Each call adds another LinearLayout, and HorizontalScrollView
      // allows only one child.
      this.items = items;

      switch (pageMode) {
         case FULL_PAGE:
            // For example, long side 1280 and featureSize 800 give spare 480, with left and right
            // 240 each. An odd spare puts the extra pixel on the right.
            int spareMargin = SwApplication.getScreenLongSide() - featureSize;
            leftMargin = spareMargin / 2;
            rightMargin = spareMargin - leftMargin;
            break;
         case PEEK_NEIGHBOURS:
            // For example, long side 1280 and featureSize 400 give margin 560, remaining 160, and
            // left and right 80 each. edgeExtraMargin is then 440 - 80 = 360, so the first item
            // starts at 440, centred.
            int margin = Math.round(0.7f * 2 * featureSize);
            int remainingMargin = (SwApplication.getScreenLongSide() - featureSize - margin) / 2;
            leftMargin = remainingMargin / 2;
            rightMargin = remainingMargin - leftMargin;
            /* Extra margin before the first and after the last item */
            edgeExtraMargin = ((SwApplication.getScreenLongSide() - featureSize) / 2) - leftMargin;
            break;
         default:
            Assert.fail("unimplemented scroll type");
            break;
      }

      // Add the container at runtime
      LinearLayout linearLayout = new LinearLayout(this.getContext());
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
              LayoutParams.MATCH_PARENT,
              LayoutParams.MATCH_PARENT);
      linearLayout.setLayoutParams(layoutParams);
      linearLayout.setOrientation(LinearLayout.HORIZONTAL);
      /*
       * Add the views at runtime so we can set the margins programmatically.
       */
      this.addView(linearLayout);
      for (int i=0; i<items.size(); i++) {
         boolean isFirst = i == 0;
         boolean isLast = i == items.size() -1;
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                 LayoutParams.MATCH_PARENT,
                 LayoutParams.MATCH_PARENT);
         params.gravity = Gravity.CENTER_VERTICAL;
         params.setMargins(isFirst ? leftMargin+edgeExtraMargin : leftMargin, 0,
                 isLast ? rightMargin+edgeExtraMargin : rightMargin, 0);
         linearLayout.addView(items.get(i), params);
      }
   }


   /**
    * This is the distance between item starts, for example 400 + 80 + 80 = 560. It needs a
    * measured first item and assumes every item has its width.
    */
   final int getItemStep() {
      Assert.assertTrue("Must have >0 items", items.size() > 0);
      int featureSize = items.get(0).getMeasuredWidth();
      Assert.assertTrue("featureWidth not set?", featureSize > 0);
      return featureSize + (leftMargin + rightMargin);
   }


   private void initTouchHandling() {
      // Skipped in the layout editor.
      if (!isInEditMode()) {
         this.setOnTouchListener(new ScrollSnapTouchListener(this));
         gestureDetector = new GestureDetector(new ScrollSnapGestureListener(this));
      }
   }
}
