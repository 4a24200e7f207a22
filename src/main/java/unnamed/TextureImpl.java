/*
 * Manages GL textures. fromKey returns one shared instance per ResourceSource from bySource, while
 * fromBitmap makes an unshared one. Every instance is kept in all, so releaseAll and flush can
 * walk them. The first setLocation uploads: upload generates a GL name, sends the bitmap with
 * mipmaps and marks the context valid. After the context is lost, isReady turns false and the next
 * bind uploads again.
 */
package unnamed;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The GL texture object behind a TextureBinding. Textures from a source are shared by source; the
 * bitmap is decoded and uploaded on first use in the current GL context.
 */
public class TextureImpl extends GfxResource {
    private static Logger log = new Logger(TextureImpl.class);

    /**
     * Entries are never removed, so after release fromKey still returns the same instance, which
     * uploads again when next bound.
     */
    private static final HashMap<ResourceSource, TextureImpl> bySource = new HashMap<ResourceSource, TextureImpl>();
    /**
     * Guarded by its own lock, separate from each texture's monitor; release removes a texture,
     * and upload adds it back.
     */
    private static final ArrayList<TextureImpl> all = new ArrayList<TextureImpl>();

    private final ResourceSource source;
    private Bitmap bitmap;
    private ShrinkPolicy shrinkPolicy = ShrinkPolicy.GLOBAL_SHRINK;
    /**
     * A one-element array because glGenTextures and glDeleteTextures take int arrays; 0 is never a
     * valid GL texture name.
     */
    private final int[] textureId = new int[1];
    private boolean uploaded;
    private boolean alpha;

    private TextureImpl(ResourceSource source, Bitmap bitmap) {
        this.source = source;
        this.bitmap = bitmap;
        // A source texture takes its alpha flag from the source, before anything is decoded; a
        // bitmap texture reads it from the bitmap, which must then be non-null.
        alpha = source != null ? source.hasAlpha() : bitmap.hasAlpha();
        synchronized (all) {
            all.add(this);
        }
    }

    public static TextureImpl fromKey(ResourceSource source) {
        // Looks up and inserts under one lock, so two threads asking for the same source get the
        // same instance.
        synchronized (bySource) {
            TextureImpl texture = bySource.get(source);
            if (texture == null) {
                texture = new TextureImpl(source, null);
                bySource.put(source, texture);
            }
            return texture;
        }
    }

    public static TextureImpl fromBitmap(Bitmap bitmap) {
        return new TextureImpl(null, bitmap);
    }

    /** Logs every texture with its state (asked for by a GL trace). */
    public static void flush() {
        synchronized (all) {
            for (TextureImpl texture : all) {
                log.info("texture ", texture, " id ", texture.textureId[0], " ready ", texture.isReady());
            }
        }
    }

    /** Forgets the GL names of textures whose context is gone, so they upload again when next bound. */
    public static void releaseAll() {
        synchronized (all) {
            for (TextureImpl texture : all) {
                // Only the flags are reset, without glDeleteTextures, because the old names
                // belonged to the lost context.
                if (texture.uploaded && !texture.isGfxContextValid()) {
                    texture.uploaded = false;
                    texture.textureId[0] = 0;
                }
            }
        }
    }

    public void setShrinkPolicy(ShrinkPolicy policy) {
        shrinkPolicy = policy;
    }

    public boolean hasAlpha() {
        return alpha;
    }

    public ResourceSource getSource() {
        return source;
    }

    public boolean isReady() {
        return uploaded && isGfxContextValid();
    }

    /** Decodes (for a source) and uploads the bitmap as a mipmapped texture. */
    public synchronized void upload() {
        // Returns at once if already uploaded in a still-valid context, so repeated binds cost
        // only this check.
        if (isReady()) return;
        // A source texture decodes a fresh bitmap on every upload and recycles it afterwards, so
        // no pixels stay in memory between uploads; a fromBitmap texture reuses its own bitmap,
        // which is kept.
        Bitmap image = bitmap != null ? bitmap : TextureBinding.loadBitmap(source, shrinkPolicy);
        GLES20.glGenTextures(1, textureId, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);
        // Trilinear minification needs the full mipmap chain generated below; without it the
        // texture is incomplete, and GL ES samples an incomplete texture as black.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, image, 0);
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        RenderNode.checkGlError("upload texture " + this);
        if (source != null) image.recycle();
        uploaded = true;
        markGfxContextValid();
        synchronized (all) {
            // Puts a released texture back into all, so releaseAll and flush see it again.
            if (!all.contains(this)) all.add(this);
        }
    }

    /** Binds this texture to texture unit glUnit (GL_TEXTURE0, GL_TEXTURE1...) and points the sampler uniform at it. */
    public void setLocation(int glUnit, GlLocation sampler) {
        // upload binds to whichever unit is active at the time; the bind below is what puts the
        // texture on glUnit.
        upload();
        GLES20.glActiveTexture(glUnit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);
        // The sampler uniform takes a unit index, not the enum: GL_TEXTURE1 becomes 1.
        GLES20.glUniform1i(sampler.getLocation(), glUnit - GLES20.GL_TEXTURE0);
    }

    /** Deletes the GL texture; the next bind uploads it again. */
    public synchronized void release() {
        // Deletes the GL name only while its context is valid; otherwise the name is just
        // forgotten.
        if (isReady()) GLES20.glDeleteTextures(1, textureId, 0);
        uploaded = false;
        synchronized (all) {
            all.remove(this);
        }
    }

    @Override
    public String toString() {
        return source != null ? source.toString() : "bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight();
    }
}
