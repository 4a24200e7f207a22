/*
 * Describes a surface material (colors, texture, culling, depth and blend flags) and sets GLES20
 * state for drawing with it. Materials are read from a versioned stream or built by factory
 * methods, and refresh() uploads the texture and compiles the needed programs ahead of drawing.
 * For each draw, bind() chooses a Procedure through getProgram(pass), sets blend, depth, cull and
 * uniform state, and attaches the vertex, UV, normal and bone buffers. Alpha-translucent materials
 * take two passes: bind returns BIND_MATERIAL_TRANSPARENCY_2 after the first, and the second bind
 * returns BIND_MATERIAL_DONE.
 */
package unnamed;

import android.opengl.GLES20;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.FloatBuffer;

public class Shape {
	/**
	 * Two 3-vectors each, sent as the two light directions; B, with X mirrored, is used when the
	 * clock reports itself flipped.
	 */
	private static final float[] envDirectionA = {1f, 0f, 0f,
		 0f,-1f, 0f};
	private static final float[] envDirectionB = {-1f, 0f, 0f,
		 0f,-1f, 0f};

	private static Logger log = new Logger(Shape.class);
	/**
	 * quantize rounds to multiples of 1/quantizeScale.
	 */
	public static float quantizeScale = 210f;
	public final String name;

	// compute-once values for rebinding the same Material repeatedly
	private float[] cachedScale, cachedAmbient;

	public boolean skinned = false;
	public boolean lit = false;
	/**
	 * Non-null makes hasCustomBinding true; copy() shares it by reference.
	 */
	public PositionSource extraProgram;
	// the texture file name, assigned when the material is loaded,
	// and the texture loaded from it on demand
	private ResourceSource diffuseFile;
	private TextureBinding diffuseTexture;
	public boolean cullingEnabled = false;

	public boolean specularEnabled = false;
	public boolean translucent = false;
	public boolean blendEnabled = false;
	/**
	 * With an alpha texture, opaque materials get an alpha-discard program only while this is
	 * true.
	 */
	public boolean alphaTest = true;

	public boolean useColorUniform = false;

	private float shininess = 0f;    // Ns

	/**
	 * Advanced on every bind; setAmbient overwrites it with 1 minus the mean ambient, and
	 * isTranslucent compares it against 0.995.
	 */
	public FloatTween opacity = new FloatTween(1f);


	public boolean reflective = false;
	public ColorTween tint = new ColorTween();
	
	/**
	 * When false, bind uses GL_ALWAYS, so the material draws regardless of depth already written.
	 */
	public boolean depthTestLess = true;
	public boolean depthWrite = true;
	
	/**
	 * Derived in setSpecular: true when the mean specular channel exceeds 0.01.
	 */
	private boolean hasSpecular = false;
	private float specularIntensity = 0f;
	private SwMatrix uvTransform = new SwMatrix();

	private float diffuseR = 1f, diffuseG = 1f, diffuseB = 1f;  // Kd
	private float specularR = 0f, specularG = 0f, specularB = 0f;     // Ks

	private int cachedDiffuseId = -1;
	private int cachedEnvId = -1;

	/**
	 * Scratch storage reused by bind to build the rotation matrix without allocating per draw.
	 */
	private SwMatrix normalMatrix = new SwMatrix();
	private float[] normalMatrixArray = new float[9];
	private float[] defaultColor = new float[]{0.0f, 0.0f, 0.0f, 1f};

	/**
	 * Besides the Ka color, the ambient channels set opacity and the blend color for translucent
	 * drawing.
	 */
	private float ambientR = 0f, ambientG = 0f, ambientB = 0f;   // Ka
	
	/**
	 * Shared by all shapes and created on first need by getMetalEnvTexture.
	 */
	private static TextureBinding metalMonoEnvTexture;
	private static final ResourceSource metalMonoEnvMap = new ResourceSource("assets:textures/reflections/metalicSphericalMap_monochrome.jpg");
	private static final ResourceSource metalEnvMap = new ResourceSource("assets:textures/reflections/metalicSphericalMap.jpg");
	
	

