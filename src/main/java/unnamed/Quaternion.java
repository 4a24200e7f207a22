/*
 * Mutable quaternion rotations stored as an x, y, z vector part and a w scalar part, with preset
 * rotations, composition, vector rotation, matrix conversion, axis-angle conversion and
 * interpolation. Several operations assume unit length, which normalize restores. Methods that
 * write a result into another quaternion or vector first read all inputs into locals, so the
 * output may be one of the inputs.
 */
package unnamed;

public final class Quaternion {
  private static Logger log = new Logger(Quaternion.class);
  private static final float SQRT_HALF = (float) Math.sqrt(.5);
  /**
   * Each constant is (x, y, z, w) built from half the rotation angle: SQRT_HALF in one vector slot
   * and in w is a 90 degree turn, since sin 45 and cos 45 both equal it. ROT_X_NEG_90_ALIAS refers
   * to the same object as ROT_X_NEG_90.
   */
  public static final Quaternion ROT_X_90 = new Quaternion(SQRT_HALF, 0, 0, SQRT_HALF);
  public static final Quaternion ROT_X_NEG_90 = new Quaternion(-SQRT_HALF, 0, 0, SQRT_HALF);
  public static final Quaternion ROT_Y_90 = new Quaternion(0, SQRT_HALF, 0, SQRT_HALF);
  public static final Quaternion ROT_Y_NEG_90 = new Quaternion(0, -SQRT_HALF, 0, SQRT_HALF);
  public static final Quaternion ROT_Z_90 = new Quaternion(0, 0, SQRT_HALF, SQRT_HALF);
  public static final Quaternion ROT_120_DIAGONAL = new Quaternion(.5f, .5f, .5f, .5f);
  public static final Quaternion ROT_180_X = new Quaternion(1, 0, 0, 0);
  public static final Quaternion IDENTITY = new Quaternion(0, 0, 0, 1);
  public static final Quaternion ROT_X_NEG_90_ALIAS = ROT_X_NEG_90;
  public static final Quaternion ROT_240_DIAGONAL = new Quaternion(-.5f, .5f, .5f, .5f);

  private static float SCRATCH_A, SCRATCH_B;

  
  public static void swap(Quaternion a, Quaternion b) {
    float x = a.x;
    float y = a.y;
    float z = a.z;
    float w = a.w;
    a.x = b.x;
    a.y = b.y;
    a.z = b.z;
    a.w = b.w;
    b.x = x;
    b.y = y;
    b.z = z;
    b.w = w;
  }

  
  public float x, y, z, w;

  
  public Quaternion() {
    x = y = z = 0;
    w = 1;
  }

  
  public Quaternion(float x, float y, float z, float w) {
    this.x = x;
    this.y = y;
    this.z = z;
    this.w = w;
  }

  
  public Quaternion(Quaternion that) {
    this.x = that.x;
    this.y = that.y;
    this.z = that.z;
    this.w = that.w;
  }

  
  public void setIdentity() {
    x = y = z = 0;
    w = 1;
  }

  
  public void copyFrom(Quaternion that) {
    this.x = that.x;
    this.y = that.y;
    this.z = that.z;
    this.w = that.w;
  }

  
  public void set(float x, float y, float z, float w) {
    this.x = x;
    this.y = y;
    this.z = z;
    this.w = w;
  }

  
  public float length() {
    return (float) Math.sqrt(x * x + y * y + z * z + w * w);
  }

  
  /**
   * The test is on squared length, so the tolerance of 0.0002 around 1 corresponds to about 0.0001
   * on the length itself.
   */
  public boolean isNormalized() {
    float lenSq = x * x + y * y + z * z + w * w;
    return ( lenSq > .9998f && lenSq < 1.0002f );
  }

  
  /**
   * Computes this * v * conjugate, with v treated as a pure quaternion, which is a rotation only
   * for unit quaternions; ROT_Z_90 sends (1, 0, 0) to (0, 1, 0).
   */
  public void rotateVector(Vector3 in, Vector3 out) {
		float vx, vy, vz, w2, x2, y2, z2;
		float dx, dy, dz, dw;

		vx = in.x;
		vy = in.y;
		vz = in.z;
		w2 = this.w;
		x2 = this.x;
		y2 = this.y;
		z2 = this.z;

		dx =  w2 * vx + y2 * vz - z2 * vy;
		dy =  w2 * vy + z2 * vx - x2 * vz;
		dz =  w2 * vz + x2 * vy - y2 * vx;
		dw = -x2 * vx - y2 * vy - z2 * vz;

		out.x = w2 * dx - x2 * dw - z2 * dy + y2 * dz;
		out.y = w2 * dy - y2 * dw - x2 * dz + z2 * dx;
		out.z = w2 * dz - z2 * dw - y2 * dx + x2 * dy;
  }

  
  /**
   * Only the vector part changes, which conjugates in place; for a unit quaternion that gives the
   * inverse rotation.
   */
  public void negate() {
    x = -x;
    y = -y;
    z = -z;
  }

  
  public void conjugateTo(Quaternion that) {
    that.x = -this.x;
    that.y = -this.y;
    that.z = -this.z;
    that.w = this.w;
  }

  
  public void normalize() {
      float len = length();
      // A zero quaternion is left as it is rather than divided by zero.
      if (len>0) {
        len = 1/len;
        x *= len;
        y *= len;
        z *= len;
        w *= len;
      }
  }

  
  public void multiplyInto(Quaternion that, Quaternion outQ) {
    float thisw = this.w;
    float thisx = this.x;
    float thisy = this.y;
    float thisz = this.z;
    float thatw = that.w;
    float thatx = that.x;
    float thaty = that.y;
    float thatz = that.z;

    // Hamilton product this * that
    float w = thisw * thatw - thisx * thatx - thisy * thaty - thisz * thatz;
    // Used with rotateVector, the product applies that's rotation first and then this one.
    float x = thisx * thatw + thisw * thatx + thisy * thatz - thisz * thaty;
    float y = thisy * thatw + thisw * thaty + thisz * thatx - thisx * thatz;
    float z = thisz * thatw + thisw * thatz + thisx * thaty - thisy * thatx;

    outQ.x = x;
    outQ.y = y;
    outQ.z = z;
    outQ.w = w;
  }

