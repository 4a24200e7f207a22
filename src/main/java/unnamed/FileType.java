/*
 * Maps each file kind to its suffix and to whether it is a mesh type. Every constant takes a
 * single suffix, so suffixB is always null and usesSuffixPair always false. matches compares a
 * suffix with suffixA or suffixB.
 */
package unnamed;

/**
 * The kind of file a source names, found from its lowercased suffix. Mesh types may also be
 * stored as a converted "X.mesh" beside the original; a pair type is tried under both suffixes.
 */
public enum FileType {
    MESH(false, ".mesh"),
    OBJ(true, ".obj"),
    UNREAL_PSK(true, ".psk"),
    UNREAL_PSA(false, ".psa"),
    COLLADA(true, ".dae"),
    MD5_MESH(true, ".md5mesh"),
    MD5_ANIM(false, ".md5anim"),
    XAF(false, ".xaf"),
    FX(false, ".fx"),
    FRAG_SHADER(false, ".slf"),
    VERTEX_SHADER(false, ".slv"),
    JPG(false, ".jpg"),
    PNG(false, ".png"),
    UNKNOWN(false, null);

    public final boolean isMeshType;
    public final boolean usesSuffixPair;
    private final String suffixA;
    private final String suffixB;

    FileType(boolean isMeshType, String suffix) {
        this.isMeshType = isMeshType;
        this.usesSuffixPair = false;
        this.suffixA = suffix;
        this.suffixB = null;
    }

    public String getSuffixA() {
        return suffixA;
    }

    public String getSuffixB() {
        return suffixB;
    }

    /** suffix is lowercased and starts with the dot. */
    public boolean matches(String suffix) {
        // The comparison is exact, so ".OBJ" does not match OBJ, and UNKNOWN, having no suffix,
        // matches nothing; a null argument throws.
        return suffix.equals(suffixA) || suffix.equals(suffixB);
    }
}
