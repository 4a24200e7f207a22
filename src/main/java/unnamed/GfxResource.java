package unnamed;

// Base class for graphics resources that can be invalidated (losing their state) by a change to the gfx context.
public abstract class GfxResource  {
    private static Logger log = new Logger(GfxResource.class);

    /**
     * Raised each time the context is lost. Resources compare their stored value against it to
     * tell that their GL ids are stale.
     */
    private static int gfxGeneration = 0;
    
    /**
     * -1 means the resource was never provisioned, so it never counts as valid.
     */
    private int contextGeneration = -1;
    
    /**
     * Call on context loss or recreation. Every resource then rebuilds on its next use.
     */
    public static void invalidateGfxContext() {
        log.debug("invalidateGfxContext");
        ++gfxGeneration;
    }
    
    protected static final int currentGeneration() {
        return gfxGeneration;
    }
    
    // Drop any references to GL textures.
    public static synchronized void releaseResources() {
        TextureImpl.releaseAll();
    }
    
    // Is the context provisioned by markGfxContextValid still present?
    protected final boolean isGfxContextValid() {
        return contextGeneration != -1 && contextGeneration == currentGeneration();
    }
    
    // Associate this shader/program with the current gfx context.
    protected final void markGfxContextValid() {
        contextGeneration = currentGeneration(); // the context in which this resource is defined
    }
}
