package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;

//-----------------------------------------------------
// A render target sprite; wraps a Bitmap whose size is
// rounded up to powers of two.
// Keeps the dimensions of the drawn portion, which may
// be smaller than the bitmap.
//-----------------------------------------------------


public class RenderTargetSprite extends TextureBinding
{
    private static Logger log = new Logger(RenderTargetSprite.class);

    /**
     * Both sizes are rounded up to the next power of two for the bitmap, while the requested width
     * and height are kept as the drawn size; a 300x100 request allocates a 512x128 bitmap.
     */
    public static RenderTargetSprite create(int width, int height){
        int potWidth = RenderNode.nextPowerOfTwo(width);
        int potHeight = RenderNode.nextPowerOfTwo(height);

        Bitmap.Config bc = StringUtil.getLowMemoryMode2().getTransparentConfig();
        Bitmap b = Bitmap.createBitmap(potWidth, potHeight, bc);
        // A null bitmap is reported as an OutOfMemoryError carrying the rounded size, so callers
        // see one failure type for an allocation that could not be made.
        if (b == null)
            throw new OutOfMemoryError("createBitmap returned null " + potWidth + "x" + potHeight);
        return new RenderTargetSprite(b, width, height);
    }

    private final Bitmap bitmap;
    private int drawnWidth;
    private int drawnHeight;

    private RenderTargetSprite(Bitmap bitmap, int drawnWidth, int drawnHeight){
        super(bitmap);
        this.bitmap = bitmap;
        this.drawnWidth = drawnWidth;
        this.drawnHeight = drawnHeight;
    }

    public int getDrawnWidth() {
        return drawnWidth;
    }

    public int getDrawnHeight() {
        return drawnHeight;
    }


    // Return texture coordinates suitable for binding only the drawn sub-rectangle
    public float[] getTextureCoords(){
        float [] texture = new float[8];

        float maxS = (float)drawnWidth / bitmap.getWidth();
        float maxT = (float)drawnHeight / bitmap.getHeight();

        // Vertex order is bottom-left, top-left, bottom-right, top-right, with T flipped so that 0
        // is the top row of the bitmap.
        texture[0] = 0f;
        texture[1] = maxT;
        texture[2] = 0f;
        texture[3] = 0f;
        texture[4] = maxS;
        texture[5] = maxT;
        texture[6] = maxS;
        texture[7] = 0f;

        return texture;
    }


    /**
     * Each call makes a new Canvas on the shared bitmap; call invalidate after drawing so the
     * texture picks up the change.
     */
    public Canvas getCanvas(){
        Canvas c = new Canvas();
        c.setBitmap(bitmap);
        return c;
    }

    public void invalidate() {
        impl.release();
    }
}
