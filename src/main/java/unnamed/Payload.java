/*
 * Defines a nested record held by MeasurementRecord as field 201, with optional fields numbered 1,
 * 3 and 4 and no field 2. a and cL use the same null-check pattern as the other records.
 */
package unnamed;

import com.google.android.gms.internal.aap;
import com.google.android.gms.internal.aaq;
import com.google.android.gms.internal.aaw;

public final class Payload extends aaw {
    public Long key = null; // 1.
    public String label = null; // 3.
    public byte[] data = null; // 4.

    public Payload() {
    }

    @Override
    public void a(aap output) throws aaq {
        if (key != null) {
            output.a(1, key);
        }
        if (label != null) {
            output.l(3, label);
        }
        // Only null skips the bytes; a zero-length array is still passed to output.a and counted
        // by aap.b.
        if (data != null) {
            output.a(4, data);
        }
        super.a(output);
    }

    @Override
    protected int cL() {
        int size = super.cL();
        if (key != null) {
            size += aap.c(1, key);
        }
        if (label != null) {
            size += aap.m(3, label);
        }
        if (data != null) {
            size += aap.b(4, data);
        }
        return size;
    }
}
