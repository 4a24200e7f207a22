/*
 * Wraps a TextureImpl that the static factories create from either an asset source or an in-memory
 * Bitmap; the instance methods forward upload, release, readiness, alpha and shader binding to it.
 * The class also holds a shrink factor shared by the whole process and a loadBitmap helper that
 * decodes a bitmap according to a ShrinkPolicy. For the auto policies, loadBitmap doubles the
 * sample size after each out-of-memory error.
 */
package unnamed;

import android.graphics.Bitmap;

// Interface to a texture with a physical GL representation that can be managed or
// invalidated as needed.
public class TextureBinding {
    private static Logger log = new Logger(TextureBinding.class);

    /**
     * Shared by every texture loaded with GLOBAL_SHRINK; setShrinkFactor accepts only 1, 2 or 4.
     */
    protected static int shrinkFactor = 1;
    
    public static void setShrinkFactor(int factor) {
        // A value other than 1, 2 or 4 fails the assertion, and is still stored if the assertion
        // does not throw.
        log.assertTrue(factor == 1 || factor == 2 || factor == 4, "invalid shrink ", factor);
        shrinkFactor = factor;
        log.info("setShrinkTexture ", shrinkFactor);
    }
        
    protected static final Bitmap loadBitmap(ResourceSource source, ShrinkPolicy policy) {
        Bitmap bitmap = null;

        switch (policy)
        {
            case GLOBAL_SHRINK:
                bitmap = BitmapLoader.loadSampled(source, shrinkFactor);
                break;

            case AUTO_SHRINK_HALF_INDEPENDENT:
            case AUTO_SHRINK_QUARTER_INDEPENDENT:
            case AUTO_SHRINK_FULL_INDEPENDENT: 
                // Traced: QUARTER starts at 4 and gets one try; HALF tries 2, then 4; FULL tries
                // 1, 2, then 4. FULL has no case in the inner switch and keeps 1.
                int startingShrink = 1;
                switch (policy) {
                    case AUTO_SHRINK_HALF_INDEPENDENT: startingShrink = 2; break;
                    case AUTO_SHRINK_QUARTER_INDEPENDENT: startingShrink = 4; break;
                }
                // Double the shrink factor on each out-of-memory failure, up to 4.
                for (int f = startingShrink; f <= 4 && bitmap == null; f *= 2) {
                    try {
                        // Only OutOfMemoryError is caught; any other load failure leaves this
                        // method at once.
                        bitmap = BitmapLoader.loadSampled(source, f);
                    }
                    catch (OutOfMemoryError e) {
                        log.debug("auto-shrink out of memory ", f);
                        bitmap = null;
                    }
                }
                // Every allowed factor failed, so the out-of-memory condition goes to the caller.
                if (bitmap == null)
                    throw new OutOfMemoryError("auto shrink failed");
                break;
            
            case NEVER_SHRINK:
                bitmap = BitmapLoader.load(source);
                break;

            default:
                // Not reached with the five policies handled above; bitmap would still be null
                // afterwards.
                log.fail("unknown shrink policy ", policy);
        }

        // A size that is not a power of two is only logged, and the bitmap is returned anyway.
        if (!RenderNode.isPowerOfTwo(bitmap.getWidth()) || !RenderNode.isPowerOfTwo(bitmap.getHeight())) {
            log.error("Texture " + source.filename + " dimensions are not power of 2: " + bitmap.getWidth() + "x" + bitmap.getHeight());
        }

        return bitmap;
    }
    
	public static TextureBinding fromFile(ResourceSource filename) {
		return new TextureBinding(filename);
	}
	
	public static TextureBinding fromBitmap(Bitmap bitmap) {
		return new TextureBinding(bitmap);
	}

	public static void flush() {
		TextureImpl.flush();
	}
	
	protected TextureImpl impl;
	
	private ShrinkPolicy shrinkPolicy = ShrinkPolicy.GLOBAL_SHRINK;

	protected TextureBinding(Bitmap bitmap) {
		impl = TextureImpl.fromBitmap(bitmap);
	}

	private TextureBinding(ResourceSource source) {
        impl = TextureImpl.fromKey(source);
	}

    /**
     * The policy is forwarded to impl, which does the loading.
     */
    public void setShrinkPolicy(ShrinkPolicy policy) {
        shrinkPolicy = policy;
        impl.setShrinkPolicy(policy);
    }

	public void setLocation(int location, GlLocation shader) {
		impl.setLocation(location, shader);
	}

	public boolean hasAlpha() {
		return impl.hasAlpha();
	}
	
	public void upload() {
		impl.upload();
	}

	public void release() {
		impl.release();
	}

	public boolean isReady() {
		return impl.isReady();
	}
	
	public ResourceSource getSource() {
		return impl.getSource();
	}
	
	@Override
	public String toString() {
		// Falls back to Object.toString when impl is null.
		return impl != null ? impl.toString() : super.toString();
	}

}
