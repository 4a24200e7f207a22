package unnamed;

/**
 * A bone is little more than a 3-dimensional line segment.
 */
public final class BonePose {
   
  /**
   * Ray from origin along direction; distances are measured in multiples of direction's length.
   */
  public Vector3 origin = new Vector3();
  public Vector3 direction = new Vector3();
  
  @Override
  public Object clone() {return copy();}
  
  public BonePose() {}
  
  public BonePose(Vector3 origin, Vector3 direction) {
    // Copies the arguments, so later changes to the caller's vectors do not affect this pose.
    this.origin = new Vector3(origin);
    this.direction = new Vector3(direction);
  }

  public BonePose copy() {return new BonePose(origin, direction);}
  
  public void copyFrom(BonePose that) {
    // Writes into the existing vectors, so references to origin and direction held elsewhere stay
    // valid.
    this.origin.copyFrom(that.origin);
    this.direction.copyFrom(that.direction);
  }

  
  public Vector3 pointAt(float distance, Vector3 out) {
    out.x = origin.x + direction.x * distance;
    out.y = origin.y + direction.y * distance;
    out.z = origin.z + direction.z * distance;
    return out;
  }


  /**
   * Projects the given point onto the ray.
   * @return false if the point lies behind the ray origin, otherwise true,
   * with out set to the projected point.
   */
  public boolean intersectPlane(Vector3 plane, Vector3 out) {
    
    // plane is treated as a point. Its offset is projected onto direction; the result is the
    // closest point on the ray only when direction is unit length.
    Vector3 temp = new Vector3();
    
    plane.subtractInto(origin, temp);
    
    float distance = temp.dot(direction);
    
    if (distance < 0) {
      return false;
    } else {

      out.x = origin.x + direction.x * distance;
      out.y = origin.y + direction.y * distance;
      out.z = origin.z + direction.z * distance;
      return true;
    }

  }

  /**
   * @return 1 if the ray hits the triangle, 0 if not, -1 for a degenerate triangle.
   * If the ray is parallel, 2 if confirmed to be co-planar, otherwise 0.
   */
  public int intersectTriangle(float[] triVertices, int aIndex, int bIndex, int cIndex, RayHit hit) {

    // First check for ray-plane intersection.
    
    float ax = triVertices[aIndex];
    // Each index is the offset of an x component in a flat x,y,z array, and index+2 must be in
    // range.
    float ay = triVertices[aIndex+1];
    float az = triVertices[aIndex+2];
    float bx = triVertices[bIndex];
    float by = triVertices[bIndex+1];
    float bz = triVertices[bIndex+2];
    float cx = triVertices[cIndex];
    float cy = triVertices[cIndex+1];
    float cz = triVertices[cIndex+2];
    
    float e1x = bx-ax; 
    float e1y = by-ay; 
    float e1z = bz-az;

    float e2x = cx-ax;
    float e2y = cy-ay;
    float e2z = cz-az;

    // compute triangle normal with edge info
    // cross-product
    float nx = e1y*e2z - e1z*e2y;
    float ny = e1z*e2x - e1x*e2z;
    float nz = e1x*e2y - e1y*e2x;
    
    // Prevent div by 0 errors. Triangle could be line, or vertices could be very close.
    if ((nx*nx + ny*ny + nz*nz) < 1e-8) return -1;

    /*
     * Find distance R1 from ray origin to its intersection with plane. 
     * Plug ray equation (origin+R*direction) into plane equation.
     */
    
    float num = -((origin.x - ax)*nx + (origin.y - ay)*ny + nz*(origin.z - az));
    float den = nx*direction.x + ny*direction.y + nz*direction.z;
    
    // The ray is parallel to the plane. An exactly zero num means the origin lies in the plane,
    // which gives 2.
    if (Math.abs(den) < .000001f) return (num == 0) ? 2 : 0;

    // r1 is in units of direction's length.
    float r1 = num / den;

    // filter hits behind ray
    if (r1 < 0) return 0;
    
    // intersection point
    float px = origin.x + r1 * direction.x;
    float py = origin.y + r1 * direction.y;
    float pz = origin.z + r1 * direction.z;
    
    //------------------ inside outside check via barycentric coords
    
    float e11 = e1x*e1x + e1y*e1y + e1z*e1z;
    float e12 = e1x*e2x + e1y*e2y + e1z*e2z;
    float e22 = e2x*e2x + e2y*e2y + e2z*e2z;
    float vpx = px - ax;
    float vpy = py - ay;
    float vpz = pz - az;
    float bp1 = e1x*vpx + e1y*vpy + e1z*vpz;
    float bp2 = e2x*vpx + e2y*vpy + e2z*vpz;

    // The determinant is nonzero here because a degenerate normal already returned -1. Example:
    // e1=(1,0,0), e2=(0,1,0), p-a=(.25,.5,0) gives invDen=-1, beta=.25 and alpha=.5, which is
    // inside because .75 ≤ 1.
    float invDen = 1 / (e12*e12 - e11*e22);
    float beta = (e12*bp2 - e22*bp1) * invDen;
    if (beta < 0 || beta > 1) return 0;

    float alpha = (e12*bp1 - e11*bp2) * invDen;
    if (alpha < 0 || alpha+beta > 1) return 0;

    // hit is written only when the result is 1.
    hit.distance = r1;
    hit.hitPoint.set(px, py, pz);
    
    return 1;
    
  }

  @Override
  public String toString() {return "origin: " + origin + ", direction: " + direction;}

}
