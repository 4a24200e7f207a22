package unnamed;

/**
 * Location of one attribute or uniform in its owning program. -1 means the name was not found.
 */
public final class  GlLocation {
    final ShaderProgram owner;

    private int location;

    private String name;

    GlLocation(ShaderProgram owner, String name, int loc) {
        this.owner = owner;
        this.name = name;
        this.location = loc;
    }

    public int getLocation() {
        // Only logs and still returns -1. GL ignores uniform calls at location -1.
        if (location == -1) {
            ShaderProgram.log.error("Location was not found: " + name);
        }

        // The cached location is still returned if the gfx context has changed since linking.
        if (!owner.isGfxContextValid()) {
            ShaderProgram.log.warn("gfx context has changed");
        }

        return location;
    }

    /**
     * Check this first for optional names so getLocation does not log an error.
     */
    public boolean exists() {
        return location != -1;
    }

}
