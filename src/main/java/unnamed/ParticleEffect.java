/*
 * Point-sprite particle emitters for OpenGL ES 2.0. Static factories configure one instance per
 * visual effect, and each draw call emits new particles, ages and moves the live ones, then
 * renders them as GL_POINTS. Particles live in a fixed pool whose first liveCount entries are
 * alive; expired or recycled entries are rotated to the tail and reused rather than reallocated.
 * Draw runs emission, then update, then rendering: emission stamps births between the previous
 * update time and now, and the update writes each live particle's six floats into one shared
 * direct buffer that rendering binds as four interleaved vertex attributes. initBuffers must run
 * after the configuration fields are set, because it sizes the pool from the durations and emit
 * rate and reads the texture grid from the file name.
 */
package unnamed;

import android.opengl.GLES20;
import android.os.SystemClock;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.AbstractSet;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Uses state inherited from EffectBase: active and activeChanged gate and restart emission, name
 * labels the effect, random picks launch directions, and startSound and loopSound hold the sounds.
 */
public class ParticleEffect  extends EffectBase {

    private static final Logger log = new Logger(ParticleEffect.class);

    /** Limits the rate at which particles are emitted for the frame, in seconds. */
    private static final float MAX_EMIT_PERIOD = 0.2f;

    /** Whether the particle emitter is enabled. */
    private boolean enabled = true;

    /** Whether the particles are sorted for correct alpha transparency. */
    private boolean sortEnabled = true;

    /** If true, use a shader that makes each particle fade in from nothing. */
    private boolean fadeIn = true;


    /** Random unit vectors, packed as x, y, z triples. */
    private static float[] unitVectors;


    /** All active particles are attached to origin; we don't simulate movement. */
    private boolean attachedToOrigin = false;

    /**
     * When false, drawing uses GL_ALWAYS as the depth function, so the particles appear over
     * geometry already in the depth buffer; when true, GL_LESS applies the normal test.
     */
    private boolean depthTest = true;

    /**
     * Pool capacity. Zero means initBuffers derives it as average duration times emit rate with
     * 25% headroom: map fire's 4 s average at 10 per second gives 4 * 10 * 1.25 = 50. Only
     * createHeavySparks sets it directly.
     */
    private int maxParticles;

    /** Filename pattern identifies number of rows and columns. */
    private ResourceSource textureRef;

    /** Particle subimage spec. */
    protected int textureRows;
    /**
     * Grid size parsed from the texture name by initBuffers; with fadeIn, a column count above one
     * selects the blended shader.
     */
    protected int textureColumns;

    /** Fraction of a 2D UV texcoord that corresponds to one cell of the texture. */
    protected float cellWidthFraction;
    /**
     * Reciprocals of the column and row counts, such as 0.25 and 1.0 for a 4x1 sheet, sent to the
     * shader as the size of one tile.
     */
    protected float cellHeightFraction;

    /** The OpenGL texture name. */
    private TextureBinding texture;

    /** Filter color applied to the texture. */
    private float colorRed;
    private float colorGreen;
    private float colorBlue;

    /**
     * Holds maxParticles preallocated particles. Indices below liveCount are alive and the rest
     * are spares that spawn reuses in place, so no particle is allocated during play.
     */
    private Particle[] particles;
    /**
     * Temporary holding area, as long as the pool, for particles being removed while the live part
     * is compacted; its contents only matter within one update or recycle call.
     */
    private Particle[] scratchParticles;
    /**
     * Count of live particles at the front of the pool and the number of points drawn; emission
     * caps or recycles before adding, so spawning never runs past maxParticles.
     */
    private int liveCount;

    /** Time of last updateParticles() call. */
    private float lastTime;
    /**
     * World time from which the emission quota is measured; reset together with emittedCount
     * whenever activeChanged is set.
     */
    private float emitStartTime;
    /**
     * Particles counted as emitted since emitStartTime, including those forgiven by the surge
     * clip, so each frame's quota is the expected total minus this.
     */
    private int emittedCount = 0;

    /**
     * Direct native-order buffer holding six floats per particle: position x, y, z, then age
     * fraction, size and vMin at offsets 3, 4 and 5.
     */
    private FloatBuffer positionBuffer;
    /**
     * These three buffers duplicate positionBuffer and share its storage with independent
     * positions, so each attribute can start at its own offset inside the 24-byte stride.
     */
    private FloatBuffer ageFractionBuffer;
    private FloatBuffer vMinBuffer;
    private FloatBuffer sizeBuffer;

    /**
     * Depth-orders the live range on each update; created only if sortEnabled is true when
     * initBuffers runs.
     */
    private ParticleSorter sorter;

    /**
     * Reused on every update to pass three view-matrix elements to the particles without
     * allocating per frame.
     */
    private Vector3 scratchVectorA = new Vector3();
    private Vector3 scratchVectorB = new Vector3();
    /**
     * Gravity scaled by the frame's dT before being passed to each particle's advance.
     */
    private Vector3 scratchGravity = new Vector3();

    //=========================================================================
    // Configuration variables.
    //=========================================================================

    /** Time to fade in, expressed as a percentage of maximum size. */
    public float size;

    /** Initial velocity picked from [speedMin..speedMax] in random direction. */
    public float speedMin;
    /**
     * Zero means no separate maximum; initBuffers then copies speedMin into it.
     */
    public float speedMax;

    /** Gravitational acceleration. */
    public Vector3 gravity;

    /** Starting size of particles, expressed in world coordinates, range for randomization. */
    public float sizeMin;
    public float sizeMax;

    /** Particle duration in seconds, range for randomization. */
    public float durationMin;
    /**
     * Its average with durationMin sizes the pool when maxParticles is zero.
     */
    public float durationMax;

    /** Particle drag, expressed as a percentage per second. */
    public float drag;

    /** Alpha value fades to transparency at end of lifetime, expressed as percentage of lifetime. */
    public float alphaFade;

    /** Configured emission rate, starting at emitStartTime. */
    private float emitRate;

    /** Origin of particle fountain (used when particles are attached to point). */
    Vector3 origin;

    /** Backplane normal (for particle emitters that are attached to a plane). */
    private Vector3 emitNormal;

    /** If true, use alternate modelViewProj matrix instead of modelProj matrix. */
    protected boolean useModelView;

    /** True if this uses additive blending (for shiny objects). */
    private boolean additiveBlend = false;

    /** Identifies the frame in which this effect was last updated. */
    private int lastFrameId = 0;

