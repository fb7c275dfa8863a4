package cs418.rtaccel.kdtree;

import javax.vecmath.Vector3d;

/**
 * A class representing a ray.  A Ray represents a point and a direction.  The
 * direction is a vector that represents both the direction and the magnitude
 * of the ray.  Most rays will represent segments where the magnitude
 * represents the length of the segment.  The tStart and tEnd define the start
 * and end points of a parametric segment used for clipping.
 */
public final class Ray {
  /**
   * Hits closer than this to the origin are skipped, measured in units of the direction's length.
   * With a direction of length 10, the cut-off is 1e-4 in world units.
   */
  public final static double EPSILON = 1e-5;

  /** A point that the ray starts from */
  public final Vector3d origin;

  /** The direction and magnitude of the ray */
  public final Vector3d direction;

  /** The parametric start of the segment to clip with */
  public double tStart;

  /** The parametric end of the segment to clip with */
  public double tEnd;

  /**
   * Create a new ray with the origin as the point and the direction as the
   * vector.  Use the default start and end points.
   */
  public Ray() {
    origin = new Vector3d();
    direction = new Vector3d();

    tStart = 0;
    // MAX_VALUE marks an unbounded ray. Evaluating there gives infinite or huge coordinates
    // whenever a direction component is not zero.
    tEnd = Double.MAX_VALUE;
  }

  /**
   * Compute a segment from two 3D points.
   *
   * @param inStart - The start point of the segment
   * @param inEnd - The end point of the segment
   */
  public Ray(final Vector3d inStart, final Vector3d inEnd) {
    // The inputs are copied, so later changes to the caller's vectors do not move the ray.
    origin = new Vector3d(inStart);
    direction = new Vector3d();
    // The direction is left unnormalized, so t = 1 lands exactly on inEnd and tEnd = 1 bounds the
    // segment.
    direction.sub(inEnd, inStart);

    tStart = 0;
    tEnd = 1;
  }

  /**
   * Create a new ray with the given origin, direction and parametric start
   * and end points.
   */
  public Ray(final Vector3d inOrigin, final Vector3d inDirection,
             final double inStart, final double inEnd) {
    origin = new Vector3d(inOrigin);
    direction = new Vector3d(inDirection);

    tStart = inStart;
    tEnd = inEnd;
  }

  public Ray(final Ray inRay) {
    origin = new Vector3d(inRay.origin);
    direction = new Vector3d(inRay.direction);

    tStart = inRay.tStart;
    tEnd = inRay.tEnd;
  }

  /**
   * Offset the ray start by epsilon and leave its end unbounded.
   */
  public void makeOffsetRay() {
    tStart = EPSILON;
    tEnd = Double.MAX_VALUE;
  }

  /**
   * Offset the segment based upon the epsilon and the default end values.
   */
  public void makeOffsetSegment() {
    tStart = EPSILON;
    // Stopping EPSILON short of t = 1 leaves out hits at the target point itself.
    tEnd = 1.0 - EPSILON;
  }

  /**
   * Offset the segment based upon the epsilon and the given end value.
   */
  public void makeOffsetSegment(final double inEnd) {
    tStart = EPSILON;
    // inEnd is in parametric units of the direction, not a world distance.
    tEnd = inEnd - EPSILON;
  }

  /**
   * Compute a segment from the origin point to a target point.
   *
   * @param inStart - The origin of the segment.
   * @param inEnd - The end of the segment.
   */
  public void makeSegment(final Vector3d inStart, final Vector3d inEnd) {
    origin.set(inStart);
    direction.sub(inEnd, inStart);

    tStart = 0;
    tEnd = 1;
  }

  /**
   * Recompute the ray as a duplicate of the given ray.
   *
   * @param inRay - The ray to be copied
   */
  public void set(final Ray inRay) {
    // Only values are copied and no vectors are shared, so this also works when inRay is this ray.
    tStart = inRay.tStart;
    tEnd = inRay.tEnd;

    origin.set(inRay.origin);
    direction.set(inRay.direction);
  }

  /**
   * Return a new vector3d thats along the ray at that position
   * P(t) = origin + t * direction
   *
   * @param inT - The parametric location along the ray
   */
  public Vector3d evaluate(final double inT) {
    final Vector3d p = new Vector3d();
    p.scaleAdd(inT, direction, origin);
    return p;
  }

  /**
   * Store the point along the ray at that position
   * P(t) = origin + t * direction
   *
   * @param inT - The parametric location along the ray
   * @param outPoint - The point that represents this t.
   */
  public void evaluate(final double inT, final Vector3d outPoint) {
    outPoint.scaleAdd(inT, direction, origin);
  }

  /**
   * The parametric x component of the source point.
   */
  public final double getStartX() {
    // This reads one coordinate without allocating the Vector3d that getStart creates.
    return origin.x + tStart * direction.x;
  }

  /**
   * The parametric y component of the source point.
   */
  public final double getStartY() {
    return origin.y + tStart * direction.y;
  }

  /**
   * The parametric z component of the source point.
   */
  public final double getStartZ() {
    return origin.z + tStart * direction.z;
  }

  /**
   * The parametric x component of the end point.
   */
  public final double getEndX() {
    return origin.x + tEnd * direction.x;
  }

  /**
   * The parametric y component of the end point.
   */
  public final double getEndY() {
    return origin.y + tEnd * direction.y;
  }

  /**
   * The parametric z component of the end point.
   */
  public final double getEndZ() {
    return origin.z + tEnd * direction.z;
  }

  /**
   * The start point for the parametric clipping range.
   */
  public Vector3d getStart() {
    return evaluate(tStart);
  }

  /**
   * The end point for the parametric clipping range.
   */
  public Vector3d getEnd() {
    return evaluate(tEnd);
  }

  /**
   * Print out the components of the ray.
   */
  public String toString() {
    return ("origin:" + origin +
            "\ndirection:" + direction +
            "\ntS:" + tStart +
            "\ntE:" + tEnd );
  }
}
