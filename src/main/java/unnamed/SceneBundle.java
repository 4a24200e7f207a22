package unnamed;

import com.garvinex.swords.activity.ViewProvider;

/**
 * Groups a view, model and camera in final fields set once at construction.
 */
public class SceneBundle
{
    public final ViewProvider view;
    public final Castle model;
    public final WorldMap camera;

    public SceneBundle(ViewProvider view, Castle model, WorldMap camera)
    {
        this.view = view;
        this.model = model;
        this.camera = camera;
    }
}