	// test materials for debugging
	private static ResourceSource vikingMapTexture = new ResourceSource("assets:textures/viking_quest_map_256x256.jpg");
	private static ResourceSource silverLoonieTexture = new ResourceSource("assets:textures/silverLoonie_128x128.png");
	private static ResourceSource chromeBlueTexture = new ResourceSource("assets:textures/reflections/CHROMBLU_128x128.jpg");

	
	@Override
	public Object clone() {
		// Never calls super.clone, so no CloneNotSupportedException arises and the copy() rules
		// apply.
		return copy();
	}


	/**
	 * Stream layout: int version (anything but 4 throws IOException), UTF name, UTF diffuse file
	 * (empty means none), three ints read as booleans (nonzero is true), shininess, opacity, then
	 * diffuse, specular and ambient RGB triples, read in exactly this order.
	 */
	public static Shape read(DataInputStream din) throws IOException{
		int version = din.readInt();
		if(version != 4){
			throw new IOException("SwMaterial serialization version mismatch");
		}
		String name = din.readUTF();
		Shape m = new Shape(name);
		String diffuseFile = din.readUTF();
		if(StringUtil.isEmptyString(diffuseFile)){
			m.diffuseFile = null;
		}
		else {
			m.setTextureFileName(diffuseFile);
		}
		m.cullingEnabled = din.readInt() != 0;
		m.specularEnabled = din.readInt() != 0;
		m.translucent = din.readInt() != 0;
		m.setShininess(din.readFloat());
		m.opacity.setValue(din.readFloat());
		m.setDiffuse(din.readFloat(), din.readFloat(), din.readFloat());
		m.setSpecular(din.readFloat(), din.readFloat(), din.readFloat());
		// setAmbient runs last and replaces the opacity read above, e.g. ambient (0.3, 0.3, 0.3)
		// leaves opacity 0.7.
		m.setAmbient(din.readFloat(), din.readFloat(), din.readFloat());
		return m;
	}

	// metal rings
	public static Shape createMetal(String name, ResourceSource textureFile, float ringR, float ringG, float ringB){
		Shape mountMaterial = new Shape("metal-" + name);
		mountMaterial.opacity.setValue(1f);
		mountMaterial.translucent = false;
		mountMaterial.setTextureFile(textureFile);
		mountMaterial.cullingEnabled = false;
		mountMaterial.specularEnabled = true;
		mountMaterial.useColorUniform = true;
		// Diffuse is 70% of the ring color.
		mountMaterial.setDiffuse(ringR * 0.7f, ringG * 0.7f, ringB * 0.7f);
		float maxRG = ringR > ringG ? ringR : ringG;
		// Scales the ring so its largest channel adds 0.25 over a 0.25 base; e.g. ring (1, 0.5, 0)
		// gives specScale 0.25 and specular (0.5, 0.375, 0.25). An all-zero ring makes this
		// infinity, and each channel NaN.
		float specScale = 0.25f / (ringB > maxRG ? ringB : maxRG);
		mountMaterial.setSpecular(0.25f + ringR * specScale, 0.25f + ringG * specScale, 0.25f + ringB * specScale);
		return mountMaterial;
	}
	
	// most things
	public static Shape createTextured(String name, TextureBinding textureFile, float colorR, float colorG, float colorB){

		Shape m = new Shape("texture-" + name);
		m.opacity.setValue(1f);
		m.translucent = false;
		// A binding with no file, so copy() shares this binding rather than reloading it.
		m.setTexture(textureFile);
		m.cullingEnabled = false;
		m.specularEnabled = false;
		m.useColorUniform = true;
		m.setDiffuse(colorR, colorG, colorB);
		return m;
		}

	// x mod m, but the result is always positive
	public static float floatMod(float x, float m){
		double md = m;
		double xd = x;
		// Computed in double; for positive m the result lies in [0, m), e.g. floatMod(-1, 3) = -1
		// - 3*floor(-1/3) = 2.
		return (float) (xd - md * Math.floor(xd / md));
	}

	// to avoid rounding confusion 
	public static float quantize(float f){
		// e.g. 0.5 becomes 105/210 = 0.5, while 0.001 rounds to 0.
		return Math.round(f * quantizeScale) / quantizeScale;
	}

	// textures
	public static Shape createTestMaterial1(){
		return createTextured("test1", TextureBinding.fromFile(vikingMapTexture), 1f, 1f, 1f);
	}

