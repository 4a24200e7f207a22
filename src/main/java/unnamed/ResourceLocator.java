/*
 * Parses a source string of the form prefix:path, optionally with :subtype and a ?v=N version on
 * the path, into a source type, cleaned path, directory, filename, base name and file type. db:
 * sources instead keep an item id and leave the file fields null. Subclasses supply openStream and
 * getItem. exists, isMeshOpened and isFiltered open and close a stream because wrapStream, which
 * ResourceSource.openStream calls with the path that opened, is what records whether that path was
 * a mesh or encrypted variant. getCandidatePaths expands one path into the ordered alternatives an
 * opener tries.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ResourceLocator {
    protected static Logger log = new Logger (ResourceSource.class);
    protected static KeyTable decryptFilter = new KeyTable(Checksum.hashStringToLong("REPLACE_WITH_DECRYPTION_KEY"));

    /**
     * The path is appended after the assets prefix and parsed by the constructor, so it may carry
     * a ?v=N version but must not contain a colon.
     */
    public static ResourceSource fromAssets (String path) {
        return new ResourceSource (SourceType.ASSETS.prefix + path);
    }

    public final SourceType sourceType;
    public final String path;
    public final String subtype;
    private final String sourceString;

    // Set when the opened path has a .mesh suffix.
    private boolean isMesh = false;
    // Set when the opened path carries the encrypted-file marker.
    private boolean wasFiltered = false;

    public boolean checked = false;

    /**
     * Number after ?v= at the end of the path, or -1 when the path has none.
     */
    public final int version;
    public final FileType fileType;

    // Directory part of the path with trailing slash, or empty.
    public final String dir;

    public final String filename;

    // Part of filename before suffix.
    public final String baseName;

    // Source prefix plus cleaned path; used for hashing.
    private final String fullPath;

    /**
     * Source prefix plus dir; used to build related sources and by isSameSource. Left null for db:
     * sources, since the constructor returns before setting it.
     */
    private String dirPrefix;

    /**
     * Hex hash of dirPrefix plus filename, a dash, then the filename, so equal filenames in
     * different directories get different cache names. Null for db: sources.
     */
    private String cacheName;

    /**
     * Item id parsed from the path; non-null only for db: sources.
     */
    public final Uid dbItem;

    public ResourceLocator(String sourceString) {
        this.sourceString = sourceString;
        // Splitting on every colon means a path containing one yields too many tokens and is
        // rejected; two tokens mean no subtype, three put the third in subtype. Example:
        // assets:ui/a.png:x gives tokens assets, ui/a.png and x.
        String[] tokens = sourceString.split(":");
        if (!(tokens.length == 2 || tokens.length == 3)) {
            throw new FatalException("Could not parse : tokens " + sourceString);
        }
        // The colon removed by split is added back because prefixes are compared with it.
        sourceType = SourceType.fromPrefix(tokens[0] + ":");
        if (sourceType == null) {
            log.fatal("Unknown source " + sourceString);
        }
        if (tokens.length > 2) {
            subtype = tokens[2];
        } else {
            subtype = null;
        }
        // Strips a trailing version query before cleaning: ui/a.png?v=12 gives path ui/a.png and
        // version 12.
        Pattern pattern = Pattern.compile("(.*)\\?v=(\\d*)$");
        Matcher matcher = pattern.matcher(tokens[1]);
        if (matcher.matches()) {
            path = cleanPath(matcher.group(1));
            version = Integer.parseInt(matcher.group(2));
        } else {
            path = cleanPath(tokens[1]);
            version = -1;
        }
        fullPath = sourceType.prefix + path;

        // A db: path is an item id, not a file, so the file fields are set to null and the
        // constructor returns early, before dirPrefix and cacheName are set; getItem is called
        // here only to warn about ids with no item.
        if (sourceType != SourceType.DB) {
            dbItem = null;
        } else {
            dbItem = Uid.fromString(path);
            GameItem item = getItem();
            if (item == null) {
                log.warn(this.toString() + " has no matching SwDbItem");
            }

            dir = null;
            filename = null;
            baseName = null;
            fileType = null;
            return;
        }

        String searching = path;
        pattern = Pattern.compile("(.*/)(.*?)$");
        matcher = pattern.matcher(searching);
        if (matcher.matches()) {
            dir = matcher.group(1);
            filename = matcher.group(2);
        } else {
            dir = "";
            filename = searching;
        }
        dirPrefix = sourceType.prefix + dir;
        // Example: with prefix P, dir ui/ and filename a.png, the name is the hex String.hashCode
        // of Pui/a.png followed by -a.png.
        cacheName = Integer.toHexString((dirPrefix + filename).hashCode()) + "-" + filename;

        // The greedy first group leaves only the last dot to the suffix: a.tar.gz gives baseName
        // a.tar and suffix .gz. A filename without a dot keeps baseName null and the placeholder
        // suffix.
        pattern = Pattern.compile("(.*)(\\.\\w*)$");

        String suffix = "<unknown>";
        matcher = pattern.matcher(filename);
        if (matcher.matches()) {
            baseName = matcher.group(1);
            suffix = StringUtil.toLowerCaseUs(matcher.group(2));
        } else {
            log.warn("Could not find suffix of " + filename);
            baseName = null;
        }
        FileType foundType = null;
        // The first FileType in declaration order whose matches accepts the lowercased suffix
        // wins; if none does, UNKNOWN is used.
        for (FileType type : FileType.values()) {
            if (type.matches(suffix)) {
                foundType = type;
                break;
            }
        }
        if (foundType == null) {
            foundType = FileType.UNKNOWN;
        }
        fileType = foundType;
    }

    public static boolean hasSourcePrefix (String url) {
        boolean result = false;
        for (SourceType type : SourceType.values()) {
            if (url.startsWith(type.prefix)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public String getCacheName() {
        return cacheName;
    }
    /**
     * MESH files are meshes by type and types without isMeshType never are; for the rest the
     * answer depends on which candidate path actually opened.
     */
    public boolean isMeshOpened () {
        // db: sources have a null fileType, so this check guards the comparisons below.
        log.checkNotNull(fileType, this, " openedAsMesh suffix is null; isDb ", isDb());

        boolean result;
        if (fileType == FileType.MESH) {
            result = true;
        } else if (!fileType.isMeshType) {
            result = false;
        } else {
            // Have to force this call, since it's how we find out if the source has a .mesh suffix.
            exists();
            result = isMesh;
        }
        return result;
    }

    /**
     * Returns true if the opened file was an encrypted one.
     */
    public boolean isFiltered () {
        // exists opens and closes a stream and wrapStream sets wasFiltered on the way; for db:
        // sources nothing is opened, so the flag keeps whatever value it had.
        exists();
        return wasFiltered;
    }

    /**
     * Returns true for OBJ and PSK sources whose opened file was not an encrypted one.
     */
    public boolean isMissingButConvertible() {
        boolean result = false;
        // isFiltered opens a stream, so this check touches storage on each call.
        if (!isFiltered()) {
            switch (fileType) {
            case OBJ: case UNREAL_PSK:
                result = true;
                break;
            default:
                result = false;
                break;
            }
        }
        return result;
    }

    // Set by a caller that knows the source is a file on this device.
    public boolean localFile = false;

    public boolean isLocal() {
        return localFile || sourceType == SourceType.FILE;
    }

    public boolean isAssetOrFile() {
        return sourceType == SourceType.ASSETS || sourceType == SourceType.FILE;
    }

    public boolean isAnimation() {
        return fileType == FileType.COLLADA || fileType == FileType.UNREAL_PSA
            || fileType == FileType.MD5_MESH;
    }

    public boolean isDb() {
        return sourceType == SourceType.DB;
    }

    public boolean isImage() {
        return fileType == FileType.JPG || fileType == FileType.PNG;
    }

    /**
     * Only PNG counts as having alpha; calling this for a non-image is reported through log.check.
     */
    public boolean hasAlpha() {
        log.check(isImage(), "mayHaveAlpha for non-image ", this);
        return fileType == FileType.PNG;
    }

    /**
     * Joins the absolute cache directory and cacheName with a slash; cacheName is null for db:
     * sources.
     */
    public String getCachePath() {
        log.expect(sourceType != SourceType.DB, "No path for db:");
        String result = StringUtil.getCacheDir().getAbsolutePath() + "/";
        result += cacheName;
        return result;
    }

    /**
     * Collapses /../ and /./ segments and a leading ./, working on whole segments only: a/b/../c
     * becomes a/c and a/./b becomes a/b. A .. at the very start or end, without slashes on both
     * sides, is left as it is.
     */
    private String cleanPath (String path) {
        // Just keep removing tokens out of the string until we reach a fixed point
        while (true) {
            int index = path.indexOf("/../");
            if (index == -1) {
                break;
            }
            log.check (index > 0, "cleanRelativePath starts with /../ : ", path);
            // For a/b/../c: index is 3, prefix a/b, suffix /c (index + 3 keeps the slash), lastDir
            // 1, giving a plus /c.
            String prefix = path.substring(0, index);
            String suffix = path.substring(index + 3);
            int lastDir = prefix.lastIndexOf("/");
            log.check (lastDir != -1, "cleanRelativePath no parent path ", path);
            path = prefix.substring(0, lastDir) + suffix;
        }
        while (true) {
            int index = path.indexOf("/./");
            if (index == -1) {
                break;
            }
            log.check (index > 0, "cleanRelativePath starts with /./ : ", path);
            String prefix = path.substring(0, index);
            // index + 2 keeps the second slash, so a/./b becomes a plus /b.
            String suffix = path.substring(index + 2);
            path = prefix + suffix;
        }
        String result = path;
        int kk = "./".length();
        if (result.startsWith("./")) {
            result = result.substring (kk);
        }
        return result;
    }

    /**
     * Joins dirPrefix with the relative path and cleans the whole string, prefix included; the
     * result is a source string, not a ResourceSource.
     */
    public String resolveRelative(String relativeNewPath) {
        log.expect(sourceType != SourceType.DB, "No path for db:");
        String value = dirPrefix + relativeNewPath;
        value = cleanPath (value);
        return value;
    }

    private ResourceSource modelSource;
    /**
     * Allowed only for the types isAnimation accepts; anything else throws FatalException. A
     * stored source takes precedence in getModelSource.
     */
    public void setModelSource2 (ResourceSource modelPath) {
        if (!isAnimation()) {
            throw new FatalException("setModelSource() called for non-animation source");
        }
        modelSource = modelPath;
    }

    // Returns the model source that was set, or one derived from an MD5 or PSA
    // animation path; null otherwise.
    public ResourceSource getModelSource() {
        ResourceSource result;
        if (modelSource != null) {
            result = modelSource;
        } else {
        	log.expect(sourceType != SourceType.DB, "No path for db:");
            // Example: an UNREAL_PSA named walk.psa gives dirPrefix plus walk.psk; an MD5_ANIM
            // maps to .md5mesh instead.
            String value = animModelPath();
            if (value == null) {
                result = null;
            } else {
                result = new ResourceSource(value);
            }
        }
        return result;
    }

    private String animModelPath () {
        String modelPath = null;
        if (fileType == FileType.MD5_ANIM) {
            modelPath = dirPrefix + baseName + ".md5mesh";
        } else if (fileType == FileType.UNREAL_PSA) {
            modelPath = dirPrefix + baseName + ".psk";
        }
        return modelPath;
    }

    // Given a PSA anim source, returns the associated FX source.
    // Returns null for any other file type.
    public ResourceSource getFxSource() {
        log.expect(sourceType != SourceType.DB, "No path for db:");
        ResourceSource result;
        String value = fxPath();
        if (value == null) {
            result = null;
        } else {
            result = new ResourceSource(value);
        }
        return result;
    }
    private String fxPath () {
        String result = null;
        if (fileType == FileType.UNREAL_PSA) {
            // walk.psa gives dirPrefix plus walk.fx.
            result = dirPrefix + baseName + ".fx";
        }
        return result;
    }

    public ResourceSource resolveSibling(String relativeNewPath) {
        // cleanPath here sees only the relative part; the ResourceSource constructor cleans the
        // joined path again, so dir a/b/ with ../x ends up as a/x.
        String value = sourceType.prefix + dir + cleanPath(relativeNewPath);
        return new ResourceSource(value);
    }

    /**
     * Uses tryRetrieving true, which in ResourceSource lets mirrored asset files in the game
     * directory take priority; a null from openStream becomes a FatalException.
     */
    public InputStream openStreamWithAssets () {
        InputStream result = openStream(true);
        if (result == null) {
            throw new FatalException("Failed to open " + this);
        }
        return result;
    }

    /**
     * As openStreamWithAssets but with tryRetrieving false, so only the regular locations are
     * tried.
     */
    public InputStream openStreamNoAssets () {
        InputStream result = openStream(false);
        if (result == null) {
            throw new FatalException("Failed to open " + this);
        }
        return result;
    }

    /**
     * Called with the candidate path that opened. A path containing the encrypted marker gets a
     * decrypting wrapper and sets wasFiltered, which is only ever set here and never cleared.
     * isMesh is overwritten on every call, so it reflects the latest open.
     */
    protected InputStream wrapStream(InputStream candidate, String actualPath) {
        InputStream stream = candidate;
        if (actualPath.indexOf(Checksum.encryptedMarker()) != -1) {
            DeobfuscatingInputStream decrypt = new DeobfuscatingInputStream(candidate, decryptFilter);
            wasFiltered = true;
            stream = decrypt;
        }
        // contains rather than endsWith, because the marker or .mp3 may follow .mesh in a
        // candidate path.
        isMesh = actualPath.contains(".mesh");
        return stream;
    }

    /**
     * Returns twice as many entries: the first half is every input with mask1, the second every
     * input with mask2, a null mask adding nothing. Since openers try paths in order, mask1
     * variants come first: [a] with .mesh and null gives [a.mesh, a].
     */
    private String[] withSuffixes(String list[], String mask1, String mask2) {
        String result[] = new String[list.length * 2];
        if (mask1 == null) {
            mask1 = "";
        }
        if (mask2 == null) {
            mask2 = "";
        }
        for (int i = 0; i < list.length; ++i) {
            result[i] = list[i] + mask1;
            result[list.length + i] = list[i] + mask2;
        }
        return result;
    }

    /**
     * Each step doubles the list. For a mesh-capable type from assets with one filename P:
     * [P.mesh, P], then the marker versions of both ahead of the plain ones, then all four again
     * with .mp3 appended, eight paths in all; a suffix-pair type starts from two names and ends
     * with sixteen.
     */
    protected String[] getCandidatePaths() {
        String searchPaths[];
        if (fileType.usesSuffixPair) {
            searchPaths = new String[]{dir + baseName + fileType.getSuffixA(),
                dir + baseName + fileType.getSuffixB()};
        } else {
            searchPaths = new String[]{dir + filename};
        }
        if (fileType.isMeshType) {
            searchPaths = withSuffixes(searchPaths, ".mesh", null);
        }

        searchPaths = withSuffixes(searchPaths, Checksum.encryptedMarker(), null);

        if (sourceType == SourceType.ASSETS) {
            searchPaths = withSuffixes (searchPaths, null, ".mp3");
        }

        return searchPaths;
    }

    /**
     * db: sources exist when getItem finds an item; others exist when openStream(true) returns a
     * stream, which is closed at once. The open also updates isMesh and wasFiltered through
     * wrapStream, which isMeshOpened and isFiltered rely on.
     */
    public boolean exists() {
        boolean result = true;
        if (sourceType == SourceType.DB) {
            result = getItem() != null;
        } else {
            InputStream in = openStream(true);
            if (in == null) {
                result = false;
            } else {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore now not-open stream
                }
            }
        }
        return result;
    }

    /**
     * Compares dirPrefix, baseName and fileType, so different suffixes of one type count as equal;
     * files without a suffix compare by filename, and db: sources, which have null fields, compare
     * by full path.
     */
    public boolean isSameSource(ResourceLocator other) {
        boolean result;
        if (isDb() || other.isDb()) {
            result = fullPath.equals(other.fullPath);
        } else {
            result = (dirPrefix.equals(other.dirPrefix) &&
                      (baseName == null ? other.baseName == null && filename.equals(other.filename)
                                        : baseName.equals(other.baseName)) &&
                      fileType == other.fileType);
        }
        return result;
    }

    @Override
    public String toString() {
        return sourceString;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fullPath == null) ? 0 : fullPath.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the same runtime class before delegating to isSameSource, so instances of
        // different subclasses are never equal.
        if (getClass() != obj.getClass())
            return false;
        ResourceLocator other = (ResourceLocator) obj;
        return isSameSource(other);
    }

    /**
     * Implementations return null when no candidate opens; the openStream wrappers above turn that
     * into FatalException.
     */
    protected abstract InputStream openStream(boolean tryRetrieving);

    public abstract GameItem getItem ();

}
