/*
 * Wall themes, each with a short code and lit and plain textures under the themed rooms texture
 * folder. fromCode looks a theme up by code, and textureFor picks the texture that matches a wall
 * shape's name.
 */
package unnamed;

public enum WallTheme {
    BRICK(1, "stonewallLit_brick.jpg", "stonewallPlain_brick.jpg"),
    YELLOW(2, "stonewallLit_ylw.jpg", "stonewallPlain_ylw.jpg"),
    BLACK_STONE(3, "stonewallLit_blstone.jpg", "stonewallPlain_blstone.jpg"),
    CHURCH(4, "stonewallLit_church.jpg", "stonewallPlain_church.jpg"),
    MORTAR4(5, "stonewallLit_mortar.jpg", "stonewallPlain_mortar.jpg");

    public final short code;
    public final ResourceSource litTexture;
    public final ResourceSource plainTexture;

    WallTheme(int code, String litTextureFile, String plainTextureFile) {
        this.code = (short) code;
        litTexture = new ResourceSource("assets:castle/rooms/textures/themed/" + litTextureFile);
        plainTexture = new ResourceSource("assets:castle/rooms/textures/themed/" + plainTextureFile);
    }

    /**
     * Linear scan over the constants that returns the theme with the matching code, or null when
     * none matches.
     */
    public static WallTheme fromCode(short encoded) {
        WallTheme[] values = values();
        int i = 0;
        int j = values.length;

        while (i < j) {
            WallTheme theme = values[i];
            if (theme.code == encoded) {
                return theme;
            }
            i++;
        }
        return null;
    }

    final ResourceSource textureFor(Shape shape) {
        ResourceSource overrideTexture = null;
        // When the registry holds an entry under this key, both wall shapes use the cow texture
        // instead of the theme's own.
        if (Registry.get(-7965691261363958974L) != null) {
            overrideTexture = new ResourceSource("assets:castle/rooms/textures/themed/cow.jpg");
        }
        // Only the two stonewall shape names map to a texture; any other shape returns null.
        if (shape.name.equals("stonewallLit_JPG")) {
            if (overrideTexture == null) {
                return this.litTexture;
            } else {
                return overrideTexture;
            }
        } else if (shape.name.equals("stonewallPlain_JPG")) {
            if (overrideTexture == null) {
                return this.plainTexture;
            } else {
                return overrideTexture;
            }
        } else {
            return null;
        }
    }
}
