/*
 * Wraps one GL shader. The constructor reads the source text from its asset, and the GL shader
 * object is created and compiled on the first getShaderId call, or again after the GfxResource
 * context generation moves on. A compile failure throws ErrorCodeException carrying the driver's
 * info log.
 */
package unnamed;

import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;

public class Shader2 extends GfxResource {
    private static Logger log = new Logger(Shader2.class);

    private ResourceSource source; // filename, frag/vert shader

    private String sourceText; // shader text, loaded from 'filename'

    private int shaderId = 0;

    private int shaderType; // GL_FRAGMENT_SHADER, GL_VERTEX_SHADER

    public Shader2(ResourceSource source) {
        this.source = source;

        switch (source.fileType) {
            case FRAG_SHADER: shaderType = GLES20.GL_FRAGMENT_SHADER; break;
            case VERTEX_SHADER: shaderType = GLES20.GL_VERTEX_SHADER; break;
            default:
                log.fatal("Source is not FRAG_SHADER/VERTEX_SHADER");
        }

        // Reading the text up front means compile does no file I/O.
        InputStream is = source.openStreamWithAssets();
        try {
            sourceText = StringUtil.readText(is);
        }
        catch (IOException e) {
            log.fatal("SwShader() IO exception reading " + source, e);
        }
    }

    private void compile() {
        // Marked valid even if compilation then fails; shaderId stays 0 in that case, so the next
        // getShaderId still retries.
        markGfxContextValid();

        shaderId = GLES20.glCreateShader(shaderType);
        if (shaderId == 0) {
            throw new ErrorCodeException(-50, "glCreateShader failed?!?");
        }

        GLES20.glShaderSource(shaderId, sourceText);
        GLES20.glCompileShader(shaderId);

        int[] glStatus = new int[1];
        GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, glStatus, 0);
        if (glStatus[0] != GLES20.GL_TRUE) {
            // compilation failed
            String msg = "Could not compile shader " + this + ": " + GLES20.glGetShaderInfoLog(shaderId);
            // Resetting to 0 makes a later getShaderId attempt the compile again instead of
            // returning a failed id.
            shaderId = 0;
            throw new ErrorCodeException(-50, msg);
        }
    }

    public int getShaderId() {
        if (shaderId == 0 || !isGfxContextValid())
            compile();
        return shaderId;
    }

    public int getShaderType() {
        return shaderType;
    }

    @Override
    public String toString() {
        return source.filename;
    }

}
