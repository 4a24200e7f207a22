/*
 * Adds a name, description and asset path to the base model, filled during field deserialization
 * after the base has handled "id" and "v". Lock state combines a locked flag with visibility and
 * is ignored in debug mode. Subclasses supply create to build a RenderNode, and createDefault
 * calls it with no resource cache.
 */
package unnamed;

public abstract class NamedModel
    extends BaseModel {
    private final static Logger log = new Logger(NamedModel.class);
    private String name;
    private String description;
    private String assetPath;
    protected boolean locked = false;
    protected boolean visible = true;

    protected NamedModel() {
    }

    protected NamedModel(String[] fields, String[] values) {
        super(fields, values);
    }

    /**
     * Copies only the three strings; id, version, locked and visible keep their current values.
     */
    protected void copyFrom(NamedModel other) {
        name = other.getName();
        description = other.getDescription();
        assetPath = other.getAssetPath();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public String getAssetPath() {
        return assetPath;
    }

    @Override
    protected boolean deserializeField(String key, String value) {
        // Returns true if either the base or this level handled the key.
        boolean ok = true;
        if (!super.deserializeField(key, value)) {
            if (key.equals("name")) {
                name = value;
            }
            else if (key.equals("description")) {
                this.description = value;
            }
            else if (key.equals("assetPath")) {
                assetPath = value;
            }
            else {
                ok = false;
            }
        }
        return ok;
    }

    public boolean isLocked() {
        // Always false in debug mode; otherwise true when locked is set or the model is not
        // visible.
        return !StringUtil.isDebugMode()
                && (((locked) || !isVisible()));
    }

    public boolean isVisible() {
        return visible;
    }

    protected ResourceSource getAssetUrl(String qual) {
        // Example: assetPath "maps/a", qual "_s" and version 3 give "maps/a_s?v=3".
        return StringUtil.isEmptyString(assetPath)
                ? null
                : new ResourceSource(assetPath + qual + "?v=" + version);
    }

    public boolean isLocal() {
        // A null path counts as local; only paths starting with "s3:" are not local.
        return (assetPath == null) || !assetPath.startsWith("s3:");
    }

    public SpinMode getLoadingStyle() {
        return SpinMode.SPIN;
    }

    /**
     * Creates a RenderNode without a resource cache.
     */
    public final RenderNode createDefault() {
        ResourceCache proxyCache = null;
        return create(proxyCache);
    }

    public abstract RenderNode create(final ResourceCache proxyCache);
}
