/*
 * Holds the last matrix the carousel drew an item with, plus a rest position read from that matrix
 * on demand.
 */
package unnamed;

public class ItemState {

    public Vector3 restPosition;
    public final SwMatrix transform = new SwMatrix();
    public final GameItem key;

    @Override
    public Object clone() {
        return copy();
    }

    public ItemState(GameItem key) {
        this.key = key;
    }

    /**
     * The copy leaves restPosition null; snapshot must run on it before restPosition is read.
     */
    public ItemState copy() {
        ItemState state = new ItemState(key);
        state.transform.set(transform);
        return state;
    }

    public void snapshot() {
        restPosition = new Vector3();
        transform.decompose(restPosition, null, null);
    }
}