    //=========================================================================
    // Static factories.
    //=========================================================================

    public static ParticleEffect createHeavySparks(int size) {
        // Burst-only effect: the argument becomes the pool capacity and emitRate stays zero, so
        // the continuous quota in emitParticles is never positive and particles appear only
        // through emitNow.
        ParticleEffect out = new ParticleEffect();
        out.name = "heavy sparks";
        out.setTextureKey(new ResourceSource("assets:textures/particles/stars_4x1.png"));
        out.maxParticles = size;

        out.colorRed = 1;
        out.colorGreen = 1;
        out.colorBlue = 1;
        out.additiveBlend = false;

        out.size = 1.0f;
        out.fadeIn = false;
        // speedMax is left at zero, so initBuffers collapses the speed range to 60.
        out.speedMin = 60;

        out.sizeMin = 25*156;
        out.sizeMax = 25*240;

        out.durationMin = 0.3f;
        out.durationMax = 0.8f;

        out.drag = 0.2f;
        out.useModelView = true;

        out.gravity = new Vector3(0, -160*60, 0);
        out.alphaFade = 0.6f;

        // initBuffers must come after the durations, speeds and capacity are set, because it reads
        // them to size the pool and fill in speedMax.
        out.initBuffers();
        return out;
    }

    public static ParticleEffect createFire(float density) {
        ParticleEffect out = new ParticleEffect();
        out.name = "fire";
        out.setTextureKey(new ResourceSource("assets:textures/particles/flames_red_1x4.jpg"));
        out.colorRed = 1;
        out.colorGreen = 1;
        out.colorBlue = 1;
        out.additiveBlend = true;

        out.size = 1.0f;
        // speedMax stays zero and becomes 120 in initBuffers. At density 1 the pool is (int)(0.3 *
        // 100 * 1.25) = 37.
        out.speedMin = 20*3*2;
        out.sizeMin = 10*30;
        out.sizeMax = 20*30;
        out.durationMin = 0.2f;
        out.durationMax = 0.4f;

        out.drag = 0.5f;
        out.useModelView = true;

        out.gravity = new Vector3(0, 20 * 5*30, 0);
        out.alphaFade = 0.5f;
        // Density scales only the emission rate and, through it, the derived pool size.
        out.emitRate = 100*density;

        out.startSound = SoundEffect.FLAME_ON;
        out.loopSound = SoundEffect.FLAME_LOOP;

        out.initBuffers();
        return out;
    }

    /**
     * Particles stay attached to the given origin instead of being integrated, so the drag and
     * gravity used by the moving branch of updateParticles are never read here; emitNormal keeps
     * launch directions in the upper hemisphere.
     */
    public static ParticleEffect createMapFire(float density, Vector3 origin) {
        ParticleEffect out = new ParticleEffect();
        out.name = "map fire";
        out.setTextureKey(new ResourceSource("assets:textures/particles/fire_distant_blended_smoke_hue_8x2.png"));
        out.colorRed = 1;
        out.colorGreen = 1;
        out.colorBlue = 1;
        out.additiveBlend = false;
        out.sortEnabled = true;

        // size is sent to the shader as the alphaInitial uniform in drawParticles, not as a
        // particle dimension.
        out.size = 0.8f;
        out.alphaFade = 0.3f;
        // With the depth test off, these particles draw over whatever is already in the depth
        // buffer.
        out.depthTest = false;

        // Here density scales speedMin and the size range but not emitRate.
        out.speedMin = density;
        out.durationMin =  3.0f;
        out.durationMax = 5.0f;
        out.emitRate = 10f;

        out.sizeMin = 0.2f*density;
        out.sizeMax = 0.4f*density;

        out.attachedToOrigin = true;
        out.origin = new Vector3(origin);
        out.useModelView = true;
        out.emitNormal = new Vector3(0, 1, 0);

        out.startSound = null;
        out.loopSound = null;

        out.initBuffers();
        return out;
    }

    public static ParticleEffect createMapFireCyan(float density, Vector3 origin) {
        // Recolors after createMapFire has already run initBuffers; the filter color is read only
        // while drawing, so the change takes effect.
        ParticleEffect out = createMapFire(density, origin);
        out.colorRed = 0.0f;
        out.colorGreen = 1.0f;
        out.colorBlue = 1.0f;
        return out;
    }

    public static ParticleEffect createMapSmoke(float density, Vector3 origin) {
        // Uses the same attached, upward-only scheme as map fire; lifetimes of 4 to 9 s at 8 per
        // second give a pool of (int)(6.5 * 8 * 1.25) = 65.
        ResourceSource smokeTexture = new ResourceSource("assets:textures/particles/black_smoke_4x2.png");
        ParticleEffect out = new ParticleEffect();
        out.name = "map smoke";
        out.setTextureKey(smokeTexture);
        out.size = 0.5f;
        out.colorRed = 1;
        out.colorGreen = 1;
        out.colorBlue = 1;
        out.additiveBlend = false;

        out.speedMin = 0.6f*density;

        out.sizeMin = 0.3f*density;
        out.sizeMax = 0.6f*density;
        out.durationMin = 4.0f;
        out.durationMax = 9.0f;

        out.attachedToOrigin = true;
        out.origin = new Vector3(origin);
        out.useModelView = true;
        out.alphaFade = 0.4f;
        out.emitRate = 8;
        out.depthTest = false;
        out.emitNormal = new Vector3(0, 1, 0);

        out.startSound = null;
        out.loopSound = null;
        out.initBuffers();
        return out;
    }

    /**
     * Emits 60 particles per second per unit of density; at density 1 the pool is (int)(0.3 * 60 *
     * 1.25) = 22.
     */
    public static ParticleEffect createFireTorch(float density) {
        ParticleEffect out = new ParticleEffect();
        out.name = "fireTorch";
        out.setTextureKey(new ResourceSource("assets:textures/particles/flames_red_1x4.jpg"));
        out.colorRed = 1;
        out.colorGreen = 1;
        out.colorBlue = 1;
        out.additiveBlend = true;

        out.size = 1.0f;
        out.speedMin = 20*3*2;
        out.speedMax = 30*3*2;
        out.sizeMin = 5*30;
        out.sizeMax = 10*30;
        out.durationMin = 0.2f;
        out.durationMax = 0.4f;

        out.drag = 0.5f;
        out.useModelView = true;

        out.gravity = new Vector3(0, 20*30*5, 0);
        out.alphaFade = 0.5f;
        out.emitRate = 10*6*density;

        out.initBuffers();
        return out;
    }

