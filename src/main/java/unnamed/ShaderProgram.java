package unnamed;

import android.opengl.GLES20;
import android.os.SystemClock;

/**
 * Linked on demand by getProgramId, and relinked after the gfx context changes. All location
 * handles are rebuilt on each link.
 */
public class ShaderProgram extends GfxResource {
    static Logger log = new Logger(ShaderProgram.class);

    /**
     * Effect textures shared by shader programs.
     */
    public static final TextureKey speedTexture = new TextureKey("assets:textures/fx/speed_256x256.jpg");
    public static final TextureKey lavaTexture  = new TextureKey("assets:textures/fx/lava_multi_channel.jpg");

    // shader variants
    static final TextureKey textureVertexShader = new TextureKey("assets:shaders/texture.slv");
    static final TextureKey textureFragShader = new TextureKey("assets:shaders/texture.slf");
    static final TextureKey textureAlphaDiscardFragShader = new TextureKey("assets:shaders/textureAlphaDiscard.slf");
    static final TextureKey skinVertexShader = new TextureKey("assets:shaders/skin.slv");
    static final TextureKey skinLitVertexShader = new TextureKey("assets:shaders/skinLit.slv");
    static final TextureKey skinEnvEyeVertexShader = new TextureKey("assets:shaders/skinEnvEye.slv");
    static final TextureKey shadowFragShader = new TextureKey("assets:shaders/shadow.slf");
    static final TextureKey textureEnvEyeVertexShader = new TextureKey("assets:shaders/textureEnvEye.slv");
    static final TextureKey textureEnvEyeFlippedVertexShader = new TextureKey("assets:shaders/textureEnvEyeFlipped.slv");
    static final TextureKey textureEnvFragShader = new TextureKey("assets:shaders/textureEnv.slf");
    static final TextureKey lightningVertexShader = new TextureKey("assets:shaders/lightning.slv");
    static final TextureKey wireframeVertexShader = new TextureKey("assets:shaders/wireframe.slv");
    static final TextureKey wireframeFragShader = new TextureKey("assets:shaders/wireframe.slf");
    static final TextureKey particleVertexShader = new TextureKey("assets:shaders/particle.slv");
    static final TextureKey particleNoFadeInVertexShader = new TextureKey("assets:shaders/particleNoFadeIn.slv");
    static final TextureKey particleBlendedVertexShader = new TextureKey("assets:shaders/particle_blended.slv");
    static final TextureKey particleFragShader = new TextureKey("assets:shaders/particle.slf");
    static final TextureKey particleBlendedFragShader = new TextureKey("assets:shaders/particle_blended.slf");
    static final TextureKey textureKdFragShader = new TextureKey("assets:shaders/textureKd.slf");
    static final TextureKey waterVertexShader = new TextureKey("assets:shaders/water.slv");
    static final TextureKey waterFragShader = new TextureKey("assets:shaders/water.slf");
    static final TextureKey lavaFragShader = new TextureKey("assets:shaders/lava.slf");
    static final TextureKey iceFragShader = new TextureKey("assets:shaders/ice.slf");
    static final TextureKey greenFragShader = new TextureKey("assets:shaders/green.slf");
    static final TextureKey speedFragShader = new TextureKey("assets:shaders/speed.slf");
    private static final TextureKey speedV2FragShader = new TextureKey("assets:shaders/speed_v2.slf");
    static final TextureKey uvAnimationFragShader = new TextureKey("assets:shaders/uv_animation.slf");
    static final TextureKey lavaSwordFragShader = new TextureKey("assets:shaders/lava_sword.slf");

    // attibutes
    public GlLocation positionAttrib;
    public GlLocation colorAttrib;
    public GlLocation uvAttrib;
    public GlLocation normalAttrib;
    public GlLocation boneIndexAttrib;
    public GlLocation ageFractionAttrib;
    public GlLocation vMinAttrib;
    public GlLocation sizeAttrib;

    // uniforms
    public GlLocation mvpMatrixUniform;
    public GlLocation mvMatrixUniform;
    public GlLocation mvRotationMatrixUniform;
    public GlLocation lightsUniform;
    public GlLocation textureUniform;
    public GlLocation envMapUniform;
    public GlLocation envFilterColorUniform;
    public GlLocation textureFilterColorUniform;
    public GlLocation fadeAlphaUniform;
    public GlLocation emissiveColorUniform;
    public GlLocation skinMatricesUniform;
    public GlLocation tileDuDvUniform;
    public GlLocation nTileUvUniform;
    public GlLocation alphaInitialUniform;
    public GlLocation fadeStartFractionUniform;
    public GlLocation uvSpeedUniform;
    public GlLocation timeUniform;
    public GlLocation scaleUniform;

    /**
     * 0 means not linked. getProgramId links on demand.
     */
    private int programId = 0;

    private Shader2 vertexShader;

    private Shader2 fragShader;
    
    private Procedure variant;

    public ShaderProgram(Procedure procedure) {
        variant = procedure;
    }

