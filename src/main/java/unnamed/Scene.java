package unnamed;

/* parse hints passed to the loaders */
public class Scene implements Cloneable
  {
    public String signature;
    public boolean cacheEnabled = true;
    public boolean loadTextures = true;
    public boolean verbose = false;
    public Scene()
      {
      }

    @Override
    public Object clone()
      {
        return copy();
      }

    /**
     * A shallow clone is enough here because every field is a primitive or a String.
     */
    public Scene copy()
      {
        try
          {
            return (Scene) super.clone();
          }
        catch (CloneNotSupportedException e)
          {
            throw new SwException("clone?", e);
          }
      }
  }
