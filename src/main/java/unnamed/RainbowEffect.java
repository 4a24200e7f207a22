package unnamed;

import android.opengl.GLES20;

// RainbowEffect
// Additively blended rainbow decal, tilted over a castle.
public class RainbowEffect
    extends Quad
{
    private static final Logger log = new Logger(RainbowEffect.class);
    private static final ResourceSource RAINBOW_TEXTURE =
        new ResourceSource("assets:maps/3d/rainbow_blurry_thin_alpha.png");

    public RainbowEffect(float towerSize, Vector3 castlePosition) {
        super(1.5f * towerSize);

        // arch over completed towers
        position = new Vector3(castlePosition);
        buildQuad(position.x, position.y, position.z);
        renderer = TextureBinding.fromFile(RAINBOW_TEXTURE);
        rainbowPulse = new FloatTween(0);

        rainbowTransform = new SwMatrix();
        rainbowTransform.translate2(position);
        // Tilts the quad 45 degrees about x around its own position.
        rainbowTransform.rotate(45.0f, 1.0f, 0.0f, 0.0f);
        rainbowTransform.translate(-position.x, -position.y, -position.z);
    }

// DrawablePrimitive
    // pulses the brightness, then draws the tilted rainbow
    @Override
    public void draw(GameClock clock) {
        updatePulse(clock);

        clock.pushModel(rainbowTransform);
        super.draw(clock);
        clock.popModel();
    }
// end DrawablePrimitive

    private void updatePulse(GameClock clock) {
        // update rainbow pulse
        boolean pulseDone = !rainbowPulse.advance(clock);
        float brightness = rainbowPulse.value;
        // Under additive blending the colour is the rainbow's whole contribution, so brightness 0
        // makes it invisible.
        colorR = colorG = colorB = brightness;

        // Pulses alternate. A lit rainbow fades down to 0.5 over 4 to 8 units, and a dim one fades
        // back to 1.0 over half that. Any value at or below 0.99 counts as dim, so a dim start
        // fades up first.
        if (pulseDone) {
            // start a new pulse: fade down to half if lit, else fade up to full in half the time
            boolean isLit = rainbowPulse.value > 0.99f;
            final float WAIT_PERIOD = 4.0f + 4.0f * (float) Math.random();
            float duration;
            if (isLit) {
                duration = WAIT_PERIOD;
            }
            else {
                duration = 0.50f * WAIT_PERIOD;
            }

            rainbowPulse.start(clock,
                               duration,
                               rainbowPulse.value,
                               isLit
                               ? 0.5f
                               : 1.0f);
        }
    }

//Quad implementation
    @Override
    protected void applyDepthState() {
        int depthFunc = GLES20.GL_ALWAYS;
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
        // Additive blending: dark texels add nothing, so brightness alone controls visibility.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
    }

// end Quad implementation

    // private members
    private TextureBinding renderer;
    private Vector3 position;
    private FloatTween rainbowPulse;
    private SwMatrix rainbowTransform;
}
