/*
 * Draws a full quad textured from a render-target sprite through an orthographic matrix. The depth
 * function is set and depth writes are turned off, so the quad neither depends on nor changes the
 * depth buffer's contents. Blending is enabled before drawing. The static helpers measure an
 * Android view within a size bound and lay it out at its measured size from the origin, returning
 * the same view. unbind releases the render target.
 */
package unnamed;

import android.opengl.GLES20;
import android.view.LayoutInflater;
import android.view.View;

public class GlScene extends Quad {
    private static Logger log;
    private SwMatrix rootNode;
    private RenderTargetSprite renderState;

    static {
        GlScene.log = new Logger(GlScene.class);
    }

    public static View inflateAndMeasure(
            LayoutInflater inflater, int layoutId, int sizePx) {
        View node = inflater.inflate(layoutId, null);
        // Measures the inflated view into a square of sizePx on each side.
        return GlScene.measureSquare(node, sizePx);
    }

    public static View measureSquare(View view, int sizePx) {
        return GlScene.measureAndLayout(view, sizePx, sizePx);
    }

    public static View measureAndLayout(View view, int width, int height) {
        // Both specs carry the given size with the same mode flag; the view then reports its
        // measured size, which layout uses.
        view.measure(
                View.MeasureSpec.makeMeasureSpec(width, 0x80000000),
                View.MeasureSpec.makeMeasureSpec(height, 0x80000000));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    @Override
    protected SwMatrix getMatrix(GameClock gameClock) {
        // The clock fills the shared matrix on every call, so the matrix always reflects the
        // current projection.
        gameClock.setOrthoMatrix(this.rootNode);
        return this.rootNode;
    }

    @Override
    public void draw(GameClock gameClock) {
        super.draw(gameClock);
    }

    @Override
    public void unbind() {
        this.renderState.release();
    }

    @Override
    protected void applyDepthState() {
        GLES20.glDepthFunc(519);
        GLES20.glDepthMask(false);
    }

    @Override
    protected ShaderProgram getProgram() {
        return Procedure.TEXTURE.getProgram();
    }

    @Override
    protected TextureBinding getTexture() {
        return this.renderState;
    }

    @Override
    protected void bindTextures() {
        // Enables a GL capability and sets the blend factors used when the texture is drawn.
        GLES20.glEnable(3042);
        GLES20.glBlendFunc(1, 771);
    }

    protected GlScene() {
        super(0f);
    }
}
