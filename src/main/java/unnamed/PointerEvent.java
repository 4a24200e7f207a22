package unnamed;

/**
 * An event for a touch at a target position.
 */
public class PointerEvent
{
    /**
     * Shared by all events; the first event gets number 1 and each later one gets the next
     * integer.
     */
    private static Integer nextNumber = 1;

    /** Eye ray. */
    public final BonePose eyeRay = new BonePose();

    /** System-assigned unique number */
    public final int number;

    /** target x,y */
    public final float x, y;

    public final boolean doubleClick;

    /**
     * Constructs an event.
     * @param x target x
     * @param y target y
     * @param doubleClick true if a double-click
     */
    public PointerEvent(float x, float y, boolean doubleClick)
    {
        this.x = x;
        this.y = y;
        this.doubleClick = doubleClick;
        synchronized (nextNumber)
        {
            this.number = nextNumber++;
        }
    }

    /**
     * Returns a textual description of the object.
     * Debugging method - no translation.
     * @return object description
     */
    @Override
    public String toString()
    {
        return number
                + ": (" + x + "," + y + ")"
                + " doubleClick " + doubleClick + ", eyeRay " + eyeRay;
    }
}