    /**
     * Emits 150 per second per unit of density; at density 1 the 0.475 s average gives (int)(0.475
     * * 150 * 1.25) = 89.
     */
    public static ParticleEffect createFireplace(float density) {
        ParticleEffect out = new ParticleEffect();
        out.name = "fireFireplace";
        out.setTextureKey(new ResourceSource("assets:textures/particles/flames_red_1x4.jpg"));
        out.colorRed = 1;
        out.colorGreen = 1;
        out.colorBlue = 1;
        out.additiveBlend = true;

        out.size = 1.0f;
        out.speedMin = 20*3*3.5f;
        out.speedMax = 30*3*5;
        out.sizeMin = 10*30;
        out.sizeMax = 30*30;
        out.durationMin = 0.35f;
        out.durationMax = 0.6f;

        out.drag = 0.4f;
        out.useModelView = true;

        out.gravity = new Vector3(0, 30 * 5*30, 0);
        out.alphaFade = 0.5f;
        out.emitRate = 25*6*density;

        out.initBuffers();
        return out;
    }

    /**
     * speedMax is twice speedMin, 240; at density 1 the pool is (int)(0.45 * 100 * 1.25) = 56.
     */
    public static ParticleEffect createFireCharacter(float density) {
        ParticleEffect out = new ParticleEffect();
        out.name = "fireCharacter";
        out.setTextureKey(new ResourceSource("assets:textures/particles/flames_red_1x4.jpg"));
        out.colorRed = 1;
        out.colorGreen = 1;
        out.colorBlue = 1;
        out.additiveBlend = true;

        out.size = 1.0f;
        out.speedMin = 20*3*2;
        out.speedMax = 2 * out.speedMin;
        out.sizeMin = 10*30;
        out.sizeMax = 30*30;
        out.durationMin = 0.3f;
        out.durationMax = 0.6f;

        out.drag = 0.5f;
        out.useModelView = true;

        out.gravity = new Vector3(0, 30 * 5*30, 0);
        out.alphaFade = 0.5f;
        out.emitRate = 100*density;

        out.initBuffers();
        return out;
    }

    /**
     * Speeds run from 150 to 450 and lifetimes are short; at density 1 the pool is (int)(0.2 * 400
     * * 1.25) = 100.
     */
    public static ParticleEffect createFireCharacterLong(float density) {
        ParticleEffect out = new ParticleEffect();
        out.name = "fireCharacter";
        out.setTextureKey(new ResourceSource("assets:textures/particles/flames_red_1x4.jpg"));
        out.colorRed = 1;
        out.colorGreen = 1;
        out.colorBlue = 1;
        out.additiveBlend = true;

        out.size = 1.0f;
        out.speedMin = 150;
        out.speedMax = 3 * out.speedMin;
        out.sizeMin = 10*30;
        out.sizeMax = 30*30;
        out.durationMin = 0.1f;
        out.durationMax = 0.3f;

        out.drag = 0.5f;
        out.useModelView = true;

        out.gravity = new Vector3(0, 30 * 5*30, 0);
        out.alphaFade = 0.5f;
        out.emitRate = 400f*density;
        out.loopSound = SoundEffect.FLAME_LOOP;

        out.initBuffers();
        return out;
    }

    /**
     * Green filter color on the red flame sheet; at density 1 the pool is (int)(0.2 * 500 * 1.25)
     * = 125.
     */
    public static ParticleEffect createFireCharacterFade(float density) {
        ParticleEffect out = new ParticleEffect();
        out.name = "fireCharacter";
        out.setTextureKey(new ResourceSource("assets:textures/particles/flames_red_1x4.jpg"));
        out.colorRed = 0;
        out.colorGreen = 1;
        out.colorBlue = 0;
        out.additiveBlend = true;

        out.size = 1.0f;
        out.speedMin = 150;
        out.speedMax = 3 * out.speedMin;
        out.sizeMin = 10*30;
        out.sizeMax = 30*30;
        out.durationMin = 0.1f;
        out.durationMax = 0.3f;

        out.drag = 0.5f;
        out.useModelView = true;

        out.gravity = new Vector3(0, 30 * 5*30, 0);
        out.alphaFade = 0.5f;
        out.emitRate = 500f*density;
        out.loopSound = SoundEffect.FLAME_LOOP;

        out.initBuffers();
        return out;
    }

    /**
     * fadeIn false selects PARTICLE_NO_FADE_IN, and gravity is zero; at density 1 the pool is only
     * (int)(0.55 * 10 * 1.25) = 6.
     */
    public static ParticleEffect createElementalSparks(float density) {
        ParticleEffect out = new ParticleEffect();
        out.name = "elemental sparks";
        out.setTextureKey(new ResourceSource("assets:textures/particles/stars_4x1.png"));
        out.colorRed = 1;
        out.colorGreen = 1;
        out.colorBlue = 1;
        out.additiveBlend = false;

        out.size = 1.0f;
        out.fadeIn = false;
        out.speedMin = 15;
        out.speedMax = 30;

        out.sizeMin = 1200;
        out.sizeMax = 1800;
        out.durationMin = 0.3f;
        out.durationMax = 0.8f;

        out.drag = 0.2f;
        out.useModelView = true;

        out.gravity = new Vector3(0, -0.0f, 0);
        out.alphaFade = 0.6f;
        out.emitRate = 10*density;

        out.initBuffers();
        return out;
    }

    /**
     * Shared fog setup that calls initBuffers itself, so the pool size, (int)(0.8 * 70 * 1.25) =
     * 70 at density 1, is fixed before any variant changes fields.
     */
    private static ParticleEffect createFogBase(float density, ResourceSource fogTexture) {
        ParticleEffect out = new ParticleEffect();
        out.setTextureKey(fogTexture);
        out.colorRed = 1;
        out.colorGreen = 1;
        out.colorBlue = 1;
        out.additiveBlend = false;

        out.size = 0.5f;
        out.speedMin = 2*60;
        out.sizeMin = 1*60;
        out.sizeMax = 2*60;
        out.durationMin = 0.8f;
        out.durationMax = 0.8f;

        out.drag = 0.8f;
        out.useModelView = true;

        out.gravity = new Vector3(0, 300, 0);
        out.alphaFade = 0.4f;
        out.emitRate = 70*density;

        out.startSound = SoundEffect.SPIRIT_ON;
        out.loopSound = SoundEffect.SPIRIT_LOOP;

        out.initBuffers();
        return out;
    }

