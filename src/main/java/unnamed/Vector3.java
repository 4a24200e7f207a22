/*
 * Mutable 3D vector math for points and directions: arithmetic, bounds expansion, interpolation,
 * normalization, cross products, perpendicular bases and reading from streams. Methods either
 * update this vector in place or write into a caller-supplied out vector. The infinity factories
 * supply starting values for expandMin and expandMax.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

/**NOT THREAD SAFE. Mutable 3D vector class. */
public final class Vector3 {
  private static Logger log = new Logger(Vector3.class); 

  
  public float x, y, z;
  
  /**
   * Negative infinity is the starting value for a bound grown with expandMax, since any finite
   * component exceeds it; createPosInfinity plays the same role for expandMin.
   */
  public static Vector3 createNegInfinity() {
    Vector3 vector = new Vector3();
    vector.setNegInfinity();
    return vector;
  }

  public static Vector3 createPosInfinity() {
    Vector3 vector = new Vector3();
    vector.setPosInfinity();
    return vector;
  }

  public void setNegInfinity() {
    y = z = x = Float.NEGATIVE_INFINITY;
  }

  public void setPosInfinity() {
    y = z = x = Float.POSITIVE_INFINITY;
  }
  
  //---------- Static Methods ----------

  public static void swap(Vector3 a, Vector3 b) {
    float x = a.x;
    float y = a.y;
    float z = a.z;
    a.x = b.x;
    a.y = b.y;
    a.z = b.z;
    b.x = x;
    b.y = y;
    b.z = z;
  }
  
  //---------- Constructors ----------
  
  public Vector3() {}
  
  public Vector3(Vector3 that) {
    x = that.x;
    y = that.y;
    z = that.z;
  }
  
