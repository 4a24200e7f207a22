/*
 * Holds one GL program for a Procedure, along with the attribute and uniform locations looked up
 * from it. getProgramId links lazily, and links again when shaderId-style state is stale:
 * programId is 0 or the GfxResource context generation has changed. linkProgram walks the
 * Procedure's source pairs, asking each Shader2 for its compiled id. On an ErrorCodeException it
 * deletes the partly built program and tries the next pair, and it rethrows after the last. After
 * a link, bindLocations replaces every GlLocation field, so callers should read the fields after
 * getProgramId rather than keep GlLocation objects across relinks.
 */
package unnamed;

import android.opengl.GLES20;
import android.os.SystemClock;

public class ShaderProgram extends GfxResource {
    /**
     * Package-visible because Procedure and GlLocation log through it too.
     */
    static Logger log = new Logger(ShaderProgram.class);

    public static final ResourceSource speedTexture = new ResourceSource("assets:textures/fx/speed_256x256.jpg");
    public static final ResourceSource lavaTexture  = new ResourceSource("assets:textures/fx/lava_multi_channel.jpg");

    // shader variants
    static final ResourceSource textureVertexShader = new ResourceSource("assets:shaders/texture.slv");
    static final ResourceSource textureFragShader = new ResourceSource("assets:shaders/texture.slf");
    static final ResourceSource textureAlphaDiscardFragShader = new ResourceSource("assets:shaders/textureAlphaDiscard.slf");
    static final ResourceSource skinVertexShader = new ResourceSource("assets:shaders/skin.slv");
    static final ResourceSource skinLitVertexShader = new ResourceSource("assets:shaders/skinLit.slv");
    static final ResourceSource skinEnvEyeVertexShader = new ResourceSource("assets:shaders/skinEnvEye.slv");
    static final ResourceSource shadowFragShader = new ResourceSource("assets:shaders/shadow.slf");
    static final ResourceSource textureEnvEyeVertexShader = new ResourceSource("assets:shaders/textureEnvEye.slv");
    static final ResourceSource textureEnvEyeFlippedVertexShader = new ResourceSource("assets:shaders/textureEnvEyeFlipped.slv");
    static final ResourceSource textureEnvFragShader = new ResourceSource("assets:shaders/textureEnv.slf");
    static final ResourceSource lightningVertexShader = new ResourceSource("assets:shaders/lightning.slv");
    static final ResourceSource wireframeVertexShader = new ResourceSource("assets:shaders/wireframe.slv");
    static final ResourceSource wireframeFragShader = new ResourceSource("assets:shaders/wireframe.slf");
    static final ResourceSource particleVertexShader = new ResourceSource("assets:shaders/particle.slv");
    static final ResourceSource particleNoFadeInVertexShader = new ResourceSource("assets:shaders/particleNoFadeIn.slv");
    static final ResourceSource particleBlendedVertexShader = new ResourceSource("assets:shaders/particle_blended.slv");
    static final ResourceSource particleFragShader = new ResourceSource("assets:shaders/particle.slf");
    static final ResourceSource particleBlendedFragShader = new ResourceSource("assets:shaders/particle_blended.slf");
    static final ResourceSource textureKdFragShader = new ResourceSource("assets:shaders/textureKd.slf");
    static final ResourceSource waterVertexShader = new ResourceSource("assets:shaders/water.slv");
    static final ResourceSource waterFragShader = new ResourceSource("assets:shaders/water.slf");
    static final ResourceSource lavaFragShader = new ResourceSource("assets:shaders/lava.slf");
    static final ResourceSource iceFragShader = new ResourceSource("assets:shaders/ice.slf");
    static final ResourceSource greenFragShader = new ResourceSource("assets:shaders/green.slf");
    static final ResourceSource speedFragShader = new ResourceSource("assets:shaders/speed.slf");
    private static final ResourceSource speedV2FragShader = new ResourceSource("assets:shaders/speed_v2.slf");
    static final ResourceSource uvAnimationFragShader = new ResourceSource("assets:shaders/uv_animation.slf");
    static final ResourceSource lavaSwordFragShader = new ResourceSource("assets:shaders/lava_sword.slf");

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
     * 0 means not linked; getProgramId links when it sees 0.
     */
    private int programId = 0;

