/*
 * Opens content for asset and file sources by trying each path from getCandidatePaths in order and
 * returning the first stream that opens, passed through wrapStream so the mesh and encrypted flags
 * are recorded, or null if none opens. db: sources are resolved to a GameItem instead.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;

import com.garvinex.swords.SwApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceSource extends ResourceLocator {

    public ResourceSource(String sourceString) {
        super(sourceString);
    }

    @Override
    protected InputStream openStream(boolean tryRetrieving) {
        InputStream result = null;
        if (sourceType == SourceType.DB) {
            log.fatal("Cannot open stream for db:");
        }
        // With tryRetrieving and asset mirroring on, a copy under the game directory's assets/
        // folder wins over the packaged asset.
        if (sourceType == SourceType.ASSETS && tryRetrieving && StringUtil.isMirrorAssets()) {
            for (String path : getCandidatePaths()) {
                try {
                    File file = new File (StringUtil.getGameDir(), "assets/" + path);
                    FileInputStream fin = new FileInputStream(file);
                    if (fin != null) {
                        return wrapStream(fin, path);
                    }
                } catch (IOException e) {
                    // swallow, fallthrough
                }
            }
        }
        for (String path : getCandidatePaths()) {
            // A missing path throws an IOException, caught below, and the loop moves on to the
            // next candidate.
            try {
                InputStream candidate = null;
                switch (sourceType) {
                case ASSETS:
                    Context context = SwApplication.getContext();
                    AssetManager assets = context == null ? null : context.getAssets();
                    // Without a context or asset manager, assets are read from the file
                    // assetFileForEditMode gives for the path.
                    if (context == null || assets == null) {
                        candidate = new FileInputStream(SwApplication.assetFileForEditMode(path));
                    } else {
                        candidate = assets.open(path);
                    }
                    break;
                case FILE:
                    File source = new File(path);
                    candidate = new FileInputStream(source);
                    break;
                // S3 leaves candidate null, so every path is skipped and the method ends with
                // null.
                case S3:
                    log.warn("deprecated");
                    break;
                default:
                    throw new FatalException("Unknown source type " + sourceType);
                }
                if (candidate != null) {
                    return wrapStream(candidate, path);
                }
            } catch (IOException x) {
                // not found: get next candidate
            }
        }
        return result;
    }

    @Override
    public GameItem getItem() {
        // Only meaningful for db: sources; for others dbItem is null.
        log.expect(sourceType == SourceType.DB, "Not db:");
        return GameItem.getById(dbItem);
    }
}
