/*
 * Base class for drawable scene nodes, holding a name, a parent scene and a loaded flag, plus
 * static OpenGL helpers. checkGlError turns any pending GL error into an exception and records
 * that one was seen. testTextureFormats draws two test textures in each of two bitmap configs,
 * reads pixels back, and records which configs render as expected in static flags that
 * supportsArgb8888 and supportsArgb4444 report. Subclasses implement draw, unbind and addItems,
 * and may override the bounds getters that accumulateBounds and mergeBoundsInto use.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.garvinex.swords.SwApplication;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public abstract class RenderNode {

    /**
     * Devices (manufacturer.model.device) whose failure of all alpha texture
     * format tests is reported less severely.
     */
    private static final List<String> knownBadDevices =
            Arrays.asList("sprd.DROIDZ Sport.hsdroid",
                    "ZTE.ZTE T81.iliamna",
                    "samsung.SGH-T769.SGH-T769",
                    "samsung.GT-P7510.GT-P7510",
                    "samsung.GT-P7500.GT-P7500",
                    "TOSHIBA.AT100.tostab03",
                    "samsung.GT-P7300.GT-P7300",
                    "samsung.GT-P7500R.GT-P7500R",
                    "LENOVO.K1.K1",
                    "HUAWEI.Huawei-U8665.hwu8665",
                    "Acer.A500.ventana",
                    "LGE.LG-V909.v909",
                    "Sony.Sony Tablet S.nbx03",
                    "samsung.GT-P7300B.GT-P7300B",
                    "LGE.L-06C.l06c",
                    "samsung.SHW-M380S.SHW-M380S",
                    "samsung.GT-P7310.GT-P7310",
                    "LGE.LG-V909.v909sy",
                    "KTTech.KM-S220.s220",
                    "LGE.LG-SU870.cx2",
                    "PANTECH.IM-A780L.ef35l",
                    "ZTE.ZTE T82.frosty",
                    "samsung.GT-I9100.GT-I9100"
            );

    private static final Logger log = new Logger(RenderNode.class);
    public String name;
    public Scene parent;
    /**
     * Written by markLoaded and polled by awaitLoaded, which can run on another thread; volatile
     * makes the write visible to that poll.
     */
    private volatile boolean loaded;

    public static boolean isGlThread() {
        // Only a test on the current thread's name.
        return Thread.currentThread().getName().contains("GLThread");
    }

    /**
     * Stays true once set, because nothing in this class clears it.
     */
    private static boolean glErrorSeen = false;

    /**
     * Checks only the single error that glGetError returns; out-of-memory raises
     * DefaultErrorException and any other code raises ErrorCodeException.
     */
    public static void checkGlError(String message) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            glErrorSeen = true;
            if (error == GLES20.GL_OUT_OF_MEMORY) throw new DefaultErrorException(message + ": glError " + error);
            else throw new ErrorCodeException(error, message + ": glError " + error);
        }
    }

    public static boolean hadGlError() {
        return glErrorSeen;
    }

    public static boolean isPowerOfTwo(int n) {
        // -n & n keeps only the lowest set bit, so the test passes when n has one bit set: for 8
        // it gives 8, for 12 it gives 4. Zero also passes.
        return (-n & n) == n;
    }

    /**
     * Returns the index of the highest set bit, i.e. floor of log base 2: for 12, 12 >> 3 is 1, so
     * it returns 3.
     */
    public static int log2(int x) {
        if (x < 0) throw new IllegalArgumentException("-ve number " + x);
        if (x == 0) return -1;
        for (int i = 0; i < 31; i++) {
            if (x >> i == 1) return i;
        }
        throw new FatalException("wtf?");
    }

    /**
     * For 12, log2 gives 3, 1 << 3 is 8, which differs from 12, so the result is 16; exact powers
     * of two come back unchanged. For 0, log2 gives -1 and the result is 1.
     */
    public static int nextPowerOfTwo(int x) {
        int pow = log2(x);
        if (x != (1 << pow)) {
            pow++;
            x = 1 << pow;
        }
        return x;
    }

    /**
     * Both flags read as supported until testTextureFormats sets them.
     */
    private static boolean argb8888Supported = true;
    private static boolean argb4444Supported = true;

    /**
     * Needs at least a 16x16 viewport, since it draws into a 16x16 area and reads that area back.
     */
    public static void testTextureFormats(GameClock game) {
        ResourceSource alphaSrc = ResourceSource.fromAssets("textures/test_red_alpha_32x16.png");
        ResourceSource solidSrc = ResourceSource.fromAssets("textures/test_green_32x16.png");
        if (game.getViewportWidth() < 16 || game.getViewportHeight() < 16) {
            log.error("testTextureFormats viewport too small ", game.getViewportWidth(), "x", game.getViewportHeight());
            return;
        }
        RectF drawArea = new RectF(0, 0, 16, 16);
        IntBuffer backBuffer = IntBuffer.wrap(new int[16 * 16]);

        int badCount = 0;
        for (Bitmap.Config config : Arrays.asList(Bitmap.Config.ARGB_8888, Bitmap.Config.ARGB_4444)) {
            BitmapTexture solidTex = new BitmapTexture(solidSrc, config);
            BitmapTexture alphaTex = new BitmapTexture(alphaSrc, config);
            solidTex.setScreenRect(drawArea);
            alphaTex.setScreenRect(drawArea);

            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            solidTex.draw(game);
            alphaTex.draw(game);
            ((Buffer) backBuffer).position(0);
            GLES20.glFlush();
            // read back the top 16x16 rows of the viewport
            GLES20.glReadPixels(0, game.getViewportHeight() - 16, 16, 16, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, backBuffer);
            int srcGreen = 0xff00ff00, srcRed = 0xff0000ff;
            // Samples row 8 of the 16x16 readback at columns 4 and 12.
            int gotGreen = backBuffer.get(8 * 16 + 4), gotRed = backBuffer.get(8 * 16 + 12);
            // diff is zero only when both samples equal the expected values exactly.
            int diff = (gotGreen ^ srcGreen) | (gotRed ^ srcRed);
            boolean solidGreen = gotGreen == 0xff000000;
            boolean solidRed = gotRed == 0xff000000;
            // badCount counts configs where either sample differs from 0xff000000.
            if (!solidGreen || !solidRed) ++badCount;
            boolean success = 0 == diff;
            log.debug(StringUtil.format("testTextureFormats %s green %08x Red %08x bad 0x%08x %s", config, gotGreen, gotRed, diff, success ? "OK" : "fail"));
            // A failing config is accepted anyway when every differing bit falls inside the mask
            // 0x000f0f0f.
            if (!success && (diff & ~0x000f0f0f) == 0) {
                log.debug(StringUtil.format("testTextureFormats %s success when low bits are masked", config));
                success = true;
            }
            switch (config) {
                case ARGB_8888:
                    argb8888Supported = success;
                    break;
                case ARGB_4444:
                    argb4444Supported = success;
                    break;
                default:
                    log.error("TODO");
                    break;
            }
        }
        // When both configs fail, the failure is logged as an error only on a debuggable build, on
        // a device not in knownBadDevices and with badCount above zero; otherwise it is a warning.
        // Either way, both flags are set back to true.
        if (!(argb8888Supported || argb4444Supported)) {
            boolean debugging = SwApplication.isDebuggable();
            boolean isKnownBad = knownBadDevices.contains(StringUtil.getDeviceName());
            if (debugging && !isKnownBad && badCount > 0) {
                log.error("Device failed all OpenGL alpha textureFormat tests");
            } else {
                log.warn("Device failed all OpenGL alpha textureFormat tests");
            }

            // treat both formats as supported anyway
            argb4444Supported = true;
            argb8888Supported = true;
        }
    }

    public static boolean supportsArgb8888() {
        return argb8888Supported;
    }

    public static boolean supportsArgb4444() {
        return argb4444Supported;
    }

    public abstract void unbind();

    public abstract void draw(GameClock game);

    /**
     * Matches this node only; soughtName must not be null, since equals is called on it.
     */
    public RenderNode findByName(String soughtName) {
        return soughtName.equals(name) ? this : null;
    }

    /* subclasses override these to report their bounds */
    public Vector3 getMinBounds() {
        return null;
    }

    public Vector3 getMaxBounds() {
        return null;
    }

    public Vector3 getBounds() {
        return null;
    }

    public float getExtent() {
        return 0;
    }

    /**
     * Subclasses can override this to provide a bounding box
     *
     * @param bounds A box that receives these bounds.
     */
    public void accumulateBounds(Bounds bounds) {
        bounds.min.copyFrom(getMinBounds());
        bounds.max.copyFrom(getMaxBounds());
    }

    /**
     * Merges this node's bounding box into the given box.
     *
     * @param bounds A box to merge these into.
     */
    protected void mergeBoundsInto(Bounds bounds) {
        // Collects into a fresh box, because accumulateBounds overwrites min and max rather than
        // merging, which would lose the contents of the caller's box.
        Bounds b = new Bounds();
        accumulateBounds(b);
        bounds.unionWith(b);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public final void markLoaded() {
        loaded = true;
    }

    public final void awaitLoaded() {
        // Polls every 10 ms, and on interruption stops waiting and returns even if the node is
        // still not loaded.
        while (!isLoaded()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                log.info("blockUntilLoaded() sleep interrupted");
                break;
            }
        }
    }

    public abstract void addItems(AbstractSet<Shape> items);

    public final HashSet<Shape> collectItems() {
        HashSet<Shape> rv = new HashSet<Shape>();
        addItems(rv);
        return rv;
    }
}
