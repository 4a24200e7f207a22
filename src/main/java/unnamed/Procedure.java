/*
 * Lists the shader programs the renderer uses, each given as a vertex source and a fragment
 * source. The constructor accepts sources as alternating vertex/fragment pairs, so an entry could
 * list fallback pairs; every entry shown lists exactly one pair. getProgram lazily makes one
 * ShaderProgram per constant. That program's linking asks createVertexShader and createFragShader
 * for pair 0, 1 and so on, and hasSource tells it when the pairs run out.
 */
package unnamed;

import android.opengl.GLES20;

// Names for distinct shader programs (as opposed to shader variants for them on a specific
// device).
public enum Procedure {
    /**
     * Reading these static fields initialises the ShaderProgram class, and so its ResourceSource
     * fields, before the first constant is built.
     */
    TEXTURE(ShaderProgram.textureVertexShader, ShaderProgram.textureFragShader),
    TEXTURE_ALPHA_DISCARD(ShaderProgram.textureVertexShader, ShaderProgram.textureAlphaDiscardFragShader),
    TEXTURE_KD(ShaderProgram.textureVertexShader, ShaderProgram.textureKdFragShader),
    SHADOW(ShaderProgram.textureVertexShader, ShaderProgram.shadowFragShader),
    SKINNING(ShaderProgram.skinVertexShader, ShaderProgram.textureFragShader),
    SKINNING_ALPHA_DISCARD(ShaderProgram.skinVertexShader, ShaderProgram.textureAlphaDiscardFragShader),
    SKINNING_LIT(ShaderProgram.skinLitVertexShader, ShaderProgram.textureKdFragShader),
    SKIN_ENV(ShaderProgram.skinEnvEyeVertexShader, ShaderProgram.textureEnvFragShader),
    ENV(ShaderProgram.textureEnvEyeVertexShader, ShaderProgram.textureEnvFragShader),
    ENV_FLIPPED(ShaderProgram.textureEnvEyeFlippedVertexShader, ShaderProgram.textureEnvFragShader),
    PARTICLE(ShaderProgram.particleVertexShader, ShaderProgram.particleFragShader),
    PARTICLE_NO_FADE_IN(ShaderProgram.particleNoFadeInVertexShader, ShaderProgram.particleFragShader),
    PARTICLE_BLENDED(ShaderProgram.particleBlendedVertexShader, ShaderProgram.particleBlendedFragShader),
    LIGHTNING(ShaderProgram.lightningVertexShader, ShaderProgram.wireframeFragShader),
    WATER(ShaderProgram.waterVertexShader, ShaderProgram.waterFragShader),
    LAVA_SKINNING(ShaderProgram.skinLitVertexShader, ShaderProgram.lavaFragShader),
    LAVA_SWORD(ShaderProgram.textureVertexShader, ShaderProgram.lavaSwordFragShader),
    ICE_SKINNING(ShaderProgram.skinLitVertexShader, ShaderProgram.iceFragShader),
    GREEN_SKINNING(ShaderProgram.skinLitVertexShader, ShaderProgram.greenFragShader),
    SPEED_SKINNING(ShaderProgram.skinVertexShader, ShaderProgram.speedFragShader),
    SPEED_SKINNING_LIT(ShaderProgram.skinLitVertexShader, ShaderProgram.speedFragShader),
    UV_ANIMATION(ShaderProgram.skinVertexShader, ShaderProgram.uvAnimationFragShader),
    WIREFRAME(ShaderProgram.wireframeVertexShader, ShaderProgram.wireframeFragShader);

    // vertex and frag shader sources, in order of preference. The first one that compiles and links
    // will be used as the program's implementation.
    private final ResourceSource[] vertexSources;
    private final ResourceSource[] fragSources;

    // lazily created program instance
    private ShaderProgram program;

    /**
     * Splits the varargs into pairs: (A, B, C, D) gives vertexSources [A, C] and fragSources [B,
     * D]. The assertion rejects an odd count or fewer than two; with three sources the integer
     * halving keeps only the first pair.
     */
    Procedure(ResourceSource... args) {
        ShaderProgram.log.assertTrue(args.length >= 2 && (args.length & 1) == 0, "bad num sources ", args.length);
        vertexSources = new ResourceSource[args.length/2];
        fragSources = new ResourceSource[args.length/2];
        for (int v = 0; v < args.length/2; ++v) {
            vertexSources[v] = args[v*2];
            fragSources[v] = args[v*2+1];
        }
    }

    /**
     * Unsynchronized lazy creation; the single ShaderProgram is shared by every caller of this
     * constant.
     */
    public ShaderProgram getProgram() {
        if (program == null) {
            program = createProgram();
        }
        return program;
    }

    private ShaderProgram createProgram() {
        return new ShaderProgram(this);
    }

    /**
     * Both arrays have the same length, so checking vertexSources also covers fragSources.
     */
    final boolean hasSource(int v) {
        return v < vertexSources.length;
    }

    /**
     * Returns null past the last pair. Each call builds a new Shader2, which reads its source text
     * from assets immediately; GL compilation waits until getShaderId.
     */
    final Shader2 createVertexShader(int v) {
        if (!hasSource(v))
            return null;

        Shader2 s = new Shader2(vertexSources[v]);
        // Catches a fragment source placed in a vertex slot, and the reverse check below catches
        // the opposite mistake.
        ShaderProgram.log.assertTrue(s.getShaderType() == GLES20.GL_VERTEX_SHADER, "not vertex shader ", s);
        return s;
    }

    final Shader2 createFragShader(int v) {
        if (!hasSource(v))
            return null;

        Shader2 s = new Shader2(fragSources[v]);
        ShaderProgram.log.assertTrue(s.getShaderType() == GLES20.GL_FRAGMENT_SHADER, "not fragment shader ", s);
        return s;
    }

}
