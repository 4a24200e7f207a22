package unnamed;

/* parse hints passed to the loaders */
public class Scene implements Cloneable
  {
    public String signature;
    public boolean cacheEnabled = true;
    public boolean loadTextures = true;
    public boolean verbose = false;
    /** PSK: compute vertex normals for lighting (merging duplicate points and wedges first). */
    public boolean willBeLit = false;
    /** PSK: merge points with equal positions and weights. */
    public boolean dedupePoints = false;
    /** PSK: passed to MeshVertices as its interleaved flag. */
    public boolean hasExtras = false;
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
            throw new FatalException("clone?", e);
          }
      }
  }
