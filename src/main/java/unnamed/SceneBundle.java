/*
 * Groups a MapLevel, a Castle and a WorldMap into one object whose final fields are set once.
 */
package unnamed;

import com.garvinex.swords.activity.MapLevel;

public class SceneBundle
{
    public final MapLevel view;
    public final Castle model;
    public final WorldMap camera;

    public SceneBundle(MapLevel view, Castle model, WorldMap camera)
    {
        this.view = view;
        this.model = model;
        this.camera = camera;
    }
}
