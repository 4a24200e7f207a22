/*
 * Quad that draws a shadow texture flat at ground level under a given point. It is tinted grey by
 * shadowScale, and multiplicative blending means it can only darken what is already drawn.
 */
package unnamed;

import android.opengl.GLES20;

public class ShadowSprite extends Quad {
	public static final ResourceSource SHADOW_TEXTURE = new ResourceSource("assets:textures/shadow_128x128.jpg");
	
	public float shadowScale = defaultShadowScale;
	/**
	 * Read when each sprite is constructed, so changing it affects only sprites created
	 * afterwards.
	 */
	public static float defaultShadowScale = 0.5f;
	
	/** height above the ground at which shadows are drawn */
	public static float groundOffset = 20;

	@Override
	public void draw(GameClock clock) {
		// Sets all three color channels to shadowScale, giving a grey tint, before the base quad
		// draws.
		colorR = colorG = colorB = shadowScale;
		super.draw(clock);
	}
	
	public ShadowSprite(float size) { super(size); }
	
	public void placeShadow(GameClock clock, Vector3 shadowPosition) {
		// The height comes from the clock's ground height plus the shared offset. Only x and z
		// come from the given position.
		final float height = clock.getGroundHeight() + groundOffset;
		super.buildQuad(shadowPosition.x, height, shadowPosition.z);
	}
	
	@Override
	protected ShaderProgram getProgram() {
		return Procedure.SHADOW.getProgram();
	}
	
	private TextureBinding cachedTexture;
	@Override
	protected TextureBinding getTexture() {
		// The texture is loaded on first use and then reused by this sprite.
		if (cachedTexture==null)
			cachedTexture = TextureBinding.fromFile(SHADOW_TEXTURE);
		return cachedTexture;
	}

	@Override
	protected void bindTextures() {
		// use alpha:
		GLES20.glEnable(GLES20.GL_BLEND);
		// GL_ZERO with GL_SRC_ALPHA makes the result the destination color times the texture's
		// alpha.
		GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_SRC_ALPHA);
	}

}
