/*
 * Keeps a 4x4 transform in a public float[16]. The standard operations are wrapped around
 * android.opengl.Matrix, while multiply, the point and direction transforms, decomposition,
 * quaternion extraction and shader packing are written by hand. Callers read and write values
 * directly, and all methods work on that one array.
 */
package unnamed;

import android.opengl.Matrix;

/**
 * A 4x4 matrix in column-major order (values[12..14] are the translation), as OpenGL and
 * android.opengl.Matrix use it. Operations post-multiply, like Matrix.translateM.
 */
public class SwMatrix {
    private static Logger log = new Logger(SwMatrix.class);

    public final float[] values = new float[16];
    /**
     * Scratch space for invert, multiply and decompose. Their results are built here first and
     * copied last, so their output may be this matrix.
     */
    private final float[] tmp = new float[16];

    public SwMatrix() {
        setIdentity();
    }

    /**
     * Copies all 16 values, so the new matrix shares no array with that.
     */
    public SwMatrix(SwMatrix that) {
        set(that);
    }

    /**
     * Reads 16 floats, column-major, starting at offset; source needs at least offset + 16
     * elements.
     */
    public SwMatrix(float[] source, int offset) {
        System.arraycopy(source, offset, values, 0, 16);
    }

    public void set(SwMatrix that) {
        System.arraycopy(that.values, 0, values, 0, 16);
    }

    public void setIdentity() {
        Matrix.setIdentityM(values, 0);
    }

    public boolean isIdentity() {
        for (int i = 0; i < 16; i++) {
            // The diagonal indices 0, 5, 10 and 15 are exactly those in 0..15 with i % 5 == 0, so
            // they must be 1 and every other entry 0; the comparison is exact, with no tolerance.
            if (values[i] != (i % 5 == 0 ? 1f : 0f)) return false;
        }
        return true;
    }

    public boolean isNaN() {
        for (float v : values) if (Float.isNaN(v)) return true;
        return false;
    }

    public void checkValid() {
        if (isNaN()) log.error("invalid matrix ", this);
    }

    public void warnIfNaN() {
        if (isNaN()) log.warn("NaN in matrix ", this);
    }

    public void invert() {
        // invertM returns false for a singular matrix; its result goes to tmp first, so values
        // stay unchanged when inversion fails.
        if (!Matrix.invertM(tmp, 0, values, 0)) log.error("matrix not invertible ", this);
        else System.arraycopy(tmp, 0, values, 0, 16);
    }

    /** out = this * rhs; out may be this or rhs. */
    public void multiply(SwMatrix rhs, SwMatrix out) {
        float[] a = values, b = rhs.values;
        for (int c = 0; c < 4; c++) {
            for (int r = 0; r < 4; r++) {
                // Element (r, c) is row r of this times column c of rhs, and row r of a
                // column-major array is a[r], a[4+r], a[8+r], a[12+r]. Writing everything to tmp
                // before the copy is what lets out alias an input.
                tmp[c * 4 + r] = a[r] * b[c * 4] + a[4 + r] * b[c * 4 + 1] + a[8 + r] * b[c * 4 + 2] + a[12 + r] * b[c * 4 + 3];
            }
        }
        System.arraycopy(tmp, 0, out.values, 0, 16);
    }

    /** out = this * (x, y, z, w), divided by the resulting w. */
    public void multiplyPoint(float x, float y, float z, float w, Vector3 out) {
        float[] m = values;
        // rw is the fourth row dotted with the input: 1 for an affine matrix with w = 1, the depth
        // divisor for a projection. A zero rw yields infinity or NaN.
        float rw = m[3] * x + m[7] * y + m[11] * z + m[15] * w;
        out.set((m[0] * x + m[4] * y + m[8] * z + m[12] * w) / rw,
                (m[1] * x + m[5] * y + m[9] * z + m[13] * w) / rw,
                (m[2] * x + m[6] * y + m[10] * z + m[14] * w) / rw);
    }

    public void transformPoint(Vector3 in, Vector3 out) {
        // w = 1 so the translation column applies.
        multiplyPoint(in.x, in.y, in.z, 1f, out);
    }

    /** Transforms the point at in[inOffset..+2] into out[outOffset..+2] (no projective divide). */
    public void transformPoints(float[] in, int inOffset, float[] out, int outOffset) {
        float[] m = values;
        float x = in[inOffset], y = in[inOffset + 1], z = in[inOffset + 2];
        // The fourth row is ignored and nothing is divided, so the result is exact only for affine
        // matrices; in and out may be the same array, since x, y and z are read first.
        out[outOffset] = m[0] * x + m[4] * y + m[8] * z + m[12];
        out[outOffset + 1] = m[1] * x + m[5] * y + m[9] * z + m[13];
        out[outOffset + 2] = m[2] * x + m[6] * y + m[10] * z + m[14];
    }

    /** Like transformPoints without the translation. */
    public void transformDirections(float[] in, int inOffset, float[] out, int outOffset) {
        float[] m = values;
        float x = in[inOffset], y = in[inOffset + 1], z = in[inOffset + 2];
        // Dropping m[12..14] leaves only rotation and scale; results are not renormalized, so a
        // scaled matrix changes their length.
        out[outOffset] = m[0] * x + m[4] * y + m[8] * z;
        out[outOffset + 1] = m[1] * x + m[5] * y + m[9] * z;
        out[outOffset + 2] = m[2] * x + m[6] * y + m[10] * z;
    }

