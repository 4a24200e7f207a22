/*
 * Draws a textured quad twice, as additive, counter-spinning layers whose brightness pulses in
 * opposite phase, after stripping the model rotation from the current transform. The dark-center
 * texture is loaded on first use and drawn with the TEXTURE_KD program.
 */
package unnamed;

import android.opengl.GLES20;

// a light reflection positioned at the origin, drawn as two counter-rotating layers
public class LensFlare extends Quad {

	public static final ResourceSource flareTexture = new ResourceSource("assets:textures/lens_flare_128x128.jpg");
	public static final ResourceSource flareDarkCenterTexture = new ResourceSource("assets:textures/lens_flare_dark_center_128x128.jpg");
	public static final ResourceSource flareHaloTexture = new ResourceSource("assets:textures/lens_flare_halo_256x256.jpg");

	
	private Bone modelMatrix = new Bone();
	private Quaternion rotationMatrix = new Quaternion();
	private float colorR2, colorG2, colorB2;	
	
	private TextureBinding darkCenterTex;
	
	
	public LensFlare(float size, float r, float g, float b){
		super(size);
		this.colorR2 = r;
		this.colorG2 = g;
		this.colorB2 = b;
	}
	

	@Override
	public void draw(GameClock clock) {
		
		float wave = (float) Math.sin(clock.getWorldTime() * 1.0471976f); // period of 6 seconds
		wave = (wave + 1f) * 0.5f;
		
		// wave runs 0..1, so each layer's brightness spans 0.15..0.5 and the two always sum to
		// 0.65; e.g. wave=1 gives 0.5 and 0.15.
		float dimness = 0.5f;
		float brightness1 = dimness * (0.3f + 0.7f *  wave);
		float brightness2 = dimness * (0.3f + 0.7f * (1f - wave));
		
		
		// cancel out the rotation of the model
		clock.extractTransform(modelMatrix);
	    // This push stays under both layers and is removed by the final popModel; each layer
	    // pushes two rotations and pops exactly those two.
	    clock.pushTransformRaw(modelMatrix);

	    // and to spin it, rotate on Z
	    rotationMatrix.setAxisAngle(clock.getWorldTime() * 360f / 8f, 0, 0, 1f);
		clock.pushRotation(rotationMatrix);
		this.colorR = colorR2 * brightness1;
		this.colorG = colorG2 * brightness1;
		this.colorB = colorB2 * brightness1;
		
		rotationMatrix.setAxisAngle(90f, 1, 0, 0);
		clock.pushRotation(rotationMatrix);
		super.draw(clock);
		clock.popModels(2);
		
		// and then a second layer, rotated plus the other color
		rotationMatrix.setAxisAngle(clock.getWorldTime() * 360f / -9f, 0, 0, 1f);
		clock.pushRotation(rotationMatrix);
		this.colorR = colorR2 * brightness2;
		this.colorG = colorG2 * brightness2;
		this.colorB = colorB2 * brightness2;
		rotationMatrix.setAxisAngle(90f, 1, 0, 0);
		clock.pushRotation(rotationMatrix);

		super.draw(clock);
		clock.popModels(2);
		
		clock.popModel();
	}


	
	@Override
	protected ShaderProgram getProgram(){
		return Procedure.TEXTURE_KD.getProgram();
	}

	@Override
	protected TextureBinding getTexture(){
		if(darkCenterTex == null){
			darkCenterTex = TextureBinding.fromFile(LensFlare.flareDarkCenterTexture);
		}
		return darkCenterTex;
	}

	@Override
	protected void bindTextures(){
		GLES20.glEnable(GLES20.GL_BLEND);
		// Additive blending, so black texels add nothing to what is already drawn.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
	}



}
