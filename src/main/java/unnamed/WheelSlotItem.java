/*
 * Draws one carousel wheel slot: a 3D card with the item's model spinning in front of it and text
 * labels painted onto canvas-backed textures. The owning Carousel assigns an item with
 * setItemIndex, which loads the model and any effect attachment and marks the labels for redraw.
 * draw rotates and pushes the slot to its wheel position. It repaints the label textures only when
 * needsRefresh is set or a product's countdown, sale state or owned count has changed, then draws
 * the background, the labels and the model. The owner's brownTheme flag picks one of two label
 * layouts: gesture icons and an RPS dial on one texture, or name, quantities and prices spread
 * over two.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.ViewGroup;

import com.garvinex.swords.R;
import com.garvinex.swords.SwApplication;
import com.garvinex.swords.views.SwGestureIcon;
import com.garvinex.swords.views.SwRpsView;
import com.garvinex.swords.views.autoscale.AutoScaleParams;

import java.text.NumberFormat;
import java.util.List;

/**
 * A slot on the carousel wheel that draws one item.
 */
class WheelSlotItem {
   /**
    * The last ProductEntry count that updated the
    * product label. Note that this is the count used to
    * update the label, not the most recent product count.
    */
   private int lastOwned;

   // Wheel decoration
   EffectBase attachment;

   // Wheel item
   final Carousel owner;
   /**
    * Chooses the model's rotation from elapsed seconds; its mode is reset from the item's loading
    * style on every setItemIndex.
    */
   final private ModelSpinner spinAnimator;
   /**
    * Index into owner.items, or -1 for an empty slot; every drawing path checks isEmpty before
    * calling getItem.
    */
   int itemIndex;
   /**
    * True when the item was the owner's focusIndex at assignment time; it is not recomputed when
    * the focus later moves, and it only affects the highlighted name style in drawGestureInfo.
    */
   private boolean selected;
   /**
    * Countdown seconds (or 0 with no remaining time) and sale-active state recorded by the last
    * drawTextInfo; draw compares the product's current values against them, so the texture is
    * repainted each time the countdown seconds change.
    */
   private int lastCost;
   private boolean lastAffordable;
   /**
    * Set when the slot contents need to be redrawn.
    */
   private boolean needsRefresh;

   /**
    * The model for this item.
    */
   private RenderNode model;
   /**
    * The dimensions required to draw the slot model.
    */
   private Bounds modelMetrics;
   /**
    * Rotation transform for the model.
    */
   private Quaternion transform;

   // 3D slots
   private final SlotView mainSlot;
   // Optional
   private final SlotView secondarySlot;

   // Rendering slots requires measuring and Canvas support
   private Rect textBounds;

   // Text
   private Paint textPaint;

   // Dark theme
   private final SwRpsView rpsView;
   /**
    * Present only in the dark theme; drawGestureInfo indexes entries 0 to 3, so the gesture_icons
    * layout must supply at least four SwGestureIcon children.
    */
   private final SwGestureIcon[] gestureIcons;
   /* Container for computing gesture icon sizes */
   private final ViewGroup iconContainer;

