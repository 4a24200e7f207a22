/*
 * Holds one float as raw int bits in slot 0 of a one-element view of a list supplied by the
 * registry. Every read and write goes through that view's get and set.
 */
package unnamed;

import java.util.List;

public class FloatCell {
    private static final Logger log = new Logger(FloatCell.class);

    private List<Integer> backing = null;

    public FloatCell() {
        init();
    }

    public FloatCell(float value) {
        init();
        setValue(value);
    }

    private void init() {
        //noinspection unchecked
        List<Integer> singleton = (List<Integer>)(List<?>) Registry.get(-3299789141572873167L);
        log.assertNotNull(singleton, "null factory");
        backing = singleton.subList(0, 1);
    }

    public float get() {
        return Float.intBitsToFloat((backing.get(0)));
    }

    public void setValue(float val) {
        backing.set(0, Float.floatToRawIntBits(val));
    }

    @Override
    public String toString() {
        return Float.toString(get());
    }
}