    /**
     * Lowers the alphaInitial uniform to 0.15 and alphaFade to 0; both are read only in
     * drawParticles, so setting them after initBuffers takes effect.
     */
    public static ParticleEffect createPurpleFog(float density) {
        ParticleEffect out = createFogBase(density,
                new ResourceSource("assets:textures/particles/purple_fog_1x4.png"));
        out.size = 0.15f;
        out.alphaFade = 0.0f;
        out.name = "purple fog";
        return out;
    }

    /**
     * Gravity and drag are read on every update, so overriding them after initBuffers takes
     * effect; zero drag makes the drag factor exactly 1.
     */
    public static ParticleEffect createBlackSmokeCharacter(float density) {
        ParticleEffect out = createFogBase(density,
                new ResourceSource("assets:textures/particles/black_smoke_1x4.png"));
        out.name = "black smoke character";
        out.speedMin *= 3;
        out.gravity = new Vector3(0, 1500, 0);
        out.drag = 0f;
        out.startSound = null;
        out.loopSound = null;
        return out;
    }

    /**
     * Downward gravity of 1500 with no drag, and the base's sounds cleared.
     */
    public static ParticleEffect createColdFogCharacter(float density) {
        ParticleEffect out = createFogBase(density,
                new ResourceSource("assets:textures/particles/cold_fog_1x4.png"));
        out.name = "cold fog character";
        out.gravity = new Vector3(0, -1500, 0);
        out.drag = 0f;
        out.startSound = null;
        out.loopSound = null;
        return out;
    }

    /**
     * Speeds run from 180 to 270; at density 1 the pool is (int)(0.25 * 400 * 1.25) = 125.
     */
    public static ParticleEffect createColdFogElemental(float density) {
        ParticleEffect out = new ParticleEffect();
        out.name = "cold fog elemental";
        out.setTextureKey(new ResourceSource("assets:textures/particles/cold_fog_1x4.png"));
        out.colorRed = 1;
        out.colorGreen = 1;
        out.colorBlue = 1;
        out.additiveBlend = false;

        out.size = 0.5f;
        out.speedMin = 3*60;
        out.speedMax = 1.5f * out.speedMin;
        out.sizeMin = 1*60;
        out.sizeMax = 2*60;
        out.durationMin = 0.1f;
        out.durationMax = 0.4f;

        out.drag = 0f;
        out.useModelView = true;

        out.gravity = new Vector3(0, -50 * 60, 0);
        out.alphaFade = 0.0f;
        out.emitRate = 400*density;

        out.startSound = null;
        out.loopSound = SoundEffect.FROST_LOOP;

        out.initBuffers();
        return out;
    }

    /**
     * Density is scaled by 0.7 before the base runs, so at density 1 emitRate and the derived pool
     * both come out at about 49, and size ends at 0.35.
     */
    public static ParticleEffect createColdFog(float density) {
        ParticleEffect out = createFogBase(density * 0.7f,
                new ResourceSource("assets:textures/particles/cold_fog_1x4.png"));
        out.name = "cold fog";
        out.gravity = new Vector3(0, -1500, 0);
        out.drag = 0f;
        out.startSound = null;
        out.loopSound = SoundEffect.FROST_LOOP;
        out.size *= 0.7f;
        return out;
    }

    /**
     * At density 1 the 0.9 s average duration gives a pool of (int)(0.9 * 30 * 1.25) = 33.
     */
    public static ParticleEffect createBubbles(float density) {
        ParticleEffect out = new ParticleEffect();
        out.name = "bubbles";
        out.setTextureKey(new ResourceSource("assets:textures/particles/bubbles_1x4.png"));
        out.colorRed = 1;
        out.colorGreen = 1;
        out.colorBlue = 1;
        out.additiveBlend = false;
        out.fadeIn = false;

        out.size = 0.8f;
        out.speedMin = 1*60;
        out.sizeMin = 2.5f*60;
        out.sizeMax = 5*60;
        out.durationMin = 0.3f;
        out.durationMax = 1.5f;

        out.drag = 0.8f;
        out.useModelView = true;

        out.gravity = new Vector3(0, -600, 0);
        out.alphaFade = 1.0f;
        out.emitRate = 30* density;

        out.loopSound = SoundEffect.BUBBLES_LOOP;

        out.initBuffers();
        return out;
    }

    public static ParticleEffect createLeaves(float density) {
        ParticleEffect out = new ParticleEffect();
        out.name = "leaves";
        // The 16x1 sheet gives cellWidthFraction 0.0625, and with fadeIn on it selects the blended
        // shader.
        out.setTextureKey(new ResourceSource("assets:textures/particles/leafy_16x1.png"));
        out.colorRed = 1;
        out.colorGreen = 1;
        out.colorBlue = 1;
        out.additiveBlend = false;

        out.size = 0.8f;
        out.speedMin = 1.0f*60;
        out.sizeMin = 2.5f*60;
        out.sizeMax = 5*60;
        out.durationMin = 1f;
        out.durationMax = 2f;

        out.drag = 0.8f;
        out.useModelView = true;

        out.gravity = new Vector3(0, -600, 0);
        out.alphaFade = 0.8f;
        out.emitRate = 20* density;

        out.startSound = SoundEffect.WIND_ON;
        out.loopSound = SoundEffect.WIND_LOOP;

        out.initBuffers();
        return out;
    }

    /**
     * Base for tinted fires; the caller sets the color and calls initBuffers().
     */
    private static ParticleEffect createGenericFire(float density) {
        // Uses the white flame sheet so that each variant's filter color sets the tint.
        ParticleEffect out = new ParticleEffect();
        out.name = "generic fire";
        out.setTextureKey(new ResourceSource("assets:textures/particles/flames_white_1x4.jpg"));
        out.colorRed = 0;
        out.colorGreen = 1;
        out.colorBlue = 0;
        out.additiveBlend = true;

        out.size = 1.0f;
        out.speedMin = 20*3*2;
        out.sizeMin = 10*30;
        out.sizeMax = 20*30;
        out.durationMin = 0.2f;
        out.durationMax = 0.4f;

        out.drag = 0.5f;
        out.useModelView = true;

        out.gravity = new Vector3(0, 20 * 5*30, 0);
        out.alphaFade = 0.5f;
        out.emitRate = 100*density;

        out.startSound = SoundEffect.FLAME_ON;
        out.loopSound = SoundEffect.FLAME_LOOP;

        return out;
    }