    private Shader2 vertexShader;

    private Shader2 fragShader;
    
    private Procedure variant;

    public ShaderProgram(Procedure procedure) {
        variant = procedure;
    }

    /**
     * Builds a new program in the current context and binds its locations; any exception thrown
     * from the final pair reaches the caller of getProgramId.
     */
    private void linkProgram() {
        long time0 = SystemClock.uptimeMillis();

        // Stamped before linking, so the shaders compiled during this link are tied to the same
        // generation.
        markGfxContextValid();

        // Starting at 0 both enters the loop and lets the catch tell whether a program object
        // needs deleting.
        programId = 0;

        // variant can specify fallback shader sources; each is tried in order until
        // one compiles and links.
        for (int v = 0; programId == 0; ++v) {
            vertexShader = variant.createVertexShader(v);
            fragShader = variant.createFragShader(v);

            // Cannot trip in practice, since the catch rethrows before v passes the last pair.
            log.assertFalse(vertexShader == null || fragShader == null, "null shader v", v, " ", variant);

            try {
                programId = GLES20.glCreateProgram();

                if (programId == 0) {
                    throw new ErrorCodeException(-50, "glCreateProgram failed?!?");
                }

                // getShaderId compiles here, so a compile error is thrown inside the try and
                // treated like a link failure, moving on to the next pair.
                GLES20.glAttachShader(programId, vertexShader.getShaderId());
                RenderNode.checkGlError("glAttachShader failed for vertex shader");

                GLES20.glAttachShader(programId, fragShader.getShaderId());
                RenderNode.checkGlError("glAttachShader failed for frag shader");

                GLES20.glLinkProgram(programId);

                int linkStatus[] = new int[1];
                GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0);
                if (linkStatus[0] != GLES20.GL_TRUE) {
                    String msg = "Could not link program " + this + ": "+ GLES20.glGetProgramInfoLog(programId);
                    throw new ErrorCodeException(-50, msg);
                }
            }
            catch (ErrorCodeException e) {
                // Deletes the failed program so the next attempt starts from a fresh
                // glCreateProgram.
                if (programId != 0) { 
                    GLES20.glDeleteProgram(programId); 
                    programId = 0; 
                }
                vertexShader = null; 
                fragShader = null;

                // No further pair to try, so the last error reaches the caller.
                if (!variant.hasSource(v + 1))
                    throw e;

                log.warn("Shader compile failed with fallback: ", e);
            }
        }

        // Locations only mean something for a linked program, so they are looked up after the loop
        // and again after every relink.
        bindLocations();

        long time1 = SystemClock.uptimeMillis();
    }

    /**
     * Every program queries the full set of names, whatever its shaders declare; missing ones come
     * back as -1, which GlLocation.exists reports.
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
        // In GLES20, glGetAttribLocation returns -1 for a name the linked program does not have.
        int loc = GLES20.glGetAttribLocation(programId, name);
        RenderNode.checkGlError("glGetAttribLocation " + name);
        return new GlLocation(this, name, loc);
    }

    // location is -1 if the uniform is absent or the program is not linked
    private GlLocation getUniformLocation(String name) {
        // Not reached from bindLocations, which runs only after a successful link; this guards any
        // other caller.
        if (programId == 0) {
            log.error("Program is not compiled");
            return new GlLocation(this, name, -1);
        } else {
            int loc = GLES20.glGetUniformLocation(programId, name);
            RenderNode.checkGlError("glGetUniformLocation " + name);
            return new GlLocation(this, name, loc);
        }
    }

    /**
     * Callers must go through this before using the location fields, since it is what triggers
     * linking and rebinding.
     */
    public int getProgramId() {
        if (programId == 0 || !isGfxContextValid()) {
            linkProgram();
        }
        return programId;
    }

    @Override
    public String toString() {
        // Shows null for both shaders before the first link, and while a failed attempt is being
        // replaced.
        return "(" + vertexShader + " " + fragShader + ")";
    }

}