    public void translate(float x, float y, float z) {
        // translateM post-multiplies, so the move happens in this matrix's local frame: after
        // scale(2, 2, 2), translate(1, 0, 0) moves by 2 in the outer frame.
        Matrix.translateM(values, 0, x, y, z);
    }

    public void translate2(Vector3 v) {
        translate(v.x, v.y, v.z);
    }

    public void scale(float x, float y, float z) {
        Matrix.scaleM(values, 0, x, y, z);
    }

    public void scaleUniform(float s) {
        scale(s, s, s);
    }

    /** angle in degrees about the axis (x, y, z). */
    public void rotate(float angle, float x, float y, float z) {
        // rotateM builds the rotation and post-multiplies it, so it also acts in the local frame.
        Matrix.rotateM(values, 0, angle, x, y, z);
    }

    public void setFrustum(float left, float right, float bottom, float top, float near, float far) {
        Matrix.frustumM(values, 0, left, right, bottom, top, near, far);
    }

    /** fovx: horizontal field of view in degrees; aspect: width / height. */
    public void setPerspective(float fovx, float aspect, float near, float far) {
        // right is half the horizontal extent at the near plane. Example: fovx 90 gives tan(45°) =
        // 1, so right = near, and with aspect 2 top = near / 2.
        float right = near * (float) Math.tan(Math.toRadians(fovx) / 2);
        float top = right / aspect;
        setFrustum(-right, right, -top, top, near, far);
    }

    public void getTranslation(Vector3 out) {
        out.set(values[12], values[13], values[14]);
    }

    /** Splits into translation, per-axis scale and rotation matrix; any output may be null. */
    public void decompose(Vector3 translation, Vector3 scale, SwMatrix rotation) {
        if (translation != null) getTranslation(translation);
        // The column lengths give the per-axis scale. They are never negative, so a mirroring
        // scale leaves its reflection in the rotation part.
        float sx = Matrix.length(values[0], values[1], values[2]);
        float sy = Matrix.length(values[4], values[5], values[6]);
        float sz = Matrix.length(values[8], values[9], values[10]);
        if (scale != null) scale.set(sx, sy, sz);
        if (rotation != null) {
            // rotation may be this
            Matrix.setIdentityM(tmp, 0);
            for (int i = 0; i < 3; i++) {
                // Each column is divided by its own length, and a zero-length column gives NaN or
                // infinity; the identity already in tmp supplies the bottom row and a zero
                // translation.
                tmp[i] = values[i] / sx;
                tmp[4 + i] = values[4 + i] / sy;
                tmp[8 + i] = values[8 + i] / sz;
            }
            System.arraycopy(tmp, 0, rotation.values, 0, 16);
        }
    }

    /** The rotation part (orthonormal) as a quaternion. */
    public void toQuaternion(Quaternion q) {
        float[] m = values;
        // Takes the trace branch when the trace is positive, otherwise the branch of the largest
        // diagonal element, which keeps s away from zero. Example: the identity has trace 3, so s
        // = 4 and q = (0, 0, 0, 1). m[6] is row 2 of column 1 and m[9] is row 1 of column 2.
        float trace = m[0] + m[5] + m[10];
        if (trace > 0) {
            float s = (float) Math.sqrt(trace + 1) * 2;
            q.set((m[6] - m[9]) / s, (m[8] - m[2]) / s, (m[1] - m[4]) / s, s / 4);
        } else if (m[0] > m[5] && m[0] > m[10]) {
            float s = (float) Math.sqrt(1 + m[0] - m[5] - m[10]) * 2;
            q.set(s / 4, (m[4] + m[1]) / s, (m[8] + m[2]) / s, (m[6] - m[9]) / s);
        } else if (m[5] > m[10]) {
            float s = (float) Math.sqrt(1 + m[5] - m[0] - m[10]) * 2;
            q.set((m[4] + m[1]) / s, s / 4, (m[9] + m[6]) / s, (m[8] - m[2]) / s);
        } else {
            float s = (float) Math.sqrt(1 + m[10] - m[0] - m[5]) * 2;
            q.set((m[8] + m[2]) / s, (m[9] + m[6]) / s, s / 4, (m[1] - m[4]) / s);
        }
    }

    /** Writes the top three rows (12 floats, row by row) into dst at slot * 12, as uSkinMatrices reads them. */
    public void pack4x32(float[] dst, int slot) {
        // Each slot takes 12 floats, so slot 2 starts at 24; the bottom row is not written.
        int o = slot * 12;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 4; c++) {
                // values[c * 4 + r] is row r of column c, so the output runs row by row: m00 m01
                // m02 m03, then m10 and so on.
                dst[o++] = values[c * 4 + r];
            }
        }
    }

    /** The upper-left 3x3, column-major, as glUniformMatrix3fv takes it. */
    public void toMatrix3x3(float[] out) {
        for (int c = 0; c < 3; c++) {
            // Copies the first three floats of each of the first three columns and skips each
            // column's fourth.
            System.arraycopy(values, c * 4, out, c * 3, 3);
        }
    }

    @Override
    public String toString() {
        return java.util.Arrays.toString(values);
    }
}