	public static Shape createTestMaterial2(){
		return createTextured("test2", TextureBinding.fromFile(silverLoonieTexture), 1f, 1f, 1f);
	}




	public Shape(String name){
		this.name = name;
	}
	
	/**
	 * The loaded texture binding is carried over only when there is no diffuseFile; otherwise the
	 * copy resolves its own from diffuseFile when first asked.
	 */
	public Shape copy(){
		Shape copy = new Shape(name);
		copy.skinned = skinned;
		copy.lit = lit;
		copy.diffuseFile = diffuseFile;
		if(diffuseFile == null){
			copy.diffuseTexture = diffuseTexture;
		}
		copy.cullingEnabled = cullingEnabled;
		copy.specularEnabled = specularEnabled;
		
		copy.translucent = translucent;
		copy.blendEnabled = blendEnabled;
		copy.alphaTest = alphaTest;
		copy.useColorUniform = useColorUniform;
		copy.shininess = shininess;
		// The copy's own tween objects receive these values through copyFrom.
		copy.opacity.copyFrom(opacity);
		
		copy.reflective = reflective;
		copy.tint.copyFrom(tint);
		
		copy.depthTestLess = depthTestLess;
		copy.depthWrite = depthWrite;
		
		copy.hasSpecular = hasSpecular;
		copy.specularIntensity = specularIntensity;

		
		copy.diffuseR = diffuseR;
		copy.diffuseG = diffuseG;
		copy.diffuseB = diffuseB;   // Kd
		copy.specularR = specularR;
		copy.specularG = specularG;
		
		copy.specularB = specularB;     // Ks
		// The cached arrays, cached ids and uvTransform are not carried, so the copy starts with
		// their defaults.
		copy.ambientR = ambientR;
		copy.ambientG = ambientG;
		copy.ambientB = ambientB;   // Ka


		copy.extraProgram = extraProgram;
		
		return copy;
	}
	
	
	public boolean hasCustomBinding(){
		return extraProgram != null;
	}
	
	public void setTextureFileName(String filename){
		diffuseFile = new ResourceSource(filename);
		// Dropping the cached id and binding makes getTexture load from the new file on its next
		// call.
		cachedDiffuseId = -1;
		// setting the textureFile nulls the texture
		diffuseTexture = null;
	}
	public void setTextureFile(ResourceSource filename){
		diffuseFile = filename;
		cachedDiffuseId = -1;
		// setting the textureFile nulls the texture
		diffuseTexture = null;
	}
	public ResourceSource getTextureFile(){
		return diffuseFile;
	}

	public void setTexture(TextureBinding texture){
		// Leaves diffuseFile as it is; this binding is used until a file setter clears it.
		diffuseTexture = texture;
	}


	public boolean hasTexture(){
		return diffuseFile != null || diffuseTexture != null;
	}

	public boolean isNamed(String name){
		// A null argument throws NullPointerException.
		return name.equals(this.name);
	}

	// made a method so it can have a breakpoint, and also bounds checking
	public void setShininess(float shininess){
		// e.g. 200 is stored as 128 with a warning; -1 is stored as 0 with an error log.
		if(shininess < 0){
			this.shininess = 0;
			log.error("Ns out of range: " + shininess);
		}else if(shininess > 128){
			this.shininess = 128;
			log.warn("Ns out of range: " + shininess);
		}else{
			this.shininess = shininess;
		}
		
	}


	// methods to set the colors, that clean up to caches as needed
	public void setDiffuse(float diffuseR, float diffuseG, float diffuseB){
		this.diffuseR = diffuseR;
		this.diffuseG = diffuseG;
		this.diffuseB = diffuseB;
		cachedScale = null;
	}
	
	public void setSpecular(float specularR, float specularG, float specularB){
		this.specularR = specularR;
		this.specularG = specularG;
		this.specularB = specularB;
		// e.g. (0.5, 0.5, 0.5) gives intensity 0.5 and hasSpecular true, while (0.01, 0.01, 0.01)
		// gives exactly 0.01 and false.
		specularIntensity = (specularR + specularG + specularB) / 3f;
		hasSpecular = specularIntensity > 0.01f;
		cachedAmbient = null;
	}
	