    private void linkProgram() {
        long time0 = SystemClock.uptimeMillis();

        // Marked before linking. If every variant fails, programId stays 0 and the next
        // getProgramId retries.
        markGfxContextValid();

        programId = 0;

        // variant can specify fallback shader sources; each is tried in order until
        // one compiles and links.
        for (int v = 0; programId == 0; ++v) {
            vertexShader = variant.createVertexShader(v);
            fragShader = variant.createFragShader(v);

            // createVertexShader and createFragShader return null past the last source.
            log.assertFalse(vertexShader == null || fragShader == null, "null shader v", v, " ", variant);

            try {
                programId = GLES20.glCreateProgram();

                if (programId == 0) {
                    throw new ErrorCodeException(-50, "glCreateProgram failed?!?");
                }

                // getShaderId compiles on demand. Compile errors therefore arrive here as
                // ErrorCodeException and take the fallback path.
                GLES20.glAttachShader(programId, vertexShader.getShaderId());
                GlUtil.checkGlError("glAttachShader failed for vertex shader");

                GLES20.glAttachShader(programId, fragShader.getShaderId());
                GlUtil.checkGlError("glAttachShader failed for frag shader");

                GLES20.glLinkProgram(programId);

                int linkStatus[] = new int[1];
                GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0);
                if (linkStatus[0] != GLES20.GL_TRUE) {
                    String msg = "Could not link program " + this + ": "+ GLES20.glGetProgramInfoLog(programId);
                    throw new ErrorCodeException(-50, msg);
                }
            }
            catch (ErrorCodeException e) {
                // Deletes the partly built program so programId reads as unlinked and the next
                // variant starts clean.
                if (programId != 0) { 
                    GLES20.glDeleteProgram(programId); 
                    programId = 0; 
                }
                vertexShader = null; 
                fragShader = null;

                // No further variant, so the last error propagates and programId is left at 0.
                if (!variant.hasSource(v + 1))
                    throw e;

                log.warn("Shader compile failed with fallback: ", e);
            }
        }

        // Looked up after every link because locations belong to that linked program and context.
        bindLocations();

        long time1 = SystemClock.uptimeMillis();
    }

    /**
     * Every program queries the same fixed names. A name the chosen shaders lack gets -1, which
     * GlLocation.exists reports as false.
     */
    private void bindLocations() {
        positionAttrib = getAttribLocation("aPosition");
        colorAttrib = getAttribLocation("aColor");
        uvAttrib = getAttribLocation("aUV");
        normalAttrib = getAttribLocation("aNormal");
        ageFractionAttrib = getAttribLocation("aAgeFraction");
        vMinAttrib = getAttribLocation("aVMin");
        sizeAttrib = getAttribLocation("aSize");
        boneIndexAttrib = getAttribLocation("aBoneIndex");

        mvpMatrixUniform = getUniformLocation("uMVPMatrix");
        mvMatrixUniform = getUniformLocation("uMVMatrix");
        mvRotationMatrixUniform = getUniformLocation("uMVRotationMatrix");
        lightsUniform = getUniformLocation("uILights");
        textureUniform = getUniformLocation("sTexture"); // base texture
        envMapUniform = getUniformLocation("sEnvMap"); // environmental map
        envFilterColorUniform = getUniformLocation("uEnvFilterColor");
        textureFilterColorUniform = getUniformLocation("uTextureFilterColor");
        fadeAlphaUniform = getUniformLocation("uFadeAlpha");
        emissiveColorUniform = getUniformLocation("uEmissiveColor");

        tileDuDvUniform = getUniformLocation("uTile_dUdV");
        nTileUvUniform = getUniformLocation("uNTileUV");
        alphaInitialUniform = getUniformLocation("uAlphaInitial");
        fadeStartFractionUniform = getUniformLocation("uFadeStartFraction");
        skinMatricesUniform = getUniformLocation("uSkinMatrices");

        uvSpeedUniform = getUniformLocation("uUVSpeed");
        timeUniform = getUniformLocation("uTime");
        scaleUniform = getUniformLocation("uScale");
    }

    // location is -1 if the attribute is absent
    private GlLocation getAttribLocation(String name) {
        int loc = GLES20.glGetAttribLocation(programId, name);
        GlUtil.checkGlError("glGetAttribLocation " + name);
        return new GlLocation(this, name, loc);
    }

    // location is -1 if the uniform is absent or the program is not linked
    private GlLocation getUniformLocation(String name) {
        // Returns a -1 handle instead of querying GL with program 0.
        if (programId == 0) {
            log.error("Program is not compiled");
            return new GlLocation(this, name, -1);
        } else {
            int loc = GLES20.glGetUniformLocation(programId, name);
            GlUtil.checkGlError("glGetUniformLocation " + name);
            return new GlLocation(this, name, loc);
        }
    }

    /**
     * Take the id from here on each use. It changes after a relink, so a cached value can go
     * stale.
     */
    public int getProgramId() {
        if (programId == 0 || !isGfxContextValid()) {
            linkProgram();
        }
        return programId;
    }

    @Override
    public String toString() {
        // Shows "null null" before the first link and after a failed one.
        return "(" + vertexShader + " " + fragShader + ")";
    }

}