   /**
    * Create a slot.
    *
    * @param owner the carousel holding this slot
    */
   WheelSlotItem(Carousel owner, Activity context) {
      // Both slots are created here, and the theme decides whether there is a secondary slot and
      // the dark-theme views. drawTextInfo writes to secondarySlot, so it must only run when
      // brownTheme is false.
      this.owner = owner;
      this.itemIndex = -1;
      this.needsRefresh = false;
      this.transform = new Quaternion();
      this.modelMetrics = new Bounds();
      this.textPaint = new Paint();
      this.textBounds = new Rect();

      // The main label sits at a Y offset of half of ((1 - slotWidthRatio) * 1650 - baseRadius);
      // for example, a ratio of 0.8 and a baseRadius of 200 give (330 - 200) * 0.5 = 65. The
      // secondary slot below uses the same formula with radius and a factor of -0.5, which places
      // it on the other side of the card.
      mainSlot = new SlotView(owner.slotTextureSize, owner.flatSpan, owner.baseRadius, 0, ((1.0f - owner.slotWidthRatio) * 1650.0f - owner.baseRadius) * 0.5f, 3.0f);
      spinAnimator = new ModelSpinner(SpinMode.SPIN, 5);

      if (!owner.brownTheme) {
         secondarySlot = new SlotView(owner.textureSize, owner.flatSpan, owner.radius, 0, ((1.0f - owner.slotWidthRatio) * 1650.0f - owner.radius) * -0.5f, 3.0f);
      } else {
         secondarySlot = null;
      }

      // Dark theme: Create gesture icons
      if (owner.brownTheme) {
         // Inflates the icon row once and measures it at 512, then caches its children. All icons
         // start inactive, and drawGestureInfo sets their gestures per item.
         ViewGroup dpad = (ViewGroup) GlScene.inflateAndMeasure(context.getLayoutInflater(), R.layout.gesture_icons, 512);
         iconContainer = dpad;
         int nIcons = dpad.getChildCount();
         gestureIcons = new SwGestureIcon[dpad.getChildCount()];
         for (int iIcon = 0; iIcon < nIcons; ++iIcon) {
            gestureIcons[iIcon] = (SwGestureIcon) dpad.getChildAt(iIcon);
            gestureIcons[iIcon].active = false;
         }
         rpsView = new SwRpsView(context);
      } else {
         rpsView = null;
         gestureIcons = null;
         iconContainer = null;
      }
   }

   /**
    * Is this a null slot?
    *
    * @return true if nothing drawn.
    */
   final boolean isEmpty() {
      // -1 is the only empty marker; every other value is treated as a valid index into
      // owner.items.
      return itemIndex == -1;
   }

   /**
    * Get the slot's item.
    *
    * @return the WheelSlotItem's item, or null when the slot is empty
    */
   private NamedModel getItem() {
      // Reads owner.items live, so the slot depends on the owner's list not shrinking below
      // itemIndex.
      return isEmpty() ? null : owner.items.get(itemIndex);
   }

   private boolean isSelected() {
      return selected;
   }

   private boolean isSelectedSlot() {
      return owner.selectedSlotIndex == itemIndex;
   }

   final void setItemIndex(int newIdx) {
      this.itemIndex = newIdx;
      // Precondition: newIdx must be a valid item index, not -1, because getItem() is dereferenced
      // below for loading and spin mode.
      selected = (itemIndex == owner.focusIndex);

      // Loading phase
      model = null;
      loadModel();
      loadAttachment();

      // Initialize the spin
      spinAnimator.setMode(getItem().getLoadingStyle());

      // Rendering phase
      refresh();
   }

   /**
    * Mark the slot for redrawing.
    */
   final void refresh() {
      needsRefresh = true;
   }

   /**
    * Load the model for the current item.
    */
   private void loadModel() {
      if (model != null) {
         Carousel.log.warn("Model already loaded?");
      }
      // Builds the renderable through the item using the owner's config; drawModel skips drawing
      // until this node reports that it is loaded.
      model = getItem().create(owner.config);
   }

   private void loadAttachment() {
      // Load any attachments right away
      NamedModel rse = getItem();
      // Resetting first keeps an effect from the previous item from surviving. Only upgrade or
      // sword products, or bare BaseWeapon items, get an attachment, and drawModel relies on it
      // being non-null for exactly those cases.
      attachment = null;
      if (rse instanceof ProductEntry) {
         ProductEntry rseProduct = (ProductEntry) rse;
         if (rseProduct.isUpgrade() || rseProduct.isSword()) {
            attachment = rseProduct.createEffectAnimation();
         }
      } else if (rse instanceof BaseWeapon) {
         // Weapons that are not products take their effect animation at time 3.0.
         attachment = ((BaseWeapon) rse).getAnimationAt(3.0f);
      }
   }