    public static ParticleEffect createGreenFire(float density) {
        ParticleEffect out = createGenericFire(density);
        out.name = "green fire";
        out.colorRed = 0;
        out.colorGreen = 0.5f;
        // 0x00/255 is zero, so green fire's filter is (0, 0.5, 0).
        out.colorBlue = 0x00/255.f;
        // initBuffers runs only after the tint is set, completing the setup createGenericFire
        // leaves open.
        out.initBuffers();
        return out;
    }

    public static ParticleEffect createRedFire(float density) {
        ParticleEffect out = createGenericFire(density);
        out.name = "red fire";
        out.colorRed = 0x4b/255.f;
        out.colorGreen = 0x0a/255.f;
        out.colorBlue = 0x0a/255.f;
        out.initBuffers();
        return out;
    }

    public static ParticleEffect createBlueFire(float density) {
        ParticleEffect out = createGenericFire(density);
        out.name = "blue fire";
        out.colorRed = 0;
        out.colorGreen = 0.2f;
        out.colorBlue = 1.0f;
        out.initBuffers();
        return out;
    }

    public static ParticleEffect createWater(float density) {
        // Strong downward gravity of 4500 and the default non-additive blending; at density 1 the
        // pool is (int)(0.25 * 100 * 1.25) = 31.
        ParticleEffect out = new ParticleEffect();
        out.name = "water";
        out.setTextureKey(new ResourceSource("assets:textures/particles/water_1x4.png"));
        out.colorRed = 1;
        out.colorGreen = 1;
        out.colorBlue = 1;

        out.size = 0.7f;
        out.speedMin = 20*3*2;
        out.sizeMin = 5*30;
        out.sizeMax = 15*30;
        out.durationMin = 0.2f;
        out.durationMax = 0.3f;

        out.drag = 0.0f;
        out.useModelView = true;

        out.gravity = new Vector3(0, -50 * 90, 0);
        out.alphaFade = 0.0f;
        out.emitRate = 100*density;

        out.startSound = SoundEffect.WATER_ON;
        out.loopSound = SoundEffect.WATER_LOOP;

        out.initBuffers();
        return out;
    }

    //=========================================================================
    // Private.
    //=========================================================================

    private static void initUnitVectors() {
        // Fills the shared static table once; later constructors find it non-null and skip. The
        // 500 must match the bound of random.nextInt(500) in initParticle, or lookups would either
        // miss part of the table or run past its end.
        final int kVectorCount = 500;
        if (unitVectors == null) {
            long tStart = SystemClock.uptimeMillis();
            long rSeed = 109347950;
            // A separate generator with a constant seed, so filling the table draws no values from
            // the effect's own random.
            Random prng = Checksum.seededRandom((int)rSeed);
            Vector3 v = new Vector3();
            // Packed x, y, z triples: vector k occupies indices 3k to 3k+2, 1500 floats in all.
            float[] vectors = new float[3*kVectorCount];
            for (int ii = 0, oo = 0; ii < kVectorCount; ii++, oo += 3) {
                v.randomizeDirection(prng);
                vectors[oo + 0] = v.x;
                vectors[oo + 1] = v.y;
                vectors[oo + 2] = v.z;
            }
            unitVectors = vectors;
            long tEnd = SystemClock.uptimeMillis();
            log.d("Generated " + kVectorCount + " random unit vectors in " +
                    (tEnd - tStart) + " ms");
        }
    }

    private ParticleEffect() {
        // Private: instances come only from the factories, which set the fields and then call
        // initBuffers.
        initUnitVectors();
    }

    public void setEmitRate(float emitRate) {
        // Setting activeChanged makes the next emission restart its count at the new rate.
        // Otherwise the whole time since emitStartTime would be recounted at the new rate: 5 s at
        // a new rate of 100 would owe 500 particles, clipped to 20 per frame.
        if (this.emitRate != emitRate) {
            this.emitRate = emitRate;
            activeChanged = true;
        }
    }

    public float getEmitRate() {
        return emitRate;
    }

    /**
     * Reloads images with the specified texture reference.
     */
    public void reloadTexture(ResourceSource textureRef) throws IOException {
        // Disabling first makes draw skip this effect while the texture and pool are replaced; the
        // previous active flag is restored even if loading fails.
        enabled = false;
        boolean wasActive = isActive();
        setActive(false);
        Exception ex = null;
        try {
            setTextureKey(textureRef);
            // Rebuilds the grid and the pool and resets liveCount to zero; maxParticles keeps its
            // earlier value because it is no longer zero.
            initBuffers();
        } catch (Exception e) {
            ex = e;
        }
        setActive(wasActive);
        enabled = true;
        if (ex != null) {
            // Any failure, checked or not, reaches the caller as an IOException, but only after
            // state has been restored.
            throw new IOException(ex);
        }
    }

    private void setTextureKey(ResourceSource textureRef) {
        this.textureRef = textureRef;
        this.texture = TextureBinding.fromFile(this.textureRef);
    }

    protected void initParticle(Particle p, float speed) {
        // Picks one of the 500 precomputed directions. The pick is multiplied by 3 to land on the
        // start of a triple, so pick 7 reads indices 21 to 23.
        int vectorIndex = 3 * random.nextInt(500);
        float vx = unitVectors[vectorIndex + 0];
        float vy = unitVectors[vectorIndex + 1];
        float vz = unitVectors[vectorIndex + 2];
        p.velocityX = vx * speed;
        p.velocityY = vy * speed;
        p.velocityZ = vz * speed;
        // Without emitNormal every direction is allowed. With it, a velocity pointing below the
        // plane is reversed: normal (0,1,0) with velocity (30,-40,0) gives a dot of -40, and the
        // velocity becomes (-30,40,0).
        if (emitNormal != null) {
            // Clamp velocity to positive emitNormal hemisphere
            float dot = p.velocityX*emitNormal.x + p.velocityY*emitNormal.y +
                    p.velocityZ*emitNormal.z;
            if (dot < 0) {
                p.velocityX *= -1;
                p.velocityY *= -1;
                p.velocityZ *= -1;
            }
        }
    }

    /**
     * Returns the average particle duration; must call initBuffers() if it changes.
     */
    protected float getAverageDuration() {
        // For example, durations 0.2 and 0.4 average to 0.3.
        return (durationMin + durationMax) * 0.5f;
    }

