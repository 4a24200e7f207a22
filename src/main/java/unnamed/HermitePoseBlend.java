/*
 * Cubic Hermite segment of a spline path that writes a position and a yaw-only facing into the
 * result bone for a given alpha. Alpha is first eased when exactly one endpoint uses its end
 * tangent.
 */
package unnamed;

final class HermitePoseBlend extends Segment {
    final SplinePath owner;

    HermitePoseBlend(SplinePath path, ControlPoint start, ControlPoint end, float duration) {
        super(path, start, end, duration);
        owner = path;
    }

    @Override
    public final void interpolate(float alpha, Bone result) {
        // easeIn(t) is 2t² − t³ and easeOut(t) is t + t² − t³; both map 0 to 0 and 1 to 1, and at
        // 0.5 they give 0.375 and 0.625.
        if (start.usesEndTangent() && !end.usesEndTangent()) {
            alpha = easeIn(alpha);
        } else if (end.usesEndTangent() && !start.usesEndTangent()) {
            alpha = easeOut(alpha);
        }

        float t = alpha;
        float t2 = alpha * alpha;
        float t3 = t2 * alpha;
        float h00 = 2.0F * t3 - 3.0F * t2 + 1.0F;
        float h01 = -2.0F * t3 + 3.0F * t2;
        float h10 = t3 - 2.0F * t2 + t;
        float h11 = t3 - t2;
        Vector3 p0 = start.point.translation;
        Vector3 p1 = end.point.translation;
        Vector3 m0 = getStartTangent();
        Vector3 m1 = getEndTangent();

        result.translation.set(
                p0.x * h00 + p1.x * h01 + m0.x * h10 + m1.x * h11,
                p0.y * h00 + p1.y * h01 + m0.y * h10 + m1.y * h11,
                h00 * p0.z + h01 * p1.z + m0.z * h10 + m1.z * h11);

        // These are derivatives of the four basis functions, giving the curve's direction at t.
        float dh00 = 6.0F * t2 - 6.0F * t;
        float dh01 = -6.0F * t2 + 6.0F * t;
        float dh10 = 3.0F * t2 - 4.0F * t + 1.0F;
        float dh11 = 3.0F * t2 - 2.0F * t;
        float tangentX = p0.x * dh00 + p1.x * dh01 + m0.x * dh10 + m1.x * dh11;
        float tangentZ = dh00 * p0.z + dh01 * p1.z + m0.z * dh10 + m1.z * dh11;
        // The facing comes only from the x and z of that direction, with y ignored: a tangent
        // along −z gives 0 degrees and one along +x gives 90, applied about the −Y axis.
        float yawDegrees = (float) (Math.atan2(tangentX, -tangentZ) * 57.29577951308232D);
        result.rotation.setAxisAngle(yawDegrees, 0.0F, -1.0F, 0.0F);
    }

    private float easeIn(float t) {
        return t * t * 2.0F + -(t * t * t);
    }

    private float easeOut(float t) {
        return t * t + -(t * t * t) + t;
    }
}