	public void setAmbient(float ambientR,float ambientG,float ambientB){
		this.ambientR = ambientR;
		this.ambientG = ambientG;
		this.ambientB = ambientB;
		// e.g. ambient 0.7 on all channels gives opacity 0.3, and all zeros gives fully opaque.
		opacity.setValue(1f - (ambientR + ambientG + ambientB) / 3f);
	}


	public boolean isTranslucent(){
		// The negated form also counts NaN opacity as translucent; 0.995 is translucent and 0.996
		// is not.
		return ! (opacity.value > 0.995f);
	}


	public TextureBinding getTexture(){
		// Loads from diffuseFile only while no binding is held, then keeps the result for later
		// calls.
		if(diffuseTexture == null){
			diffuseTexture = TextureBinding.fromFile(diffuseFile);
		}
		return diffuseTexture;
	}
	
	protected void bindDiffuse(ShaderProgram program){
		// The diffuse texture always goes on texture unit 0.
		getTexture().setLocation(GLES20.GL_TEXTURE0, program.textureUniform);
	}


	public boolean hasAlpha2(){
		TextureBinding tex = getTexture();
		// Reports whether the texture binding exists and is ready.
		return tex == null ? false : tex.isReady();
	}


	public void refresh(){
		TextureBinding tex = getTexture();
		if(tex != null){
			tex.upload();
		}
		// Compiles the programs and loads the env texture that bind will need, after the diffuse
		// upload.
		bindPasses();

	}


	private TextureBinding getMetalEnvTexture(){
		if(metalMonoEnvTexture == null){
			metalMonoEnvTexture = TextureBinding.fromFile(metalMonoEnvMap);
		}
		return metalMonoEnvTexture;
	}
	
	protected void bindMetalEnv(ShaderProgram program){
		// The env map always goes on texture unit 1.
		getMetalEnvTexture().setLocation(GLES20.GL_TEXTURE1, program.envMapUniform);
	}
	

	private void bindPasses(){
		// Uses the same flag rules as bind and getProgram, so it touches exactly the programs and
		// texture a later bind uses.
		boolean usingSpecular = specularEnabled && hasSpecular && lit;


		boolean applyAlpha = translucent && isTranslucent();

		// The first-pass program is compiled in every case; the second only when alpha
		// translucency applies.
		getProgram(MaterialBindPass.BIND_MATERIAL_FIRST_PASS).getProgram().getProgramId();    // side effect - compile the program if needed

		if(applyAlpha){
			getProgram(MaterialBindPass.BIND_MATERIAL_TRANSPARENCY_2).getProgram().getProgramId();  // side effect - compile the program if needed
		}

		if(usingSpecular){
			getMetalEnvTexture().upload();  // side effect - compile the texture if needed
		}


	}





	public Procedure getProgram(MaterialBindPass pass){
		Procedure variant;
		// Alpha translucency needs both the translucent flag and opacity at or below 0.995.
		boolean applyAlpha = translucent && isTranslucent();

		boolean usingSpecular = specularEnabled && hasSpecular && lit;
		boolean drawingEnv = reflective && lit;

		// Two-pass alpha: the first pass uses ENV_FLIPPED for the back side and the second uses
		// ENV for the front, matching the cull faces bind chooses. Any other pass logs and returns
		// null.
		if(applyAlpha){
			switch(pass){
			case BIND_MATERIAL_FIRST_PASS:
				// back side
				variant = Procedure.ENV_FLIPPED;
				break;
			case BIND_MATERIAL_TRANSPARENCY_2:
				// front side
				variant = Procedure.ENV;
				break;
			default:
				log.fail("Bad pass ", pass);
				log.fail("getProgram not found");
				variant = null;
			}
		}else{
			// Calls getTexture, so choosing a program can load the diffuse texture.
			boolean alphaDiscard = alphaTest && getTexture().hasAlpha();
			// Skinned meshes check alpha discard before specular, and only they use drawingEnv.
			// Unskinned meshes check specular first, so a lit specular material with an alpha
			// texture gets ENV without discard.
			if(skinned){
				if(alphaDiscard){
					variant = Procedure.SKINNING_ALPHA_DISCARD;
				}
				else if(usingSpecular){
					variant = Procedure.SKIN_ENV;
				}
				else if(drawingEnv){
					variant = Procedure.SKINNING_LIT;
				}
				else{
					variant = Procedure.SKINNING;
				}
			}else{
				if(usingSpecular){
					variant = Procedure.ENV;
				}
				else if(alphaDiscard){
					variant = Procedure.TEXTURE_ALPHA_DISCARD;
				}
				else {
					variant = Procedure.TEXTURE;
				}
			}
		}
		
		return variant;
	}




