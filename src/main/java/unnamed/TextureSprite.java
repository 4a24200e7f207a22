/*
 * Quad that draws a texture into a screen-space rectangle. setScreenRect writes four vertices in
 * window pixels. getMatrix supplies an orthographic matrix built from the clock's current
 * viewport, with y growing downward. Color is white and blending is off.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;

public class TextureSprite extends Quad {
	private static final Logger log = new Logger(TextureSprite.class);
	private final float quadCoords[] = new float[4*3];
	private final SwMatrix screenMatrix = new SwMatrix();
	private RectF screenRect = null;
	private final TextureBinding texture; 
	
	protected TextureSprite(final Bitmap bitmap) {
		super(1);
		texture = TextureBinding.fromBitmap(bitmap);
		// White color, so the texture shows untinted.
		colorR = colorG = colorB = 1;
	}
	
	public TextureSprite(final ResourceSource resPath) {
		super(1);
		texture = TextureBinding.fromFile(resPath);
		colorR = colorG = colorB = 1;
	}
	
	/** sets the quad's corners in screen coordinates; vertices are only rebuilt when the rect changes */
	public void setScreenRect(final RectF newCoords) {
		// Vertices are rebuilt only when an edge differs from the stored rect, which saves a
		// setVertices call on frames where the rect is unchanged.
		if (screenRect == null
					|| screenRect.top != newCoords.top
					|| screenRect.left != newCoords.left
					|| screenRect.bottom != newCoords.bottom
					|| screenRect.right != newCoords.right) {
			quadCoords[0 + 0] = newCoords.left;
			quadCoords[0 + 1] = newCoords.top;
			// Every corner uses z 0.5, inside the ortho matrix's depth range.
			quadCoords[0 + 2] = 0.5f;
			quadCoords[3 + 0] = newCoords.left;
			quadCoords[3 + 1] = newCoords.bottom; // bottom is bigger! lol
			quadCoords[3 + 2] = 0.5f;
			quadCoords[6 + 0] = newCoords.right;
			quadCoords[6 + 1] = newCoords.top;
			quadCoords[6 + 2] = 0.5f;
			quadCoords[9 + 0] = newCoords.right;
			quadCoords[9 + 1] = newCoords.bottom; // bottom is bigger! lol
			quadCoords[9+ 2] = 0.5f;
			setVertices(quadCoords);
			// Keeps its own copy, so later changes to the caller's RectF are noticed on the next
			// call.
			if (screenRect == null)
				screenRect = new RectF(newCoords);
			else
				screenRect.set(newCoords);
		}
	}
	
	@Override
	protected ShaderProgram getProgram() {
		return Procedure.TEXTURE_KD.getProgram();
	}
	
	@Override
	protected TextureBinding getTexture() {
		return texture;
	}

	@Override
	protected void bindTextures() {
		// Blending is disabled here; BitmapTexture overrides this to enable alpha blending.
		GLES20.glDisable(GLES20.GL_BLEND);
	}
	
	@Override
	protected SwMatrix getMatrix(final GameClock clock) {
		// Logs if no rect was ever set. The matrix is rebuilt on every draw from the clock's
		// current viewport.
		log.logError(screenRect, "draw without setting screen coords");
		clock.setOrthoMatrix(screenMatrix);
		return screenMatrix;
	}
}
