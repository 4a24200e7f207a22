/*
 * Keeps an axis-aligned box as a min and max corner that only grows as points or other boxes are
 * folded in, then derives center, extents and enclosing radii from those corners. The corners
 * start from the values given by Vector3.createPosInfinity and createNegInfinity, and reset
 * restores those values. The growth methods only ever lower min and raise max, so the first point
 * added sets both corners.
 */
package unnamed;

// mutable axis-aligned bounding box
public final class Bounds
{
    public final Vector3 min = Vector3.createPosInfinity();
    public final Vector3 max = Vector3.createNegInfinity();

    /**
     * Overwrites both corners with the input's corners instead of enlarging this box; unionWith is
     * the growing variant.
     */
    public void mergeFrom(Bounds input)
    {
        min.copyFrom(input.min);
        max.copyFrom(input.max);
    }

    public void reset()
    {
        min.setPosInfinity();
        max.setNegInfinity();
    }

    public void include(Vector3 input)
    {
        min.expandMin(input);
        max.expandMax(input);
    }

    /**
     * Same test as include but on raw floats; each axis is checked on its own, so one point can
     * lower min.x and raise max.z in the same call.
     */
    public void includePoint(float x, float y, float z)
    {
        if (x < min.x) min.x = x;
        if (y < min.y) min.y = y;
        if (z < min.z) min.z = z;

        if (x > max.x) max.x = x;
        if (y > max.y) max.y = y;
        if (z > max.z) max.z = z;
    }

    public void unionWith(Bounds input)
    {
        min.expandMin(input.min);
        max.expandMax(input.max);
    }

    public Vector3 getCenter()
    {
        return centerInto(new Vector3());
    }

    public Vector3 centerInto(Vector3 out)
    {
        out.lerp(min, max, 0.5f);
        return out;
    }

    public float getCenterX()
    {
        return 0.5f * (min.x + max.x);
    }

    public float getCenterZ()
    {
        return 0.5f * (min.z + max.z);
    }

    /**
     * Pushes the negated center, e.g. min (0,0,0) and max (4,2,6) push (-2,-1,-3), so whatever is
     * drawn next has the box center at the origin.
     */
    public void translateToCenter(GameClock clock)
    {
        clock.pushTranslate(
            -0.5f * (min.x + max.x),
            -0.5f * (min.y + max.y),
            -0.5f * (min.z + max.z));
    }

    public float getWidth()
    {
        return max.x - min.x;
    }

    public float getHeight()
    {
        return max.y - min.y;
    }

    public float getDepth()
    {
        return max.z - min.z;
    }

    // radius of the bounding sphere
    public float getRadius()
    {
        // Half-diagonal of the box: a 2 by 2 by 1 box gives halves 1, 1 and 0.5, so the radius is
        // sqrt(2.25) = 1.5.
        float x = 0.5f * getWidth();
        float y = 0.5f * getHeight();
        float z = 0.5f * getDepth();
        return (float)Math.sqrt(x * x + y * y + z * z);
    }

    // radius of the bounding circle in the xz plane
    public float getRadiusXZ()
    {
        // Same half-diagonal with y ignored, e.g. width 6 and depth 8 give sqrt(9 + 16) = 5.
        float x = 0.5f * getWidth();
        float z = 0.5f * getDepth();
        return (float)Math.sqrt(x * x + z * z);

    }

    /**
     * Largest of the three edge lengths; Castle divides by it to scale models to a target size.
     */
    public float getMaxExtent()
    {
        return Math.max(getWidth(), Math.max(getHeight(), getDepth()));
    }

    @Override
    public String toString()
    {
        return "min: " + min + " max: " + max;
    }

}