  public Vector3(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  
  //---------- Public Methods ----------
  
  public void copyFrom(Vector3 that) {
    this.x = that.x;
    this.y = that.y;
    this.z = that.z;
  }
  
  public void set(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }
  
  public void addInto(Vector3 that, Vector3 out) {
    out.x = this.x + that.x;
    out.y = this.y + that.y;
    out.z = this.z + that.z;
  }

  public void add(Vector3 that) {
    x += that.x;
    y += that.y;
    z += that.z;
  }

  public void subtractInto(Vector3 that, Vector3 out) {
    out.x = this.x - that.x;
    out.y = this.y - that.y;
    out.z = this.z - that.z;
  }

  public void scale(float scalar) {
    x *= scalar;
    y *= scalar;
    z *= scalar;
  }

  /**Expand to contain given vector. */
  public void expandMin(Vector3 that) {
    // The update works per component, so the result need not equal any one input: min of (1, 5, 2)
    // and (3, 0, 4) gives (1, 0, 2).
    if (that.x < this.x) this.x = that.x;
    if (that.y < this.y) this.y = that.y;
    if (that.z < this.z) this.z = that.z;
  }

  /**Expand to contain given vector. */
  public void expandMax(Vector3 that) {
    if (that.x > this.x) this.x = that.x;
    if (that.y > this.y) this.y = that.y;
    if (that.z > this.z) this.z = that.z;
  }
  
  /**Sets vector to midpoint between a and b. */
  public void midpoint(Vector3 a, Vector3 b) {
    this.x = (a.x + b.x) * 0.5f;
    this.y = (a.y + b.y) * 0.5f;
    this.z = (a.z + b.z) * 0.5f;
  }

  public float maxComponent() {
    // The comparison is signed, not by magnitude: (-5, 1, 2) yields 2.
    float max = this.x > this.y ? this.x : this.y;
    return this.z > max ? this.z : max;
  }
  
  public void lerp(Vector3 a, Vector3 b, float t) {
    float inv_t = 1 - t;
    // t = 0 yields a and t = 1 yields b, while values outside 0 to 1 extrapolate. this may be a or
    // b, since each component reads only its own inputs.
    this.x = inv_t * a.x + t * b.x;
    this.y = inv_t * a.y + t * b.y;
    this.z = inv_t * a.z + t * b.z;
  }
  
  public float distance(Vector3 that) {
    final float dx = this.x - that.x;
    final float dy = this.y - that.y;
    final float dz = this.z - that.z;
    return (float) Math.sqrt(dx*dx + dy*dy + dz*dz);
  }

  public float distanceSquared(Vector3 that) {
    final float dx = this.x - that.x;
    final float dy = this.y - that.y;
    final float dz = this.z - that.z;
    return dx*dx + dy*dy + dz*dz;
  }

  public float length() {
    return (float) Math.sqrt(x*x + y*y + z*z);
  }

  public float lengthSquared() {
    return x*x + y*y + z*z;
  }

  
  public void normalize() {
    // A zero vector gives an infinite factor and so NaN components; unlike Quaternion.normalize,
    // there is no guard.
    final float l = 1/(float)Math.sqrt(x*x + y*y + z*z);
    x *= l;
    y *= l;
    z *= l;
  }

  public boolean isNormalized() {
    // The tolerance applies to the squared length.
    return Math.abs(1 - (x*x + y*y + z*z)) < 1e-5;
  }

  public float dot(Vector3 that) {
    return this.x*that.x + this.y*that.y + this.z*that.z;
  }

  public void cross(Vector3 that, Vector3 out) {
    // The temporaries let out be this or that without corrupting later components.
    float crossx = this.y*that.z - this.z*that.y;
    float crossy = this.z*that.x - this.x*that.z;
    float crossz = this.x*that.y - this.y*that.x;
    out.x = crossx;
    out.y = crossy;
    out.z = crossz;
  }
  
  public void rotateX90() {
		// Maps (x, y, z) to (x, z, -y) in place.
		float newY = this.z;
		float newZ = -this.y;
		this.y = newY;
		this.z = newZ;
  }
  
  public Vector3 rotatedX90() {
		// Returns a new vector (x, -z, y), which reverses rotateX90's mapping, and leaves this
		// unchanged.
		Vector3 out = new Vector3();
		out.x = this.x;
		out.y = -this.z;
		out.z = this.y;
    return out;
  }

  public boolean isEqualTo(Vector3 that) {
    // Floats are compared exactly: NaN components never match, and 0.0 equals -0.0.
    return this.x == that.x && this.y == that.y && this.z == that.z;
  }

  //---------- Testing ----------
  
  public void warnIfNaN() {
    if (Float.isNaN(x) || Float.isNaN(y) || Float.isNaN(z)) {
      log.error("Vector has NaN: " + this);
    }
  }
  
  public boolean isNaN() {
    return Float.isNaN(x) || Float.isNaN(y) || Float.isNaN(z);
  }

  public void setNaN() {
    z = y = x = Float.NaN;
  }
  
  //---------- Misc ----------
  
  public void randomizeDirection(Random random) {
    // The result has unit length because x² + y² = r and z² = 1 - r; theta picks the angle in the
    // x-y plane, and the sign of z is chosen at random.
    float theta = 6.2831855f * random.nextFloat();
    float r = random.nextFloat();
    float vx = (float) Math.sqrt(r);
    float vz = (float) Math.sqrt(1 - r);
    x = vx * (float) Math.cos(theta);
    y = vx * (float) Math.sin(theta);
    z = (random.nextBoolean() ? -vz : vz);
  }

  public static void orthonormalize(Vector3 a, Vector3 b) {
    // Gram-Schmidt step: a becomes unit length, and b loses its component along a before being
    // normalized; a b parallel to a becomes zero and then NaN.
    a.normalize();
    float p = b.dot(a);
    b.x = b.x - p * a.x;
    b.y = b.y - p * a.y;
    b.z = b.z - p * a.z;
    b.normalize();
  }

  public Axis dominantAxis() {
    float absX = Math.abs(x);
    float absY = Math.abs(y);
    float absZ = Math.abs(z);
    // Ties go to the later axis: (1, 1, 0) gives Y and (1, 0, 1) gives Z.
    if (absX > absY) {
      if (absX > absZ) return Axis.X;
      else return Axis.Z;
    } else {
      if (absY > absZ) return Axis.Y;
      else return Axis.Z;
    }
  }

  public void perpendicularBasis(Vector3 outVector1, Vector3 outVector2, 
      Vector3 scratchVector) {

    // Writes 1 only to the two components other than the dominant one; the dominant component
    // keeps whatever value outVector1 already held.
    switch (dominantAxis()) {
    case X: outVector1.z = outVector1.y = 1; break;
    case Y: outVector1.z = outVector1.x = 1; break;
    case Z: outVector1.y = outVector1.x = 1; break;
    }
    
    // Working on a copy keeps this unchanged. After orthonormalize, outVector1 is a unit vector
    // perpendicular to this, and crossing the unit copy with it gives a third unit vector
    // perpendicular to both.
    scratchVector.copyFrom(this);
    orthonormalize(scratchVector, outVector1);
    scratchVector.cross(outVector1, outVector2);
  }

  public void readFrom(DataInputStream stream) throws IOException {
    // Each value is a big-endian float, the same layout BoneReader decodes.
    x = stream.readFloat();
    y = stream.readFloat();
    z = stream.readFloat();
  }
  
  public void readFrom(BoneReader reader) {
    // Consumes 12 bytes from data already loaded into the reader.
    x = reader.readFloat();
    y = reader.readFloat();
    z = reader.readFloat();
  }
  
  //---------- Object Methods ----------
  
  @Override
  public String toString() {
    return StringUtil.format("(%10.3f %10.3f %10.3f)", x, y, z);
  }
  
}