   /**
    * Render dark theme WheelSlot.
    */
   private void drawGestureInfo() {
      // Dark layout: the gesture icons, name, RPS dial and level or owned count all go onto the
      // main slot texture. The item is cast to GameItem, so every item shown in this theme must be
      // a GameItem.
      if (!isEmpty()) {
         GameItem bei = (GameItem) getItem();
         BaseWeapon bws = null;

         // Gesture Icons
         if ((bei instanceof BaseWeapon)) {
            bws = (BaseWeapon) bei;
            boolean weaponAvailable = bws.isAvailable();
            List<AttackType> baseAttacks = bws.getBaseAttacks();
            // The first three icons show base attacks, and unused positions get a null gesture. An
            // icon is nerfed only when the weapon is available, the attack is regular, and
            // owner.filters contains the attack's zone.
            for (int iAt = 0; iAt < 3; ++iAt) {
               if (iAt < baseAttacks.size()) {
                  AttackType at = baseAttacks.get(iAt);
                  gestureIcons[iAt].setGesture(at.gesture);
                  gestureIcons[iAt].setCooldownCount(0, 0);
                  gestureIcons[iAt].setNerfed(weaponAvailable && at.isRegularAttack() && owner.filters.contains(at.zone));
               } else {
                  gestureIcons[iAt].setGesture(null);
               }
            }

            // Icon 3 is reserved for the single special attack, whose cooldown count and maximum
            // come from the weapon.
            Carousel.log.check(bws.getSpecialAttacks().size() == 1, "drawInfo weapon must have 1 special attack");
            AttackType specialAttack = bws.getSpecialAttacks().get(0);
            gestureIcons[3].setGesture(specialAttack.gesture);
            if (specialAttack != null) {
               gestureIcons[3].setCooldownCount(bws.getCooldownCount(specialAttack), bws.getCooldownMax(specialAttack));
               gestureIcons[3].setNerfed(weaponAvailable && specialAttack.isRegularAttack() && owner.filters.contains(specialAttack.zone));
            }
            // Measures the container again after the gestures change, so that getMeasuredWidth
            // below matches the new content.
            GlScene.measureSquare(iconContainer, 512);
         }

         // Item name
         Canvas slotView = mainSlot.beginDraw();
         int iw = mainSlot.getHeight(), iw1 = mainSlot.getWidth();
         Typeface aniri = SwApplication.getAniriFont();
         // All vertical layout is relative to textTop, 32% of the texture height. For a height of
         // 256, textTop is 81.92, and the RPS region below starts at round(2 * 81.92) = 164.
         final float textTop = .32f * iw;
         float baseAscentScale = AutoScaleParams.scaleTextSize(aniri, textTop);
         textPaint.reset();
         textPaint.setTypeface(aniri);
         textPaint.setStyle(Paint.Style.FILL);
         textPaint.setTextSize(baseAscentScale);
         textPaint.setAntiAlias(true);
         textPaint.setTextAlign(Paint.Align.CENTER);
         String name = getItem().getName();
         // The selected item is drawn in yellow with a thicker stroke and darker shadow, but only
         // when the owner shows badges; other items are drawn in white.
         if (owner.showBadges && isSelected()) {
            textPaint.setShadowLayer(3, 4, 4, 0xA0000000);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setStrokeWidth(.1f * baseAscentScale);
            textPaint.setColor(Color.YELLOW);
         } else {
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setStrokeWidth(.05f * baseAscentScale);
            textPaint.setShadowLayer(3, 4, 4, 0x80000000);
            textPaint.setColor(Color.WHITE);
         }
         // A baseline at -ascent puts the top of the name at the texture's top edge, centred
         // horizontally.
         slotView.drawText(name, iw1 * .5f, -textPaint.ascent(), textPaint);
         textPaint.setStrokeWidth(.05f * baseAscentScale);

         // Owner info
         Typeface defaultFont = SwApplication.getDefaultFont();
         NumberFormat.getIntegerInstance();

         // Icons for weapons
         if (bws != null) {
            slotView.save();
            final float iconSize = iconContainer.getMeasuredWidth();
            // Scales the icon row to 70% of the texture width and shifts it right by 15%, which
            // centres it, with its top at textTop.
            float iconScale = .7f * iw1 / iconSize;
            slotView.translate(.15f * iw1, textTop);
            slotView.scale(iconScale, iconScale);
            iconContainer.draw(slotView);
            slotView.restore();
         }

         // RPS Region
         final float rpsYEnd = textTop * 2.0f;
         final int curY = Math.round(rpsYEnd);
         // The RPS dial appears only for weapons and gems. Its height fills the space from curY to
         // the bottom; for example, a 256 texture gives a dialHeight of 92 and a strokeWidth of
         // round(92 * 3 / 45) = 6.
         if (bws != null || bei instanceof Gem) {

            // RPS dial
            int dialHeight = iw - curY;
            rpsView.screenFractionMin = (float) dialHeight / SwApplication.getScreenShortSide();
            rpsView.strokeWidth = Math.round(dialHeight * 3.0f / 45.0f);
            rpsView.setRps(bei.getRpsType(), owner.statusFilter);
            GlScene.measureSquare(rpsView, 512);
            slotView.save();
            slotView.translate(.05f * iw1, curY);
            rpsView.draw(slotView);

            // Weak/strong icon
            if (owner.statusFilter != null && !bei.getRpsType().equals(owner.statusFilter) && bei.getRpsType().size() <= 3) {
               boolean isStrong = bei.getRpsType().isStrongerThan(owner.statusFilter);
               String useText = StringUtil.getString(isStrong ? R.string.strong : R.string.weak);
               textPaint.setTypeface(Typeface.DEFAULT);
               textPaint.setColor(isStrong ? Color.YELLOW : Color.RED);
               textPaint.setTextSize(1.4f * baseAscentScale);
               textPaint.setTextAlign(Paint.Align.LEFT);
               float ix = rpsView.getWidth() * 1.1f, iy = rpsView.getHeight() * .5f;
               AutoScaleParams.drawCenteredText(slotView, textPaint, useText, ix, iy);
            }

            // Rps sector
            slotView.restore();

         }

         // Level display
         if (bws != null && owner.interactive && !bei.isLocked()) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setColor(Color.WHITE);
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setTextSize(baseAscentScale * 1.4f);
            String useText = StringUtil.getStringInsertNumber(R.string.l_X, bws.getLevel());
            float ix = iw1 * .95f, iy = curY + rpsView.getHeight() * .5f;
            AutoScaleParams.drawCenteredText(slotView, textPaint, useText, ix, iy);
         }

         // Print only if not a weapon
         if (bws == null) {
            float baseAscent = 1f;
            baseAscentScale = AutoScaleParams.getFontAscentScale(defaultFont, textTop * baseAscent * 0.8f);
            textPaint.setTypeface(defaultFont);
            textPaint.setShadowLayer(0, 0, 0, 0);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(baseAscentScale);
            textPaint.setStyle(Paint.Style.FILL);
            String useText = StringUtil.getStringInsertNumber(R.string.you_own_X, owner.clampIndex(bei.getNUnused()));
            slotView.drawText(useText, iw1 * .5f, baseAscent * textTop - textPaint.ascent(), textPaint);
         }

         // Flags the texture as changed after drawing into its canvas; without this the new labels
         // would not appear on the quad.
         mainSlot.invalidate();
      }
   }


   /**
    * Render lighter theme slot with attached Canvas.
    */
   private void drawTextInfo(NetworkTime nt) {

      // Light layout: the name and owned or upgrade text go on the main slot, and quantities,
      // discounts, currency and prices go on the secondary slot. The item must be a ProductEntry.
      if (!isEmpty()) {
         ProductEntry rse = (ProductEntry) getItem();

         // Item name
         Canvas slotView = mainSlot.beginDraw();
         int iw = mainSlot.getHeight(), iw1 = mainSlot.getWidth();
         Typeface aniri = SwApplication.getAniriFont();
         final float textTop = .32f * iw;
         float baseAscentScale = mainSlot.scaleText(aniri, textTop);
         textPaint.reset();
         textPaint.setTypeface(aniri);
         textPaint.setStyle(Paint.Style.FILL);
         textPaint.setTextSize(baseAscentScale);
         textPaint.setAntiAlias(true);
         String name = rse.getName();
         textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
         textPaint.setStrokeWidth(.05f * baseAscentScale);
         textPaint.setShadowLayer(3, 4, 4, 0x80000000);
         textPaint.setColor(Color.WHITE);
         textPaint.setTextAlign(Paint.Align.CENTER);
         slotView.drawText(name, iw1 * .5f, -textPaint.ascent(), textPaint);

         // Count
         Typeface defaultFont = SwApplication.getDefaultFont();
         baseAscentScale = mainSlot.scaleText(defaultFont, textTop);
         float upgradeAscentScale = baseAscentScale * .8f;
         final float upgradeAscent = .8f * textTop;
         textPaint.setTypeface(defaultFont);
         textPaint.setTextSize(baseAscentScale);
         if (rse.isOther() && !rse.isMultiSource()) {
            // The owned line is drawn only for products that satisfy isOther and are not
            // multi-source. lastOwned is updated only here, and draw compares it with getCountAt
            // to trigger a repaint.
            int ownedCount = owner.clampIndex(rse.getCountAt(nt));
            String useText = StringUtil.getStringInsertNumber(R.string.you_own_X, ownedCount);
            slotView.drawText(useText, iw1 * .5f, textTop - textPaint.ascent(), textPaint);
            lastOwned = ownedCount;
         }
         // Upgrade products show a fixed top line at 80% size in the same row as the owned count.
         if (rse.isUpgrade()) {
            textPaint.setTextSize(upgradeAscentScale);
            String useText = StringUtil.getString(R.string.upgradeTopInfo);
            slotView.drawText(useText, iw1 * .5f, textTop - textPaint.ascent(), textPaint);
            textPaint.setTextSize(baseAscentScale);
         }
         mainSlot.invalidate();

         // Quantity
         Canvas qView = secondarySlot.beginDraw();
         secondarySlot.getHeight();
         int qw = secondarySlot.getWidth();
         final float sep = .2f * textTop;
         final int statusPercent = rse.getPercent();
         // Quantities are listed for products that are neither currency nor upgrade, and are
         // multi-source or have a first amount above 1. Because of short-circuit evaluation,
         // get(0) is reached only when the product is not multi-source, and then at least one
         // amount is required.
         if (!rse.isCurrency() &&
               !rse.isUpgrade() &&
               (rse.isMultiSource() || 1 < rse.getAmounts().get(0))) {

            textPaint.setTextAlign(Paint.Align.RIGHT);
            List<Integer> amounts = rse.getAmounts();
            float xFace = qw - sep;
            // Amounts are drawn right to left from qw - sep, each right-aligned, and the cursor
            // moves left by the text width plus 2 * sep. For example, with qw = 300, sep = 16 and
            // a 50-pixel last entry, the next one ends at 284 - 82 = 202.
            for (int iQ = amounts.size() - 1; iQ >= 0; --iQ) {
               String numberStr = StringUtil.getStringInsertNumber(R.string.multiquantity_X, owner.clampIndex(amounts.get(iQ)));
               qView.drawText(numberStr, xFace, .9f * textTop - textPaint.ascent(), textPaint);
               textPaint.getTextBounds(numberStr, 0, numberStr.length(), textBounds);
               xFace -= textBounds.width() + 2 * sep;
            }

            // Print as percent discount
            if (statusPercent > 0) {
               String numberStr = StringUtil.getStringInsertNumber(R.string.X_percent_EXTRA, statusPercent);
               textPaint.setTextSize(upgradeAscentScale);
               textPaint.setTextAlign(Paint.Align.LEFT);
               textPaint.setColor(0xFFFFAA00);
               // The extra-percent label is left-aligned at x = 0 and lowered by textTop -
               // upgradeAscent, which is 0.2 * textTop.
               qView.drawText(numberStr, 0, .9f * textTop + (textTop - upgradeAscent) - textPaint.ascent(), textPaint);
               textPaint.setTextSize(baseAscentScale);
            }
         }

         // Print upgrade level
         if (rse.isUpgrade()) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(0xFFFFAA00);
            textPaint.setTextSize(upgradeAscentScale);
            String numberStr = StringUtil.getStringInsertNumber(R.string.upgradeBottomInfo_X, rse.getNUnusedForLevel());
            qView.drawText(numberStr, qw * .5f, .9f * textTop - textPaint.ascent(), textPaint);
            textPaint.setTextSize(baseAscentScale);
         }

         // Print currency amount
         if (rse.isCurrency()) {
            int amount = rse.getAmount();
            String useText = StringUtil.getStringInsertNumber(R.string.X_coins, amount);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(Color.WHITE);
            qView.drawText(useText, qw * 0.5f, .9f * textTop - textPaint.ascent(), textPaint);
            // The price label is drawn on a second row at 2.1 * textTop only when it is non-null.
            useText = rse.getPriceLabelOrEmpty();
            if (useText != null) {
               textPaint.setColor(0xFFFFAA00);
               qView.drawText(useText, qw * 0.5f, 2.1f * textTop - textPaint.ascent(), textPaint);
            }
            //  Print as percent discount
            if (statusPercent > 0) {
               String numberStr = StringUtil.getStringInsertNumber(R.string.X_percent_EXTRA, statusPercent);
               textPaint.setTextSize(upgradeAscentScale);
               textPaint.setColor(0xFFFFAA00);
               qView.drawText(numberStr, qw * 0.5f, 0 * textTop + (textTop - upgradeAscent) - textPaint.ascent(), textPaint);
               textPaint.setColor(Color.WHITE);
               textPaint.setTextSize(baseAscentScale);
            }
         }


         // Currency cost
         if (rse.isFree()) {

            // Cost and discounted cost
            boolean gold = rse.getGoldCost(false) > 0;
            // Gold is used when the undiscounted gold cost is positive; otherwise silver. The base
            // price is right-aligned at qw - sep, and its width is kept in mFaceWidth to place the
            // items to its left.
            int basePrice = gold ? rse.getGoldCost(false) : rse.getSilverCost(false);
            basePrice = owner.clampIndex(basePrice);

            // Base price
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setColor(Color.WHITE);
            String basePriceString = StringUtil.formatInt(basePrice);
            textPaint.getTextBounds(basePriceString, 0, basePriceString.length(), textBounds);
            int mFaceWidth = textBounds.width();
            float xFace = qw - sep;
            float priceY = 2.1f * textTop - textPaint.ascent();
            qView.drawText(basePriceString, xFace, priceY, textPaint);

            // Sale price
            int cd;
            boolean saleActive;
            // With remaining time, the base price is crossed out with red lines that extend 1.5
            // times the text bounds. For bounds of 40 by 20, rightX = xFace + 10, leftX = rightX -
            // 60, topY = top + priceY - 5, and bottomY = topY + 30.
            if (rse.hasRemainingTime(nt)) {
               // Cross out
               float oldStrokeWidth = textPaint.getStrokeWidth();
               int oldColor = textPaint.getColor();
               textPaint.setColor(Color.RED);
               textPaint.setStrokeWidth(.1f * textTop);
               float strikeWeight = 1.5f;
               float strikeExtraX = textBounds.width() * (strikeWeight - 1.0f);
               float rightX = .5f * strikeExtraX + xFace;
               float leftX = rightX - textBounds.width() - strikeExtraX;
               float strikeExtraY = textBounds.height() * (strikeWeight - 1.0f);
               float topY = textBounds.top + priceY - .5f * strikeExtraY;
               float bottomY = strikeExtraY + (textBounds.height() + topY);
               qView.drawLine(leftX, topY, rightX, bottomY, textPaint);
               qView.drawLine(leftX, bottomY, rightX, topY, textPaint);
               textPaint.setStrokeWidth(oldStrokeWidth);
               textPaint.setColor(oldColor);
               // Sale price
               int salePrice = gold ? rse.getGoldCost(true) : rse.getSilverCost(true);

               // Sale price
               String salePriceString = StringUtil.formatInt(salePrice) + " ";
               textPaint.getTextBounds(salePriceString, 0, salePriceString.length(), textBounds);
               int saleFaceWidth = textBounds.width();
               // The sale price, with a trailing space, is right-aligned so it ends where the base
               // price starts. mFaceWidth then grows so the currency icon sits left of both
               // prices.
               qView.drawText(salePriceString, xFace - mFaceWidth, priceY, textPaint);
               mFaceWidth += (int) sep + saleFaceWidth;

               // Remaining time
               cd = rse.getRemainingSeconds(nt);
               String cdString = NtpClock.formatCountdown(true, false, false, cd);
               boolean urgent = cd < 60;

               // cooldown time
               textPaint.setTextAlign(Paint.Align.LEFT);
               saleActive = rse.isSaleActive(nt);
               // The countdown is grey while the sale is active; otherwise it is red under 60
               // seconds and yellow above that.
               textPaint.setColor(saleActive ? 0xFFAAAAAA : urgent ? Color.RED : Color.YELLOW);
               qView.drawText(cdString, sep, priceY, textPaint);
            } else {
               cd = 0;
               saleActive = false;
            }
            lastCost = cd;
            lastAffordable = saleActive;
            Bitmap icon = gold ? owner.goldBitmap : owner.silverBitmap;
            Carousel.log.check(icon.getWidth() == icon.getHeight(), "expected square currency icon");
            // The currency icon is a square with sides of 0.8 * textTop, placed 2 * sep left of
            // the price text on the price row; the check requires a square bitmap so it is not
            // distorted.
            float currencyRight = qw - mFaceWidth - 2 * sep;
            float currencyTop = 2.1f * textTop;
            float currencyLeft = currencyRight - .8f * textTop;
            float currencyBottom = .8f * textTop + currencyTop;
            qView.drawBitmap(icon, null, new RectF(currencyLeft, currencyTop, currencyRight, currencyBottom), textPaint);
         }
         secondarySlot.invalidate();
      }
   }

   /**
    * Get the relative position of this slot from the selected slot.
    *
    * @return relative slot position
    */
   final float getDrawnPosition() {
      // Fractional distance from the wheel's current centre; for example, itemIndex 5,
      // selectedSlotIndex 4 and subSlotOffset 0.25 give 0.75. slotAngle and slotScale turn it into
      // rotation and depth.
      return itemIndex - (owner.selectedSlotIndex + owner.subSlotOffset);
   }

   /**
    * Update the slot views and, without a slot listener, the model.
    */
   final void update() {
      if (!isEmpty()) {
         mainSlot.update();
         if (secondarySlot != null) {
            secondarySlot.update();
         }
         // Without a slot listener, the slot waits for its model to finish loading and then
         // unbinds it; with a listener, the model is left to the listener.
         if (owner.slotListener == null && model != null) {
            model.awaitLoaded();
            model.unbind();
         }
      }
   }

   /**
    * Draw one WheelSlotModel.
    *
    * @param t receives translations for 3D wheel rendering
    */
   final void draw(GameClock t) {

      // Guard
      if (!isEmpty()) {

         // Draw at the slot angle.
         final float drawnPosition = getDrawnPosition();
         // Rotation about Y by the slot's angle. A NaN quaternion is logged with all the inputs
         // that fed it.
         final float yRotation = owner.slotAngle(drawnPosition);
         transform.setAxisAngle(yRotation, 0, 1, 0);
         Carousel.log.errorIf(transform.isNaN(), "draw q NaN: ", transform, ", yRotation ", yRotation, ", drawnPosition ",
               drawnPosition, ", slotAngleDegrees", owner.slotAngleDegrees, ", itemIndex ", itemIndex, ", selectedSlotIndex ",
               owner.selectedSlotIndex, ", wheelRotationOffset ", owner.subSlotOffset);
         t.pushRotation(transform);

         // Translate along Z axis to slot's radius
         t.pushTranslate(0, 0, -owner.slotScale(drawnPosition));

         // Labels
         NamedModel item = getItem();
         ProductEntry rse = item instanceof ProductEntry ? (ProductEntry) item : null;
         NetworkTime now = NtpClock.getNetworkTime();
         boolean saleActive = false;
         if (rse != null) {
            // metadata changed?
            if (rse.getRemainingSeconds(now) != lastCost || rse.isSaleActive(now) != lastAffordable) {
               refresh();
            }
            saleActive = rse.hasRemainingTime(now);

            // Dynamic quantity changed?
            if (rse.hasSource() && rse.getCountAt(now) != lastOwned) {
               refresh();
            }
         }
         // The flag is cleared before drawing, so one repaint serves any number of refresh calls
         // made since the last frame.
         if (needsRefresh) {
            needsRefresh = false;
            if (owner.brownTheme) {
               drawGestureInfo();
            } else {
               drawTextInfo(now);
            }
         }

         // Draw card background
         if (item.isLocked()) {
            // Background priority: locked comes first, then magical ItemIds, then the sale sprite
            // while time remains, and otherwise the normal background.
            owner.lockedSprite.draw(t);
         } else if (item instanceof ItemIds && ((ItemIds) item).isMagical()) {
            owner.emptySprite.draw(t);
         } else {
            (saleActive ? owner.saleSprite : owner.backgroundSprite).draw(t);
         }

         // Label images
         mainSlot.draw(t);
         if (secondarySlot != null) {
            secondarySlot.draw(t);
         }

         // Draw the model
         drawModel(t);
         // These two pops undo the rotation and Z translation pushed above, so the next slot
         // starts from the same model matrix.
         t.popModel();
         t.popModel();
      }
   }

   /**
    * Draw this slot's item model.
    */
   private void drawModel(GameClock t) {

      // Guard
      if (model != null && model.isLoaded()) {

         // The local model shadows the field: it is the GameItem (a product's source, or the item
         // itself), while this.model is the render node.
         NamedModel item = getItem();
         boolean isCurrency = false;
         ProductEntry rse = null;
         GameItem model = null;

         // Model drawing depends on product/item
         if (item instanceof ProductEntry) {
            rse = (ProductEntry) item;
            isCurrency = rse.isCurrency();
            model = rse.getSource();
         } else {
            model = (GameItem) item;
         }

         // Normalize the model to model size, then scale it
         // according to the kind of item.
         this.model.accumulateBounds(modelMetrics);
         // Normalises the largest extent to 660 and then applies a factor for the item kind. For
         // example, a maxExtent of 330 gives 2.0, and a gem or currency gives 1.6. Consumables
         // ignore the extent and use a fixed scale, increased by 1.2 when not sold as a product.
         float maxExtent = modelMetrics.getMaxExtent();
         float modelScale = 660.0f / maxExtent;
         if (isCurrency || model instanceof Gem) {
            modelScale *= 0.8f;
         } else if (model instanceof Consumable) {
            modelScale = 1.3283439f;
            if (rse == null) {
               modelScale = 1.3283439f * 1.2f;
            }
         } else if (rse != null && rse.isSword()) {
            modelScale *= 1.6f;
         } else if (rse != null && rse.isUpgrade()) {
            modelScale *= 1.4f;
         } else if (rse == null && model instanceof Sword) {
            modelScale *= 1.6f;
            if (((Sword) model).isPremiumSword()) {
               modelScale *= .9f;
            }
         }

         t.pushUniformScale(modelScale);
         // Currency is raised by 20% of its height and gems are lowered by 20% of their radius
         // before the spin is applied.
         float center = isCurrency ? modelMetrics.getHeight() * .2f : model instanceof Gem ? modelMetrics.getRadius() * -.2f : 0;

         // Spin if requested
         t.pushTranslate(0, center, spinAnimator.getMode() == SpinMode.TUMBLE ? modelMetrics.getRadius() : modelMetrics.getRadiusXZ());
         // Elapsed seconds drive the spin, so the rotation advances with time rather than per
         // call.
         final float thetaY = owner.getElapsedSeconds();
         t.pushRotation(spinAnimator.getRotation(thetaY));
         modelMetrics.translateToCenter(t);

         if (owner.slotListener != null) {
            // A listener takes over drawing and receives the product if there is one, otherwise
            // the item, together with the render node and the current model matrix.
            owner.slotListener.drawModel(rse == null ? model : rse, this.model, t.getModelMatrix());
         } else {
            // Draw the model
            this.model.draw(t);

            // Draw the attachment
            BaseWeapon attachmentWeapon = null;
            // Upgrade products attach to their upgrade model, and sword products or bare weapons
            // attach to the weapon itself. The positioner is computed once from this render node
            // and then reused.
            if (rse != null && rse.isUpgrade()) {
               attachmentWeapon = rse.getUpgradeModel();
            } else if ((rse == null || rse.isSword()) && model instanceof BaseWeapon) {
               attachmentWeapon = (BaseWeapon) model;
            }
            if (attachmentWeapon != null) {
               if (attachment.positioner == null) {
                  attachment.positioner = attachmentWeapon.getModelBounds(this.model);
               }
               // Products always animate their effect; a bare item animates only when it is in the
               // selected slot and the owner's animate flag is set.
               attachment.setActive(rse == null && (!isSelectedSlot() || !owner.animate) ? false : true);
               attachment.draw(t);
            }
         }
         // Pops four entries to undo the transforms pushed in this block; any change to the pushes
         // above must change this count.
         t.popModels(4);
      }
   }
}