  /**Convert to a 4x4 matrix array in column-major order. */
  public void toMatrixArray(float[] m) {
    // The formula assumes unit length. m must hold at least 16 entries, entry 1 is row 1 of column
    // 0, the translation column is zero and m[15] is 1.
    float xx = x * x;
    float xy = x * y;
    float xz = x * z;
    float xw = x * w;
    float yy = y * y;
    float yz = y * z;
    float yw = y * w;
    float zz = z * z;
    float zw = z * w;
    m[0] = 1 - 2 * (yy + zz);
    m[1] = 2 * xy + 2 * zw;
    m[2] = 2 * xz - 2 * yw;
    m[3] = 0;
    m[4] = 2 * xy - 2 * zw;
    m[5] = 1 - 2 * (zz + xx);
    m[6] = 2 * yz + 2 * xw;
    m[7] = 0;
    m[8] = 2 * xz + 2 * yw;
    m[9] = 2 * yz - 2 * xw;
    m[10] = 1 - 2 * (xx + yy);
    m[11] = 0;
    m[12] = 0;
    m[13] = 0;
    m[14] = 0;
    m[15] = 1;
  }


  
  public void toMatrix(SwMatrix matrix) {
    toMatrixArray(matrix.values);
  }

  
  public void rotateX90() {
    // Maps (x, y, z, w) to (x, z, -y, w): the rotation axis moves the same way Vector3.rotateX90
    // moves a vector, and the angle is unchanged.
    float oldY = y;
    y = z;
    z = -oldY;
  }


  
  public void setAxisAngle(float angle, float ax, float ay, float az) {
    // degrees to radians, halved
    angle *= 0.008726646f;
    // The axis is not normalized here, so ax, ay, az should already have unit length; 90 degrees
    // about (0, 0, 1) yields ROT_Z_90.
    float sina = (float) Math.sin(angle);
    x = sina * ax;
    y = sina * ay;
    z = sina * az;
    w = (float) Math.cos(angle);
  }

  
  public float getAxisAngle(Vector3 outAxis) {
    // For the identity, x, y and z are zero, so the scale is infinite, the axis becomes NaN and
    // the angle is 0. ROT_Z_90 gives axis (0, 0, 1) and, from acos(0.7071) = pi/4, an angle of 90.
    float length = 1f/(float)Math.sqrt(x * x + y * y + z * z);
    outAxis.x = x * length;
    outAxis.y = y * length;
    outAxis.z = z * length;
    // twice the half-angle, radians to degrees
    return (float) (114.59155902616465 * Math.acos(w));
  }

  
  public void slerp(Quaternion a, Quaternion b, float proportion) {
    Quaternion a_alias = a;
    Quaternion b_alias = b;
		float aw = a_alias.w;
		float ax = a_alias.x;
		float ay = a_alias.y;
		float az = a_alias.z;
		float bw = b_alias.w;
		float bx = b_alias.x;
		float by = b_alias.y;
		float bz = b_alias.z;
		float dot = ax*bx + ay*by + az*bz + aw*bw;

		// q and -q are the same rotation, so flipping b when the dot product is negative blends
		// along the shorter arc.
		if (dot<0) {
			dot = -dot;
			bw = -bw;
			bx = -bx;
			by = -by;
			bz = -bz;
		}

		{
			// Blends the components linearly and renormalizes below rather than using
			// trigonometric weights; proportion 0 gives a, and 1 gives b up to sign.
			float s1 = 1-proportion;
			float s2 = proportion;
			this.x = s1*ax + s2*bx;
			this.y = s1*ay + s2*by;
			this.z = s1*az + s2*bz;
			this.w = s1*aw + s2*bw;
		}

		float len = 1/(float) Math.sqrt(x*x + y*y + z*z + w*w);
		this.x *= len;
		this.y *= len;
		this.z *= len;
		this.w *= len;
	}

  //---------- Testing ----------

  
  public void warnIfNaN() {
    if (isNaN()) {
      log.error("Quaternion has NaN: " + this);
    }
  }

  
  public boolean isNaN() {
    return Float.isNaN(w) || Float.isNaN(x) || Float.isNaN(y) || Float.isNaN(z);
  }

  
  public void setNaN() {
    y = z = x = w = Float.NaN;
  }

  //---------- Misc ----------

  
  public void readFrom(BoneReader reader) {
    // Consumes 16 bytes, in x, y, z, w order, from data already loaded into the reader.
    x = reader.readFloat();
    y = reader.readFloat();
    z = reader.readFloat();
    w = reader.readFloat();
  }

  //---------- Object Methods ----------

  
  @Override
  public String toString() {
    return StringUtil.format("(%8.5f %8.5f %8.5f : %8.5f)", x, y, z, w);
  }

}