	// binds the current material, which might be one or more buffers
	// plus metal etc.
	public MaterialBindPass bind(GameClock clock, FloatBuffer vertexData, FloatBuffer texCoordData, FloatBuffer normalData, FloatBuffer boneData, float[] skinMatrices, MaterialBindPass startPass, int vertexStride, int texCoordStride, int normalStride, int boneStride){



		// Stays DONE unless the first pass of an alpha-translucent material selects the second
		// pass.
		MaterialBindPass nextPass = MaterialBindPass.BIND_MATERIAL_DONE;


		// Each bind call advances both tweens, so a two-pass draw advances them twice.
		opacity.advance(clock);
		// The clock's scale acts as a fade factor; values at or below 0.995 turn fading on.
		float alphaFade = clock.getScale();
		tint.advance(clock);



		// Skinning here depends only on whether bone data was passed; the program choice uses the
		// skinned flag instead.
		boolean skinning = boneData != null;
		boolean fadeAlpha = alphaFade > 0.995f ? false : true;
		// Texturing needs both UV data and either a binding or a file.
		boolean applyTexture = texCoordData != null && (diffuseTexture != null || diffuseFile != null);
		boolean usingSpecular = specularEnabled && hasSpecular && lit;
		boolean drawingEnv = reflective && lit;
		boolean applyAlpha = translucent && isTranslucent();
		// Plain alpha blending is used only when the two-pass alpha path is not active.
		boolean useSubtractiveBlend = blendEnabled && ! applyAlpha;

		if(skinning && applyAlpha){
			log.info("TODO skinning with transparency");
		}
		
		// GL state is global, so blend, depth and cull state left by the previous material are
		// reset before any branch enables them again.
		GLES20.glDisable(GLES20.GL_BLEND);
		GLES20.glDepthFunc(depthTestLess ? GLES20.GL_LESS : GLES20.GL_ALWAYS);
		GLES20.glDepthMask(depthWrite);
		
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		boolean flippedCulling = false;
		// Callers start with BIND_MATERIAL_FIRST_PASS and bind again with whatever pass this
		// returns until DONE.
		ShaderProgram program = getProgram(startPass).getProgram();
		GLES20.glUseProgram(program.getProgramId());
				RenderNode.checkGlError("glUseProgram"); 

				if(applyAlpha){
					// apply transparency
					switch(startPass){
					case BIND_MATERIAL_FIRST_PASS:
						// Culling front faces draws the back side first; the second pass culls
						// back faces and draws the front.
						flippedCulling = true;
						nextPass = MaterialBindPass.BIND_MATERIAL_TRANSPARENCY_2;
						break;
					case BIND_MATERIAL_TRANSPARENCY_2:
						flippedCulling = false;
						break;
					default:
						log.fail("bad pass ", startPass);
					}
				}

				// Keyed on opacity alone, so opacity at or below 0.995 takes this path even when
				// the translucent flag is off. With ambient 0.7, opacity 0.3 and alphaFade 1, the
				// constant becomes (0.7, 0.7, 0.7, 0.7) and the result is source plus 0.7 of the
				// destination. At alphaFade 0 the constant is all ones and the filter color is
				// zero.
				if(isTranslucent()){
					// transparency
					GLES20.glEnable(GLES20.GL_BLEND);
					// tint through the constant blend color, scaled by the fade
					GLES20.glBlendColor(
							1f - (1 - ambientR) * alphaFade,
							1f - (1 - ambientG) * alphaFade, 
							1f - (1 - ambientB) * alphaFade,
							1f - opacity.value * alphaFade);
					GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_CONSTANT_COLOR);
					
					GLES20.glUniform3f(program.textureFilterColorUniform.getLocation(), diffuseR * alphaFade, diffuseG * alphaFade, diffuseB  * alphaFade);
				}
				else {
					if(program.textureFilterColorUniform.exists()){
						// Opaque materials tint by diffuse only when useColorUniform is set;
						// otherwise the filter is white.
						if(useColorUniform){
							GLES20.glUniform3f(program.textureFilterColorUniform.getLocation(), diffuseR, diffuseG, diffuseB);
						}else{
							GLES20.glUniform3f(program.textureFilterColorUniform.getLocation(), 1f, 1f, 1f);
						}
					}
				}



