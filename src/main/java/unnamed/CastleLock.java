/*
 * Draws a lock icon as a textured quad hovering above and in front of a castle, swaying about a
 * pivot offset from the quad. The constructor fixes the quad and pivot positions from the tower
 * size. It also randomizes the two swing periods and a phase so that neighbouring locks move out
 * of step. Each frame, draw recomputes the angle from world time and wraps the parent quad draw in
 * a rotation about the pivot, which it pushes and pops on the clock.
 */
package unnamed;

import android.opengl.GLES20;

// animated icon for locked quests.
public class CastleLock
    extends Quad {

    private static final Logger log = new Logger(CastleLock.class);

    private static final ResourceSource LOCK_TEXTURE =
        new ResourceSource("assets:maps/3d/lock_256x256.png");

    // private members
    private TextureBinding renderer;
    private Vector3 lockBase;
    private Vector3 lockPivot;
    private SwMatrix lockTransform;
    private float lockAngle = 45.0f;
    private float swingPeriod = 2;
    private float swingPeriodB = 10.5f;
    private float phase;

    public CastleLock(float towerSize, Vector3 castlePosition) {
        super(0.70f * towerSize);
        final float LOCK_SIZE = 0.70f * towerSize;
        lockTransform = new SwMatrix();

        // 3D-ish lock
        lockBase = new Vector3(castlePosition);
        lockBase.y += 0.8f * LOCK_SIZE;
        lockBase.z += 0.1f * towerSize;

        buildQuad(lockBase.x, lockBase.y, lockBase.z);
        lockPivot = new Vector3(lockBase);
        // The pivot sits half a lock size minus 5/64 behind the quad center along z; the rotation
        // in draw turns around it.
        lockPivot.z -= (0.5f * LOCK_SIZE - 5.0f / 64.0f);

        renderer = TextureBinding.fromFile(LOCK_TEXTURE);
        colorR = colorG = colorB = 1;

        // arrange stochastic variation
        swingPeriod *= (0.9f + 0.2f * (float)Math.random());

        swingPeriodB *= (0.9f + 0.2f * (float)Math.random());

        phase = (float)Math.random();
    }

    // DrawablePrimitive implementation

    @Override
    public void draw(GameClock clock) {
        // swing the lock
        // two superimposed sine waves trying to simulate the random swaying of
        // the lock.
        float numCyclesA = clock.getWorldTime() / swingPeriod + phase;
        float numCyclesB = clock.getWorldTime() / swingPeriodB + phase;

        // 45 degrees plus a 7-degree swing whose amplitude the slower wave scales between 0 and 1,
        // keeping the angle within 38 to 52. With both cycle counts at 0.5, both sines are 1 and
        // the angle is 52.
        lockAngle = (float) Math.sin(numCyclesA * 3.14159265f) *
                         7.0f *
                         (0.5f + 0.5f * (float) Math.sin(numCyclesB * 3.14159265f)) +
                     45.0f;

        // Rebuilt from identity each frame so rotations do not accumulate. Translating to the
        // pivot, rotating and translating back turns the quad about the pivot instead of the
        // origin.
        lockTransform.setIdentity();
        lockTransform.translate2(lockPivot);
        lockTransform.rotate(lockAngle, 1.0f, 0.0f, 0.0f);
        lockTransform.translate(-lockPivot.x, -lockPivot.y, -lockPivot.z);

        clock.pushModel(lockTransform);
        super.draw(clock);
        clock.popModel();
    }

// Quad implementation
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
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }
}
