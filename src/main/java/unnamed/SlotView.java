package unnamed;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Typeface;

import com.garvinex.swords.views.autoscale.AutoScaleParams;

/**
 * A wheel slot can contain a {@link Map3D}.
 */
public class SlotView {
   private final RenderTargetSprite slotBitmap;
   private final Map3D renderer;
   private final float offsetX, offsetY, offsetZ;

   /**
    * The texture width keeps the quad's aspect ratio: size 256 with flatSpan 1 and baseRadius 2
    * gives a 128x256 bitmap.
    */
   public SlotView(int slotTextureSize, float flatSpan, float baseRadius, float offsetX, float offsetY, float offsetZ) {

      // Create the image for the slot
      int viewWidth = Math.round(slotTextureSize * (flatSpan / baseRadius)), viewHeight = slotTextureSize;
      slotBitmap = RenderTargetSprite.create(viewWidth, viewHeight);

      // Create a quad to contain the image
      Shape slotImage = Shape.createTextured("slot info", slotBitmap, 1.0f, 1.0f, 1.0f);
      // Blending lets the transparent pixels left by beginDraw show the card background behind the
      // label.
      slotImage.blendEnabled = true;
      renderer = Map3D.createQuad(flatSpan, baseRadius, slotImage, slotBitmap.getTextureCoords());

      // translation from slot orientation to slot info
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.offsetZ = offsetZ;
   }

   /**
    * Clear and get a Canvas for drawing.
    *
    * @return Canvas ready for drawing
   */
   public Canvas beginDraw() {
      // Clear pixels
      Canvas canvas = slotBitmap.getCanvas();
      // SRC replaces pixels instead of blending over them, so colour 0 resets every pixel to fully
      // transparent and no earlier text survives.
      canvas.drawColor(0, PorterDuff.Mode.SRC);
      return canvas;
   }

   /**
    * Get the drawn view height.
    *
    * @return view height (pixels)
    */
   public int getHeight() {
      return slotBitmap.getDrawnHeight();
   }

   /**
    * Get the drawn view width.
    *
    * @return view width (pixels)
    */
   public int getWidth() {
      return slotBitmap.getDrawnWidth();
   }

   /**
    * Invalidates the slot bitmap after drawing on its Canvas.
    */
   public void invalidate() {
      slotBitmap.invalidate();
   }

   /**
    * Update the slot renderer.
    */
   public void update() {
      // Called on every slot update, before the next draw.
      renderer.unbind();
   }

   /**
    * Select an appropriate text size for this slot.
    * @param font typeface of the text
    * @param textSize height of text
    * @return scaled text size
    */
   public float scaleText(Typeface font, float textSize) {
      return AutoScaleParams.scaleTextSize(font, textSize);
   }

   /**
    * Render the 3D view of this slot.
    *
    * @param t called with rotations, translations, scaling
    */
   public void draw(GameClock t) {
      // The offset is pushed and popped around the quad, so the caller's model stack is unchanged
      // afterwards.
      t.pushTranslate(offsetX, offsetY, offsetZ);
      renderer.draw(t);
      t.popModel();
   }
}
