/*
 * State is a rotation quaternion and a translation vector changed in place; most operations write
 * into a caller's out Bone or Vector3 instead of allocating, with each instance's tmpV as scratch.
 * add and relativeTo give composition and inverse, interpolate blends two transforms, and toMatrix
 * and multiplyInto turn a transform or its inverse into an SwMatrix.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A rigid transform: a rotation followed by a translation. In a skeleton, index is the parent
 * bone's index (-1 for the root). Composing a.add(b, out) gives out = a * b (b applied first).
 */
public class Bone {
    private static Logger log = new Logger(Bone.class);
    public static final Bone IDENTITY = new Bone();

    public String name;
    public int index;
    public final Quaternion rotation = new Quaternion(0, 0, 0, 1);
    public final Vector3 translation = new Vector3();
    /**
     * Scratch for add and relativeTo; it carries nothing between calls.
     */
    private final Vector3 tmpV = new Vector3();

    public Bone() {
    }

    /**
     * Unlike set, also copies name and index.
     */
    public Bone(Bone that) {
        set(that);
        name = that.name;
        index = that.index;
    }

    public Bone(Quaternion rotation, Vector3 translation) {
        this.rotation.copyFrom(rotation);
        this.translation.copyFrom(translation);
    }

    public Bone(String name, int parent, Quaternion rotation, Vector3 translation) {
        this(rotation, translation);
        this.name = name;
        this.index = parent;
    }

    /**
     * A new bone per call, so callers may change it without altering IDENTITY.
     */
    public static Bone identity() {
        return new Bone();
    }

    public static void copy(Bone from, Bone to) {
        to.set(from);
    }

    /** Copies the transform only; name and index stay. */
    public void set(Bone that) {
        rotation.copyFrom(that.rotation);
        translation.copyFrom(that.translation);
    }

    public void reset() {
        rotation.setIdentity();
        translation.set(0, 0, 0);
    }

    public void checkValid() {
        if (rotation.isNaN() || translation.isNaN()) log.error("invalid transform ", this);
    }

    public void warnIfNaN() {
        rotation.warnIfNaN();
        translation.warnIfNaN();
    }

    /** out = this * that; out may be this or that. */
    public void add(Bone that, Bone out) {
        // Example: this turns 90 degrees about z and moves (1,0,0), that moves (1,0,0); rotating
        // gives (0,1,0), plus (1,0,0) makes out's translation (1,1,0). It is built in tmpV before
        // out is written.
        rotation.rotateVector(that.translation, tmpV);
        tmpV.add(translation);
        rotation.multiplyInto(that.rotation, out.rotation);
        out.translation.copyFrom(tmpV);
    }

    /** out = the inverse of this; out may be this. */
    public void relativeTo(Bone out) {
        // For a unit rotation the conjugate is the inverse, and the translation becomes -(R^-1 t);
        // identity rotation with (2,0,0) gives (-2,0,0).
        rotation.conjugateTo(out.rotation);
        out.rotation.rotateVector(translation, tmpV);
        out.translation.set(-tmpV.x, -tmpV.y, -tmpV.z);
    }

    /** this = a blended towards b by t (0 gives a, 1 gives b). */
    public void interpolate(Bone a, Bone b, float t) {
        translation.lerp(a.translation, b.translation, t);
        rotation.slerp(a.rotation, b.rotation, t);
    }

    public float distanceTo(Bone that) {
        return translation.distance(that.translation);
    }

    /** Reflects the transform in the plane x = 0. */
    public void mirrorX() {
        // Negating the y and z quaternion parts keeps turns about x and reverses turns about y and
        // z, as the mirror image needs.
        translation.x = -translation.x;
        rotation.y = -rotation.y;
        rotation.z = -rotation.z;
    }

    /** out = this rotated about the origin by q. */
    public void rotateBy(Quaternion q, Bone out) {
        // q is applied after this transform, so both translation and rotation are turned.
        q.rotateVector(translation, out.translation);
        q.multiplyInto(rotation, out.rotation);
    }

    public void translate(Vector3 v) {
        translation.add(v);
    }

    public void transformPoint(Vector3 in, Vector3 out) {
        rotation.rotateVector(in, out);
        out.add(translation);
    }

    /** Moves a ray: its origin as a point, its direction as a direction. */
    public void transform(BonePose in, BonePose out) {
        transformPoint(in.origin, out.origin);
        rotation.rotateVector(in.direction, out.direction);
    }

    public void toMatrix(SwMatrix matrix) {
        rotation.toMatrixArray(matrix.values);
        // Elements 12 to 14 are the translation column of a column-major 4x4 matrix.
        matrix.values[12] = translation.x;
        matrix.values[13] = translation.y;
        matrix.values[14] = translation.z;
    }

    /** Writes the inverse of this as a matrix, using tmp as scratch. */
    public void multiplyInto(SwMatrix out, Bone tmp) {
        // tmp is overwritten with the inverse; this stays unchanged.
        relativeTo(tmp);
        tmp.toMatrix(out);
    }

    /** Layout in a .mesh skin: UTF name, int parent index, rotation x y z w, translation x y z. */
    public void read(DataInputStream stream, BoneReader reader) throws IOException {
        name = stream.readUTF();
        index = stream.readInt();
        // 28 bytes: four rotation floats then three translation floats, loaded at once and read in
        // that order.
        reader.loadBytes(stream, 7 * 4);
        rotation.readFrom(reader);
        translation.readFrom(reader);
    }

    @Override
    public String toString() {
        return "Bone " + name + " " + rotation + " " + translation;
    }
}