				GLES20.glCullFace(flippedCulling ? GLES20.GL_FRONT : GLES20.GL_BACK);
				GLES20.glVertexAttribPointer(program.positionAttrib.getLocation(), 3, GLES20.GL_FLOAT, false, vertexStride, vertexData);
				GLES20.glEnableVertexAttribArray(program.positionAttrib.getLocation());

				RenderNode.checkGlError("binding aPosition");

				if(program.mvpMatrixUniform.exists()){
					GLES20.glUniformMatrix4fv(program.mvpMatrixUniform.getLocation(), 1, false, clock.getModelViewProjection().values, 0);
					RenderNode.checkGlError("binding uMVPMatrix");
				}

				// Bone matrices are packed as vec4s, so e.g. 48 floats upload as 12; each vertex
				// carries a single float bone index.
				if(skinning){
					// bone transforms
					GLES20.glUniform4fv(program.skinMatricesUniform.getLocation(), skinMatrices.length / 4, skinMatrices, 0);
					RenderNode.checkGlError("binding uSkinMatrices");
					GLES20.glVertexAttribPointer(program.boneIndexAttrib.getLocation(), 1, GLES20.GL_FLOAT, false, boneStride, boneData);
					GLES20.glEnableVertexAttribArray(program.boneIndexAttrib.getLocation());
					RenderNode.checkGlError("binding aBoneIndex");
				}

				if(drawingEnv && program.lightsUniform.exists()){
					// Uploads both direction vectors from the chosen array as two vec3 lights.
					GLES20.glUniform3fv(program.lightsUniform.getLocation(), 2, clock.isFlipped() ? envDirectionB : envDirectionA, 0);
				}

				if(applyTexture){
					bindDiffuse(program);

					if(program.uvAttrib.exists()){
						GLES20.glVertexAttribPointer(program.uvAttrib.getLocation(), 2, GLES20.GL_FLOAT, false, texCoordStride, texCoordData);
						GLES20.glEnableVertexAttribArray(program.uvAttrib.getLocation());
						RenderNode.checkGlError("binding aUV");
					}
				}


				// Normals are attached only for lit materials whose program declares the
				// attribute.
				if(lit && program.normalAttrib.exists()){
					GLES20.glVertexAttribPointer(program.normalAttrib.getLocation(), 3, GLES20.GL_FLOAT, false, normalStride, normalData);
					GLES20.glEnableVertexAttribArray(program.normalAttrib.getLocation());
					RenderNode.checkGlError("binding aNormal");
				}

				if(usingSpecular){
					bindMetalEnv(program);

					// The env filter color is the specular color scaled by the fade.
					GLES20.glUniform3f(program.envFilterColorUniform.getLocation(), specularR * alphaFade, specularG * alphaFade, specularB * alphaFade);

					// multiply MV matrix
					if(program.mvMatrixUniform.exists()){
						GLES20.glUniformMatrix4fv(program.mvMatrixUniform.getLocation(), 1, false, clock.getModelView().values, 0);
						RenderNode.checkGlError("binding uMVMatrix");
					}
					
					if(program.mvRotationMatrixUniform.exists()){
						// Copies the model-view, decomposes it into itself and writes its 3x3 part
						// into the reused array for the rotation uniform.
						normalMatrix.set(clock.getModelView());
						normalMatrix.decompose(null, null, normalMatrix);
						normalMatrix.toMatrix3x3(normalMatrixArray);
						GLES20.glUniformMatrix3fv(program.mvRotationMatrixUniform.getLocation(), 1, false, normalMatrixArray, 0);
						RenderNode.checkGlError("binding uInvMVRotationMatrix");
					}
				}

