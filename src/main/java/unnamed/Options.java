/*
 * Defines a nested record of four optional fields that MeasurementRecord holds as field 38. a
 * writes each non-null field under its number and then calls super.a, and cL adds the matching aap
 * terms to super.cL().
 */
package unnamed;

import com.google.android.gms.internal.aap;
import com.google.android.gms.internal.aaq;
import com.google.android.gms.internal.aaw;

public final class Options extends aaw {
    public Long value = null; // 1.
    public Integer kind = null; // 2.
    public Boolean active = null; // 3.
    public Integer level = null; // 4.

    /**
     * Unlike MeasurementRecord and Span, the constructor calls no clear method, so aBG keeps
     * whatever value aaw gives it.
     */
    public Options() {
    }

    @Override
    public void a(aap output) throws aaq {
        if (value != null) {
            output.a(1, value);
        }
        if (kind != null) {
            output.z(2, kind);
        }
        if (active != null) {
            output.i(3, active);
        }
        if (level != null) {
            output.z(4, level);
        }
        super.a(output);
    }

    @Override
    protected int cL() {
        int size = super.cL();
        if (value != null) {
            size += aap.c(1, value);
        }
        if (kind != null) {
            size += aap.A(2, kind);
        }
        if (active != null) {
            size += aap.j(3, active);
        }
        if (level != null) {
            size += aap.A(4, level);
        }
        return size;
    }
}