    /**
     * Initializes buffers for rendering.
     */
    private void initBuffers() {
        // The base name must end in _<columns>x<rows>. The greedy .* makes the last such pair win,
        // so fire_distant_blended_smoke_hue_8x2 yields 8 columns and 2 rows.
        String pathname = textureRef.baseName;
        Pattern pattern =
                Pattern.compile(".*_(\\d+)x(\\d+)");
        Matcher matcher = pattern.matcher(pathname);
        if (!matcher.matches()) {
            log.error("Effect texture " + textureRef +
                    " does not have correct filename format");
        }
        this.textureColumns = Integer.parseInt(matcher.group(1));
        this.textureRows = Integer.parseInt(matcher.group(2));
        this.cellWidthFraction = 1.0f / textureColumns;
        this.cellHeightFraction = 1.0f / textureRows;

        // The capacity is derived only when no factory set it, which also keeps a reload from
        // resizing the pool.
        if (this.maxParticles == 0) {
            this.maxParticles = (int) (getAverageDuration() * emitRate * 1.25f);
        }

        if (speedMax == 0) {
            speedMax = speedMin;
        }

        liveCount = 0;
        // Reallocating the pool discards every live particle, which is why liveCount is zeroed
        // just before.
        particles = Particle.createArray(maxParticles);
        scratchParticles = new Particle[maxParticles];

        int sizeFloat = Float.SIZE / Byte.SIZE;
        // Reserves six 4-byte floats per possible particle, 24 bytes each, in native byte order so
        // OpenGL reads the floats correctly from this client memory.
        ByteBuffer bb = ByteBuffer.allocateDirect(maxParticles * 6 * sizeFloat);
        bb.order(ByteOrder.nativeOrder());
        positionBuffer = bb.asFloatBuffer();
        // Aging factor and V texture coordinate offset packed with position.
        ageFractionBuffer = positionBuffer.duplicate();
        vMinBuffer = positionBuffer.duplicate();
        sizeBuffer = positionBuffer.duplicate();
        // The sorter is created only if sortEnabled is already true at this point; every factory
        // leaves it at its true default.
        if (this.sortEnabled) {
            this.sorter = new ParticleSorter();
        }
    }

    //=========================================================================
    // Particle emission.
    //=========================================================================

    /**
     * Emits new particles for the current frame.
     */
    private void emitParticles(GameClock clock) {
        // Lets at least one particle be emitted per frame even at very low rates.
        final float minParticlesPerFrame = 1.0f;

        if (isNewFrame(clock)) {
            // Clock was reset; restart emission.
            activeChanged = true;
        }
        // An inactive effect still ages its existing particles in updateParticles but emits no new
        // ones.
        if (!active) {
            return;
        }

        float tNow = clock.getWorldTime();
        updateEmitStart(tNow);
        // Particles the rate owes since emission restarted; 0.5 s at 100 per second is 50.
        // Subtracting emittedCount leaves this frame's quota.
        int sinceStart = (int) ((tNow - emitStartTime) * emitRate);
        int maxEmit = sinceStart - emittedCount;
        // The per-frame cap is the rate's output over 0.2 s, at least one: 20 at 100 per second,
        // and (int)1.6 raised to 1 for map smoke's 8 per second.
        int minEmit = (int) (MAX_EMIT_PERIOD * emitRate);
        if (minEmit < minParticlesPerFrame) {
            minEmit = (int) minParticlesPerFrame;
        }
        // With 50 owed and a cap of 20, emittedCount becomes 30, so the 30 beyond the cap are
        // forgiven rather than carried into later frames.
        if (maxEmit > minEmit) {
            // Implicit clip of excess emission to minimize surges.
            emittedCount = sinceStart - minEmit;
            maxEmit = minEmit;
        }
        // Continuous emission never evicts live particles; when the pool is full the surplus is
        // simply not emitted.
        if (liveCount + maxEmit > maxParticles) {
            maxEmit = maxParticles - liveCount;
        }
        if (maxEmit <= 0) {
            return;
        }
        // maxEmit is already capped to the free slots here, so the recycle branch inside
        // prepareEmit does not fire on this path.
        prepareEmit(clock, maxEmit);

        // Spreads birth times evenly from the previous update toward now: 4 particles over 0.1 s
        // are born at lastTime plus 0, 0.025, 0.05 and 0.075.
        float period = (tNow - lastTime) / maxEmit;
        for (int ii = 0; ii < maxEmit; ii++) {
            // spawn reuses the spare Particle object at index liveCount instead of allocating a
            // new one.
            particles[liveCount].spawn(this, lastTime + ii * period, clock);
            liveCount++;
        }
        emittedCount += maxEmit;
    }

    private void updateEmitStart(float tNow) {
        if (activeChanged) {
            // Restart emission counting.
            this.emitStartTime = tNow;
            this.emittedCount = 0;
            this.activeChanged = false;
        }
    }

    /**
     * Emits the given number of particles immediately.
     */
    public void emitNow(GameClock clock, int maxEmit) {
        // The count is limited to maxParticles, and the oldest particles are recycled to make
        // room, also while the effect is inactive.
        if (maxEmit > maxParticles) {
            maxEmit = maxParticles;
        }
        // prepareEmit returns early for an inactive effect, so the room check is repeated below.
        // With 30 live in a pool of 37 and 10 requested, the first 3 are dropped.
        prepareEmit(clock, maxEmit);
        if (liveCount + maxEmit > maxParticles) {
            recycleParticles((liveCount + maxEmit) - maxParticles);
        }
        // All particles in the burst share one birth time, unlike the staggered times of
        // continuous emission.
        float tEmit = clock.getWorldTime();
        for (int ii = 0; ii < maxEmit; ii++) {
            particles[liveCount].spawn(this, tEmit, clock);
            liveCount++;
        }
        // Counting the burst in emittedCount lowers the continuous quota that follows, unless
        // counting restarts in between.
        emittedCount += maxEmit;
    }

    private void prepareEmit(GameClock clock, int emitCount) {
        // Uses the same stale-clock check as emitParticles, so a clock whose state has changed
        // restarts the emission count.
        if (isNewFrame(clock)) {
            activeChanged = true;
        }
        if (!active) {
            return;
        }

        float tNow = clock.getWorldTime();
        updateEmitStart(tNow);
        if (liveCount + emitCount > maxParticles) {
            // Recycle the first particles to make room.
            int deleteCount = (liveCount + emitCount) - maxParticles;
            recycleParticles(deleteCount);
        }
    }