				if(useSubtractiveBlend){
					GLES20.glEnable(GLES20.GL_BLEND);
					GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				}

				if(program.emissiveColorUniform.exists()){
					ColorTween thing = clock.getPosition();
					// Emissive color is the tint plus the clock's ColorTween, per channel.
					GLES20.glUniform3f(program.emissiveColorUniform.getLocation(), tint.r + thing.r, tint.g + thing.g, tint.b + thing.b);
				}

				// Fading applies only to opaque materials. With a fade uniform the shader alpha is
				// used; otherwise the constant alpha does it, e.g. alphaFade 0.4 keeps 40% of the
				// source over 60% of the destination.
				if(fadeAlpha && ! applyAlpha && ! isTranslucent()){
					GLES20.glEnable(GLES20.GL_BLEND);
					if(program.fadeAlphaUniform.exists()){
						GLES20.glUniform1f(program.fadeAlphaUniform.getLocation(), alphaFade);
						RenderNode.checkGlError("binding uFadeAlpha");
						GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
					}else{
						GLES20.glBlendColor(1f, 1f, 1f, alphaFade);
						GLES20.glBlendFunc(GLES20.GL_CONSTANT_ALPHA, GLES20.GL_ONE_MINUS_CONSTANT_ALPHA);
					}
				}
				return nextPass;

	}





	/**
	 * Sets a fixed opaque, back-culled, depth-tested state for the WIREFRAME program. The MVP
	 * uniform is set without an existence check, and the rotation matrix is allocated on each
	 * call.
	 */
	public static void bindWireframe(GameClock clock, FloatBuffer vertexData, FloatBuffer normalData, int vertexStride, int normalStride){


		GLES20.glDisable(GLES20.GL_BLEND);
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		GLES20.glCullFace(GLES20.GL_BACK);
		GLES20.glDepthFunc(GLES20.GL_LESS);
		GLES20.glDepthMask(true);
		GLES20.glLineWidth(1f);

		ShaderProgram program = Procedure.WIREFRAME.getProgram();
		GLES20.glUseProgram(program.getProgramId());
		GLES20.glVertexAttribPointer(program.positionAttrib.getLocation(), 3, GLES20.GL_FLOAT, false, vertexStride, vertexData);
		GLES20.glEnableVertexAttribArray(program.positionAttrib.getLocation());
		RenderNode.checkGlError("binding aPosition");
		if(normalData != null){
			GLES20.glVertexAttribPointer(program.normalAttrib.getLocation(), 3, GLES20.GL_FLOAT, false, normalStride, normalData);
			GLES20.glEnableVertexAttribArray(program.normalAttrib.getLocation());
			RenderNode.checkGlError("binding aNormal");
		}
		GLES20.glUniformMatrix4fv(program.mvpMatrixUniform.getLocation(), 1, false, clock.getModelViewProjection().values, 0);
		RenderNode.checkGlError("binding uMVPMatrix");
		if(program.mvMatrixUniform.exists()){
			GLES20.glUniformMatrix4fv(program.mvMatrixUniform.getLocation(), 1, false, clock.getModelView().values, 0);
			RenderNode.checkGlError("binding uMVMatrix");
		}
		if(program.mvRotationMatrixUniform.exists()){
			SwMatrix inverse = new SwMatrix(clock.getModelView());
			inverse.decompose(null, null, inverse);
			float[] inverseArray = new float[9];
			inverse.toMatrix3x3(inverseArray);
			GLES20.glUniformMatrix3fv(program.mvRotationMatrixUniform.getLocation(), 1, false, inverseArray, 0);
			RenderNode.checkGlError("binding uInvMVRotationMatrix");
		}


	}


	/**
	 * Leaves opacity at 0.3 with translucent false, so bind skips the two-pass path but still
	 * takes the constant-color blend branch.
	 */
	public void setDefaults(){
		reflective = false;
		translucent = false;
		specularEnabled = true;
		setSpecular(0.5f, 0.5f, 0.5f);
		setDiffuse(0.2f, 0.2f, 0.2f);
		setAmbient(0.7f, 0.7f, 0.7f);  // 0.3 alpha
	}

	@Override
	public String toString(){
		// Prints the name and the texture source, which may be null.
		return name + " - " + diffuseFile;
	}




}
