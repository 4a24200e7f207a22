package unnamed;

import android.opengl.GLES20;

// Spinning spirit guide ring animation on the map
public class SpiritRing
    extends Quad {

    private static final Logger log = new Logger(SpiritRing.class);

    private static final ResourceSource RING_TEXTURE =
        new ResourceSource("assets:maps/3d/spirit_guide_ring.jpg");

    // public interface

    public SpiritRing(float ringSize, Vector3 ringPosition, boolean drawUnder) {
        super(1.5f * ringSize);

        position = new Vector3(ringPosition);
        buildQuad(position.x, position.y, position.z);
        renderer = TextureBinding.fromFile(RING_TEXTURE);
        // A random phase per ring keeps rings on different castles out of step, and also picks the
        // rotation direction below.
        phaseOffset = (float)Math.random();
        clockwise = drawUnder;
    }

    // initiates flash animation sequence to start on next animation frame
    public void triggerFlash() {
        flashPending = true;
    }

// DrawablePrimitive implementation

    @Override
    public void draw(GameClock clock) {
        // Revolutions per unit of world time: one turn every 10 units forward and every 6 units
        // reversed.
        final float NUM_REVOLUTIONS = 0.1f;
        final float NUM_REVOLUTIONS_REVERSE = 0.16666667f;
        final float time = clock.getWorldTime();
        float flashAlpha = computeFlash(clock);  // [0 ... 1] updated once when flash triggered

        // seed stochastic variance with the phase offset
        // so that the rings aren't all perfectly in sync
        float cycles = NUM_REVOLUTIONS * time + phaseOffset;
        // Only the fractional part of cycles is kept, so the angle stays in [0, 360) as time
        // grows.
        float angle = (cycles - (float)Math.floor(cycles)) * 360.0f;
        float cyclesReverse = time * NUM_REVOLUTIONS_REVERSE + phaseOffset;
        float angleReverse = (cyclesReverse - (float)Math.floor(cyclesReverse)) * 360.0f;

        // fade the two rings against each other
        final float ZORDER_PERIOD = NUM_REVOLUTIONS_REVERSE;
        float zCycles = time * ZORDER_PERIOD + phaseOffset;
        // zFade runs 0.5 down to 0 and back each cycle. The first ring's alpha moves between 0.5
        // and 1.0 opposite the second's, and their sum is always 1.5.
        float zFade = Math.abs(zCycles - (float)Math.floor(zCycles) - 0.5f);

        // two counter-spinning rings
        drawRing(clock,
                 angle,
                 0.5f + zFade,
                 false,
                 flashAlpha);
        drawRing(clock,
                 angleReverse,
                 1.0f - zFade,
                 true,
                 flashAlpha);
    }

    private void drawRing(GameClock clock, float angle, float alpha,
                          boolean mirrorX, float flashAlpha) {
        // Under additive blending the colour acts as the ring's opacity.
        colorB = alpha;
        colorG = alpha;
        colorR = alpha;

        // update transform matrix based on angle of rotation
        ringTransform.setIdentity();
        ringTransform.translate2(position);
        if (mirrorX) {
            ringTransform.scale(-1.0f, 1.0f, 1.0f);
        }

        // rotation direction picked from a bit of the random phase
        float angle2 = 120.0f * (phaseOffset + flashAlpha);
        // Bit 0x800 of the float's raw bits serves as a coin flip. Through the XOR the mirrored
        // ring always turns the opposite way.
        boolean flipCoin = (Float.floatToRawIntBits(phaseOffset) & 0x800) != 0;

        ringTransform.rotate(flipCoin ^ mirrorX ? angle2 : -angle2, 0, 1, 0);
        ringTransform.translate(30.0f * flashAlpha, 0, 0);

        ringTransform.rotate(angle, 0, 1, 0);
        ringTransform.translate(-position.x, -position.y, -position.z);

        clock.pushModel(ringTransform);
        super.draw(clock);
        clock.popModel();
    }
// end DrawablePrimitive implementation

// Quad implementation
    @Override
    protected void applyDepthState() {
        int depthFunc = clockwise ? GLES20.GL_LESS : GLES20.GL_ALWAYS;
        GLES20.glDepthFunc(depthFunc);
        GLES20.glDepthMask(false);
    }

    @Override
    protected ShaderProgram getProgram() {
        return Procedure.TEXTURE_KD.getProgram();
    }

    @Override
    protected TextureBinding getTexture() {
        return renderer;
    }

    @Override
    protected void bindTextures() {
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
    }
// end Quad implementation

    // when set, the ring is depth tested instead of always drawn
    private final boolean clockwise;

    // private methods

    // Returns 0 except right after triggerFlash was called,
    // at which time it animates from 1.0f down to 0
    private float computeFlash(GameClock clock) {
        float flashAlpha;
        if (flashPending) {
            // reseed the phase for the new flash
            phaseOffset = (float)Math.random();
            flash = new FloatTween();
            // Duration is 2.1 to 3.9 units.
            final float FLASH_DURATION = 3.0f * (0.7f + 0.6f * (float)Math.random());
            flash.start(clock, FLASH_DURATION, 0.0f, 1.0f);
            flashPending = false;
        }
        if (null == flash) {
            flashAlpha = 0.0f;
        }
        else {
            boolean isDone = !flash.advance(clock);
            // The eased tween rises 0 to 1 and is inverted below, so the flash starts full and
            // fades. Dropping the tween when done makes later frames return 0.
            float flashValue = AnimSet.easeInSine(flash.value);
            if(isDone) {
                flash = null;
            }
            flashAlpha = 1.0f - flashValue;
        }
        return flashAlpha;
    }

    // private members
    private Vector3 position;
    // seeded at random and fed to angle calc to insure they rotate differently
    private float phaseOffset;

    // true after triggerFlash(), until computeFlash starts the flash
    private boolean flashPending = false;
    private FloatTween flash;

    /**
     * Reset to identity for each ring every frame, so one matrix serves both.
     */
    private final SwMatrix ringTransform = new SwMatrix();
    private TextureBinding renderer;
}