    /**
     * Drops the first N particles to make room for new ones.
     */
    private void recycleParticles(int deleteCount) {
        // Move the dropped particles to the end for reuse.
        for (int ii = 0; ii < deleteCount; ii++) {
            // Example: with live particles [a b c d e] and deleteCount 2, the first loop saves a
            // and b, the second shifts the rest to [c d e], liveCount becomes 3, and the last loop
            // puts a and b at indices 3 and 4 as spares. Callers pass liveCount + emit -
            // maxParticles with emit at most maxParticles, so deleteCount never exceeds liveCount.
            scratchParticles[ii] = particles[ii];
        }
        for (int ii = deleteCount; ii < liveCount; ii++) {
            particles[ii - deleteCount] = particles[ii];
        }
        liveCount -= deleteCount;
        for (int ii = 0; ii < deleteCount; ii++) {
            particles[liveCount + ii] = scratchParticles[ii];
        }
    }

    //=========================================================================
    // Update particle positions.  Discard expired particles.
    //=========================================================================

    /**
     * Discards existing particles.
     */
    protected void resetState() {
        // The particle objects stay in the pool as spares. Zeroing lastTime makes the next dT
        // equal to the clock's full world time.
        liveCount = 0;
        lastTime = 0;
    }

    private boolean isNewFrame(GameClock clock) {
        // lastFrameId is recorded only by updateParticles, so the emission checks earlier in the
        // same draw compare against the previous update's id.
        return clock.isStale(lastFrameId);
    }

    private void updateFrameId(GameClock clock) {
        lastFrameId = clock.getStateId();
    }

    /**
     * Updates the velocity and position of all particles.
     */
    protected void updateParticles(GameClock clock) {
        // A stale clock drops all live particles before any are aged.
        if (isNewFrame(clock)) {
            resetState();
        }
        float tNow = clock.getWorldTime();
        float dT = tNow - lastTime;
        // A backwards clock step counts as no elapsed time, so drag and gravity never run in
        // reverse; lastTime still moves to the new time.
        if (dT < 0) {
            log.warn("-ve dT " + dT + ", tNow " + tNow + ", tLast " + lastTime);
            dT = 0;
        }
        lastTime = tNow;
        updateFrameId(clock);

        // lastTime and the frame id are updated even when nothing is alive, so the next emission
        // spreads births from this moment.
        if (liveCount == 0) {
            return;
        }

        // Rewind position and other buffers.
        positionBuffer.position(0);

        // Update velocity and position of all active particles.
        float[] view = clock.getViewMatrix().values;
        // Elements 2, 6 and 10 of the view matrix, passed to every particle's update as one
        // vector.
        scratchVectorA.set(view[2], view[6], view[10]);

        int deleteCount = 0;
        if (attachedToOrigin) {
            // Particles follow the origin; their positions are not integrated.
            for (int ii = 0; ii < liveCount; ii++) {
                Particle p = particles[ii];
                // The age field holds the birth time, so sinceBirth is the elapsed life. A
                // particle is dropped only once it passes its lifetime, so at exactly its lifetime
                // it still updates with normTime 1.
                float birthTime = p.age;
                float lifetime = p.lifetime;
                float sinceBirth = tNow - birthTime;
                if (sinceBirth > lifetime) {
                    scratchParticles[deleteCount] = p;
                    deleteCount++;
                } else {
                    // Stable in-place compaction: each survivor moves back by the number removed
                    // so far, so removing index 1 of [a b c] moves c to index 1.
                    particles[ii - deleteCount] = p;
                    float normTime = sinceBirth / lifetime;
                    p.updateAttached(normTime, dT, scratchVectorA, origin);
                }
            }
        } else {
            // Drag is independent of timeslice length but not particle speed.
            float dragFactor = (float) Math.pow(1 - drag, dT);

            // Observe dT in gravity since we multiplied into the update vector.
            scratchGravity.x = gravity.x * dT;
            // Fire's gravity y of 3000 at dT 1/60 becomes 50 for this frame.
            scratchGravity.y = gravity.y * dT;
            scratchGravity.z = gravity.z * dT;

            // With drag 0.5 at dT 1/60, the factor is 0.5^(1/60) ≈ 0.9885 per frame, and sixty
            // such frames multiply to 0.5, the same as a single 1 s step.
            for (int ii = 0; ii < liveCount; ii++) {
                Particle p = particles[ii];
                float birthTime = p.age;
                float lifetime = p.lifetime;
                float sinceBirth = tNow - birthTime;
                if (sinceBirth > lifetime) {
                    scratchParticles[deleteCount++] = p;
                } else {
                    particles[ii - deleteCount] = p;
                    float normTime = sinceBirth / lifetime;
                    p.advance(normTime, dT, scratchGravity, dragFactor, scratchVectorA);
                }
            }
        }
        // Copy removed particles to end so that they will be reused.
        liveCount -= deleteCount;
        for (int ii = 0; ii < deleteCount; ii++) {
            particles[liveCount + ii] = scratchParticles[ii];
        }

        // Sort so that transparency blends correctly
        if (this.sortEnabled) {
            // Only the live range is sorted, and sorting happens before serialization, so buffer
            // order is draw order.
            this.sorter.sort(particles, 0, liveCount);

        }

        // Serialize vertex, etc. attributes.
        for (int ii = 0; ii < liveCount; ii++) {
            // Each state must hold exactly six floats so that particle k starts at float 6k,
            // matching the 24-byte stride in drawParticles. The buffer is left positioned just
            // past the last live record.
            positionBuffer.put(particles[ii].state);
        }
    }

    //=========================================================================
    // Attractor methods; not used.
    //=========================================================================

    public Vector3 getAttractorPosition() {
        // Reports no attractor: null position, velocity and axis, and zero strength.
        return null;
    }

    public Vector3 getAttractorVelocity() {
        return null;
    }

    public Vector3 getAttractorAxis() {
        return null;
    }
    public float getAttractorStrength() {
        return 0;
    }

    //=========================================================================
    // EffectBase.
    //=========================================================================

    @Override
    protected void finalize() throws Throwable {
        // Calls stopSounds after the superclass's own finalize.
        super.finalize();
        stopSounds();
    }

