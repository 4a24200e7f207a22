/*
 * Turns a resource stream into a bitmap in the requested pixel format and hands it to
 * TextureSprite as its texture. The sprite is drawn with the alpha-discard program and alpha
 * blending. The depth test always passes and depth writes are off, so it draws over everything
 * already on screen.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.io.InputStream;

public class BitmapTexture extends TextureSprite {
	private static final Logger log = new Logger(BitmapTexture.class);
	/**
	 * Decodes at full resolution (sample size 1). It returns null, after a warning, if decoding
	 * fails. Fewer row bytes than 4 per pixel means a 16-bit format was used; for example, width
	 * 100 with rowBytes 200 is below 400, so that conversion is logged.
	 */
	private static Bitmap decodeBitmap(final ResourceSource resPath, final Bitmap.Config bitmapConfig) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		opts.inPreferredConfig = bitmapConfig;
		final InputStream is = resPath.openStreamWithAssets();
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
		if (bitmap == null) {
			log.warn("BitmapFactory.decodeStream() returned null?");
		} else if (bitmap.getRowBytes() < 4 * bitmap.getWidth())
			log.debug("memory: converted to 565/4444 ", resPath, " bitmapConfig ", bitmapConfig, " width ", bitmap.getWidth(), " rowBytes ", bitmap.getRowBytes());
		return bitmap;
	}
	public BitmapTexture(final ResourceSource resPath, final Bitmap.Config colorCode) {
		super(decodeBitmap(resPath, colorCode));
	}
	@Override
	protected ShaderProgram getProgram() {
		return Procedure.TEXTURE_ALPHA_DISCARD.getProgram();
	}
	@Override
	protected void bindTextures() {
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}
	@Override
	protected void applyDepthState() {
		GLES20.glDepthFunc(GLES20.GL_ALWAYS);
		GLES20.glDepthMask(false); // don't write depth
	}
	
}