    private ShaderProgram getShader() {
        ShaderProgram shader;
        // fadeIn with a multi-column sheet uses the blended program, fadeIn with one column uses
        // the plain one, and no fadeIn uses the no-fade-in program whatever the column count; the
        // 4x1 star sparks take PARTICLE_NO_FADE_IN.
        if (fadeIn) {
            final Procedure procedure =
                    (textureColumns > 1) ?
                            Procedure.PARTICLE_BLENDED :
                            Procedure.PARTICLE;
            shader = procedure.getProgram();
        } else {
            final Procedure procedure = Procedure.PARTICLE_NO_FADE_IN;
            shader = procedure.getProgram();
        }
        return shader;
    }

    @Override
    public void draw(GameClock clock) {
        // enabled is cleared during reloadTexture, so nothing is emitted, updated or drawn while
        // the pool is rebuilt. Emitting before updating lets new particles be aged and serialized
        // in the same frame.
        if (enabled) {
            emitParticles(clock);
            updateParticles(clock);
            if (liveCount != 0) {
                drawParticles(clock);
            }
        }
    }

    private void drawParticles(GameClock clock) {
        // Rewind various buffers.
        positionBuffer.position(0);
        // Android's buffer-taking glVertexAttribPointer starts at each buffer's current position,
        // so these offsets pick out the field within each 6-float record.
        ageFractionBuffer.position(3);
        sizeBuffer.position(4);
        vMinBuffer.position(5);

        GLES20.glDepthFunc(depthTest ?
                GLES20.GL_LESS :
                GLES20.GL_ALWAYS);
        // Particles test against depth but never write it, so overlapping sprites do not clip one
        // another; depth writes are switched back on at the end.
        GLES20.glDepthMask(false);
        ShaderProgram shader = getShader();
        GLES20.glUseProgram(shader.getProgramId());

        // useModelView chooses the clock's model-view-projection, otherwise its projection-view;
        // every factory sets useModelView to true.
        SwMatrix mAll = useModelView ?
                clock.getModelViewProjection() :
                clock.getProjectionView();

        GLES20.glUniformMatrix4fv(
                shader.mvpMatrixUniform.getLocation(),
                1, false, mAll.values, 0);
        RenderNode.checkGlError("binding uMVPMatrix");
        texture.setLocation(GLES20.GL_TEXTURE0, shader.textureUniform);    // GL_TEXTURE0 + 0
        GLES20.glUniform3f(shader.textureFilterColorUniform.getLocation(), colorRed, colorGreen, colorBlue);
        RenderNode.checkGlError("binding uTextureFilterColor");

        // Position is chunked with age fraction, size, and vMin.
        final int kBytesPerFloat = Float.SIZE / Byte.SIZE;
        // The stride of one record is 6 floats * 4 bytes = 24.
        final int kElemDataSize = 6 * kBytesPerFloat;

        GLES20.glVertexAttribPointer(shader.positionAttrib.getLocation(), 3, GLES20.GL_FLOAT, false,
                kElemDataSize, positionBuffer);
        GLES20.glEnableVertexAttribArray(shader.positionAttrib.getLocation());
        RenderNode.checkGlError("binding aPosition");

        GLES20.glVertexAttribPointer(shader.ageFractionAttrib.getLocation(), 1, GLES20.GL_FLOAT, false,
                kElemDataSize, ageFractionBuffer);
        GLES20.glEnableVertexAttribArray(shader.ageFractionAttrib.getLocation());
        RenderNode.checkGlError("binding aAgeFraction");

        GLES20.glVertexAttribPointer(shader.vMinAttrib.getLocation(), 1, GLES20.GL_FLOAT, false,
                kElemDataSize, vMinBuffer);
        GLES20.glEnableVertexAttribArray(shader.vMinAttrib.getLocation());
        RenderNode.checkGlError("binding aVMin");

        GLES20.glVertexAttribPointer(shader.sizeAttrib.getLocation(), 1, GLES20.GL_FLOAT, false,
                kElemDataSize, sizeBuffer);
        GLES20.glEnableVertexAttribArray(shader.sizeAttrib.getLocation());
        RenderNode.checkGlError("binding aSize");

        // Size of a single tile of the texture, in texture coordinates.
        GLES20.glUniform2f(shader.tileDuDvUniform.getLocation(),
                cellWidthFraction, cellHeightFraction);

        // Overall dimension of the texture grid (columns, rows).
        GLES20.glUniform2f(shader.nTileUvUniform.getLocation(),
                textureColumns, textureRows);
        // The size field goes to the alphaInitial uniform and alphaFade to the fade-start
        // fraction, both sent anew every frame.
        GLES20.glUniform1f(shader.alphaInitialUniform.getLocation(), size);
        GLES20.glUniform1f(shader.fadeStartFractionUniform.getLocation(), alphaFade);
        RenderNode.checkGlError("binding particle-only uniform attributes");

        GLES20.glEnable(GLES20.GL_BLEND);
        // Additive blending adds the particle color onto what lies behind. Otherwise GL_ONE with
        // GL_ONE_MINUS_SRC_ALPHA composites colors that are already multiplied by alpha.
        if (additiveBlend) {
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
        } else {
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }

        // Draws liveCount points starting from the first record.
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, liveCount);
        RenderNode.checkGlError("glDrawArrays");

        // Restore OpenGL state.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDepthMask(true);
    }


    @Override
    public void unbind() {
        // Releases the texture held by this effect's binding.
        texture.release();
        getShader().getProgramId();
    }

    @Override
    public void addItems(AbstractSet<Shape> items) {
        // not supported
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public EffectSpawner createSpawner() {
        // Snapshots the interleaved buffer: liveCount * 6 floats copied from its start, so 10 live
        // particles give 60 floats. Returns null when nothing is alive.
        FloatArraySnapshot out;
        if (liveCount == 0) {
            out = null;
        } else {
            out = new FloatArraySnapshot(this);
            out.values = new float[liveCount * 6];
            // The rewind is needed because updateParticles leaves the position past the last
            // record.
            positionBuffer.position(0);
            this.positionBuffer.get(out.values);
        }
        return out;
    }

    @Override
    public void restoreState(GameClock clock, SizedNode stateData) {
        // A null snapshot, as createSpawner returns for an empty effect, leaves state untouched.
        if (stateData == null) {
            return;
        }
        FloatArraySnapshot state = (FloatArraySnapshot)stateData;
        // There are six floats per particle, so 60 floats restore 10. A snapshot longer than
        // maxParticles * 6 floats does not fit the buffer, and put throws BufferOverflowException.
        liveCount = state.values.length / 6;
        positionBuffer.position(0);
        positionBuffer.put(state.values);

        // Draws the restored records at once, without emitting or aging any particles.
        drawParticles(clock);
    }
}
