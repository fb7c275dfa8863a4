package cs418.rtaccel.kdtree;

import javax.vecmath.Vector3d;

/**
 * 3D Axis Aligned Box class.  Main components are minPoint and maxPoint, which
 * describe the minimum and maximum corners of the box.
 */
public final class AxisAlignedBox {

  /**
   * Epsilon
   */
  public static final double EPSILON = 0.00001;

  /**
   * Minimum point.
   */
  public final Vector3d minPoint = new Vector3d();

  /**
   * Maximum point.
   */
  public final Vector3d maxPoint = new Vector3d();

  /**
   * Copies the coordinates of both vectors, so later changes to inMin or inMax do not move the
   * box.
   */
  public AxisAlignedBox(Vector3d inMin, Vector3d inMax) {
    this.minPoint.set(inMin);
    this.maxPoint.set(inMax);
  }

  public AxisAlignedBox(AxisAlignedBox inBox) {
    this.minPoint.set(inBox.minPoint);
    this.maxPoint.set(inBox.maxPoint);
  }

  public AxisAlignedBox() {
    reset();
  }

  /**
   * Inverts the box (min at +MAX_VALUE, max at -MAX_VALUE) so the first add() makes it exactly
   * that point, and the contains and intersects checks report nothing for it until then.
   */
  public void reset() {
    minPoint.set(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
    maxPoint.set(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
  }

  public void set(Vector3d inMin, Vector3d inMax) {
    minPoint.set(inMin);
    maxPoint.set(inMax);
  }

  /**
   * Add a point.
   */
  public void add(Vector3d inPoint) {
    // Grows the box just enough to enclose the point, widening each axis on its own. Example: x
    // range [0,2] plus x=5 gives [0,5].
    minPoint.set(Math.min(minPoint.x, inPoint.x), Math.min(minPoint.y, inPoint.y), Math.min(minPoint.z, inPoint.z));
    maxPoint.set(Math.max(maxPoint.x, inPoint.x), Math.max(maxPoint.y, inPoint.y), Math.max(maxPoint.z, inPoint.z));
  }

  /**
   * Add a point.
   */
  public void addPoint(double inX, double inY, double inZ) {
    minPoint.set(Math.min(minPoint.x, inX), Math.min(minPoint.y, inY), Math.min(minPoint.z, inZ));
    maxPoint.set(Math.max(maxPoint.x, inX), Math.max(maxPoint.y, inY), Math.max(maxPoint.z, inZ));
  }

  /**
   * Add another box.
   */
  public void add(AxisAlignedBox inBox) {
    // Adding the two corners is enough, since a box is fully bounded by its extreme corners.
    add(inBox.minPoint);
    add(inBox.maxPoint);
  }

  /**
   * Intersects.
   */
  public void intersect(AxisAlignedBox inBox) {
    // Shrinks to the overlap. If the boxes are disjoint on an axis, min ends up greater than max
    // on that axis and no check is made here.
    minPoint.x = Math.max(minPoint.x, inBox.minPoint.x);
    minPoint.y = Math.max(minPoint.y, inBox.minPoint.y);
    minPoint.z = Math.max(minPoint.z, inBox.minPoint.z);
    maxPoint.x = Math.min(maxPoint.x, inBox.maxPoint.x);
    maxPoint.y = Math.min(maxPoint.y, inBox.maxPoint.y);
    maxPoint.z = Math.min(maxPoint.z, inBox.maxPoint.z);
  }

  /**
   * Test a ray against the box. The ray's tStart and tEnd are left unchanged.
   * Return true if the ray segment hits the box, false otherwise.
   */
  public boolean intersects(Ray inRay) {
    // Save the old tStart and tEnd so we can intersect this AxisAlignedBox with other
    // AxisAlignedBox objects without having to re-initialize this ray.
    double oldTStart = inRay.tStart;
    double oldTEnd = inRay.tEnd;
    // clipRay changes tStart and tEnd only when it returns true, so restoring here leaves the ray
    // unchanged in both outcomes.
    if (clipRay(inRay)) {
      inRay.tStart = oldTStart;
      inRay.tEnd = oldTEnd;
      return true;
    }
    return false;

  }  // end intersects method

  /**
   * Intersects and returns the distance to the intersection. (-1 if none).
   */
  public double intersectsDistance(Ray inRay) {
    // Save the old tStart and tEnd so we can intersect this AxisAlignedBox with other
    // AxisAlignedBox objects without having to re-initialize this ray.
    double oldTStart = inRay.tStart;
    double oldTEnd = inRay.tEnd;
    double dist = -1;
    // An origin inside the box, within EPSILON, counts as distance 0 without clipping.
    if (this.contains(inRay.origin)) {
      dist = 0;
    } else if (clipRay(inRay)) {
      // tStart is a ray parameter; multiplying by the direction length turns it into a distance.
      // Example: tStart 2 with direction length 3 gives 6.
      dist = inRay.tStart * inRay.direction.length();
      inRay.tStart = oldTStart;
      inRay.tEnd = oldTEnd;
    }
    return dist;
  }

  /**
   * This method does the actual intersection. It modifies the ray parameter to constrain to the segment involved.
   */
  public boolean clipRay(Ray modRay) {
    // Slab test: maxEntry is the latest parameter at which the ray enters a slab, minExit the
    // earliest at which it leaves one. They start at the widest range so the first axis sets them.
    double maxEntry = -Double.MAX_VALUE;
    double minExit = Double.MAX_VALUE;
    double minXIntersect;
    double maxXIntersect;
    double minYIntersect;
    double maxYIntersect;
    double minZIntersect;
    double maxZIntersect;
    // A zero component means the ray is parallel to that slab; it is not divided by, and only the
    // origin is checked against the bounds.
    boolean xDirNotZero = modRay.direction.x != 0;
    boolean yDirNotZero = modRay.direction.y != 0;
    boolean zDirNotZero = modRay.direction.z != 0;

    // If x, y, or z direction is 0, make sure origin is between min and max.
    if (xDirNotZero) {
      minXIntersect = (minPoint.x - modRay.origin.x) / modRay.direction.x;
      maxXIntersect = (maxPoint.x - modRay.origin.x) / modRay.direction.x;
      // A negative direction reaches maxPoint first, so the two parameters swap roles. Example:
      // origin x 0, direction x 2, box x [1,3] gives entry 0.5 and exit 1.5.
      if (minXIntersect < maxXIntersect) {
        maxEntry = minXIntersect;
        minExit = maxXIntersect;
      } else {
        maxEntry = maxXIntersect;
        minExit = minXIntersect;
      }
    }
    // Check if ray origin x is between the box's x bounds.
    else if (modRay.origin.x < minPoint.x || modRay.origin.x > maxPoint.x) {
      // Comparisons are strict, so an origin lying on a face still counts as inside the slab.
      return false;
    }

    // Find intersection of y range.
    if (yDirNotZero) {
      minYIntersect = (minPoint.y - modRay.origin.y) / modRay.direction.y;
      maxYIntersect = (maxPoint.y - modRay.origin.y) / modRay.direction.y;
      if (minYIntersect < maxYIntersect) {
        maxEntry = (maxEntry > minYIntersect ? maxEntry : minYIntersect);
        minExit = (minExit < maxYIntersect ? minExit : maxYIntersect);
      } else {
        maxEntry = (maxEntry > maxYIntersect ? maxEntry : maxYIntersect);
        minExit = (minExit < minYIntersect ? minExit : minYIntersect);
      }
    } else if (modRay.origin.y < minPoint.y || modRay.origin.y > maxPoint.y) {
      return false;
    }

    // Find intersection of z range.
    if (zDirNotZero) {
      minZIntersect = (minPoint.z - modRay.origin.z) / modRay.direction.z;
      maxZIntersect = (maxPoint.z - modRay.origin.z) / modRay.direction.z;
      if (minZIntersect < maxZIntersect) {
        maxEntry = (maxEntry > minZIntersect ? maxEntry : minZIntersect);
        minExit = (minExit < maxZIntersect ? minExit : maxZIntersect);
      } else {
        maxEntry = (maxEntry > maxZIntersect ? maxEntry : maxZIntersect);
        minExit = (minExit < minZIntersect ? minExit : minZIntersect);
      }
    } else if (modRay.origin.z < minPoint.z || modRay.origin.z > maxPoint.z) {
      return false;
    }

    // Ray intersects AxisAlignedBox. Check intersection within defined ray segment.
    if (minExit < maxEntry) {
      return false;
    }
    // The hit must overlap the ray's own segment; tStart and tEnd are then narrowed to that
    // overlap.
    if (minExit >= modRay.tStart && maxEntry < modRay.tEnd) {
      modRay.tStart = (modRay.tStart > maxEntry ? modRay.tStart : maxEntry);
      modRay.tEnd = (modRay.tEnd < minExit ? modRay.tEnd : minExit);
      return true;
    }
    return false;
  }

  /**
   * Returns the surface area of this box.
   */
  public double surfaceArea() {
    double xSize = maxPoint.x - minPoint.x;
    double ySize = maxPoint.y - minPoint.y;
    double zSize = maxPoint.z - minPoint.z;

    // Example: sizes 1, 2 and 3 give 2*2 + 2*3 + 2*6 = 22.
    return 2.0 * xSize * ySize + 2.0 * xSize * zSize + 2.0 * ySize * zSize;
  }

  public Vector3d getCenter() {
    Vector3d result = new Vector3d();
    getCenter(result);
    return result;
  }

  /**
   * Return the center.
   */
  public void getCenter(Vector3d outCenter) {
    outCenter.x = 0.5 * (minPoint.x + maxPoint.x);
    outCenter.y = 0.5 * (minPoint.y + maxPoint.y);
    outCenter.z = 0.5 * (minPoint.z + maxPoint.z);
  }

  /**
   * Return the x dimension.
   */
  public double getXSize() {
    return maxPoint.x - minPoint.x;
  }

  /**
   * Return the y dimension.
   */
  public double getYSize() {
    return maxPoint.y - minPoint.y;
  }

  /**
   * Return the z dimension.
   */
  public double getZSize() {
    return maxPoint.z - minPoint.z;
  }

  /**
   * Get the four diagonals of the box as rays.
   */
  public Ray[] getDiagonals() {
    Ray[] result = new Ray[4];
    // Each diagonal joins a corner to its opposite corner.
    result[0] = new Ray(new Vector3d(minPoint), new Vector3d(maxPoint));
    result[1] = new Ray(new Vector3d(maxPoint.x, minPoint.y, minPoint.z), new Vector3d(minPoint.x, maxPoint.y, maxPoint.z));
    result[2] = new Ray(new Vector3d(minPoint.x, maxPoint.y, minPoint.z), new Vector3d(maxPoint.x, minPoint.y, maxPoint.z));
    result[3] = new Ray(new Vector3d(minPoint.x, minPoint.y, maxPoint.z), new Vector3d(maxPoint.x, maxPoint.y, minPoint.z));
    return result;
  }

  /**
   * Set outRay to the diagonal of the box with the given index (0-3).
   */
  public void getDiagonal(Ray outRay, int index) {
    // Indices other than 0, 1 and 2 all fall to the last diagonal.
    if (index == 0)
      outRay.makeSegment(minPoint, maxPoint);
    else if (index == 1) {
      // outRay.direction holds the far corner until makeSegment is called with both corners.
      outRay.origin.set(maxPoint.x, minPoint.y, minPoint.z);
      outRay.direction.set(minPoint.x, maxPoint.y, maxPoint.z);
      outRay.makeSegment(outRay.origin, outRay.direction);
    } else if (index == 2) {
      outRay.origin.set(minPoint.x, maxPoint.y, minPoint.z);
      outRay.direction.set(maxPoint.x, minPoint.y, maxPoint.z);
      outRay.makeSegment(outRay.origin, outRay.direction);
    } else {
      outRay.origin.set(minPoint.x, minPoint.y, maxPoint.z);
      outRay.direction.set(maxPoint.x, maxPoint.y, minPoint.z);
      outRay.makeSegment(outRay.origin, outRay.direction);
    }
  }

  /**
   * Set the outRay to be the diagonal in the direction of the vector.
   */
  public void getDiagonal(Ray outRay, Vector3d direction) {
    // Each axis starts on the side the direction points away from; a zero component is treated
    // like a negative one and starts at maxPoint.
    if (direction.x > 0) {
      outRay.origin.x = minPoint.x;
      outRay.direction.x = maxPoint.x;
    } else {
      outRay.origin.x = maxPoint.x;
      outRay.direction.x = minPoint.x;
    }
    if (direction.y > 0) {
      outRay.origin.y = minPoint.y;
      outRay.direction.y = maxPoint.y;
    } else {
      outRay.origin.y = maxPoint.y;
      outRay.direction.y = minPoint.y;
    }

    if (direction.z > 0) {
      outRay.origin.z = minPoint.z;
      outRay.direction.z = maxPoint.z;
    } else {
      outRay.origin.z = maxPoint.z;
      outRay.direction.z = minPoint.z;
    }
    outRay.makeSegment(outRay.origin, outRay.direction);
  }

  /**
   * Return a string representation.
   */
  public String toString() {
    return minPoint + "\n" + maxPoint;
  }

  /**
   * Return the minimum point.
   */
  public void getMin(float[] outFloats) {
    // outFloats needs at least three elements; values are narrowed to float and may lose
    // precision.
    outFloats[0] = (float) minPoint.x;
    outFloats[1] = (float) minPoint.y;
    outFloats[2] = (float) minPoint.z;
  }

  /**
   * Return the maximum point.
   */
  public void getMax(float[] outFloats) {
    outFloats[0] = (float) maxPoint.x;
    outFloats[1] = (float) maxPoint.y;
    outFloats[2] = (float) maxPoint.z;
  }

  /**
   * Returns true if this box contains the specified box; it returns true even if they are equal on the boundaries.
   */
  public boolean contains(AxisAlignedBox inBox) {
    // Inclusive on every face, with no EPSILON.
    return (inBox.maxPoint.x <= this.maxPoint.x &&
        inBox.maxPoint.y <= this.maxPoint.y &&
        inBox.maxPoint.z <= this.maxPoint.z &&
        inBox.minPoint.x >= this.minPoint.x &&
        inBox.minPoint.y >= this.minPoint.y &&
        inBox.minPoint.z >= this.minPoint.z);

  }

  /**
   * Returns true if this box contains the specified point; it returns true even if equal on the boundaries.
   */
  public boolean contains(Vector3d inPoint) {
    // Each bound is widened by EPSILON so points just outside, for example from rounding, still
    // count as inside.
    return (inPoint.x <= this.maxPoint.x + AxisAlignedBox.EPSILON && inPoint.x >= this.minPoint.x - AxisAlignedBox.EPSILON &&
        inPoint.y <= this.maxPoint.y + AxisAlignedBox.EPSILON && inPoint.y >= this.minPoint.y - AxisAlignedBox.EPSILON &&
        inPoint.z <= this.maxPoint.z + AxisAlignedBox.EPSILON && inPoint.z >= this.minPoint.z - AxisAlignedBox.EPSILON);
  }

  public boolean contains(double inX, double inY, double inZ) {
    // Unlike contains(Vector3d), this uses exact bounds with no EPSILON.
    return (inX <= this.maxPoint.x && inX >= this.minPoint.x &&
        inY <= this.maxPoint.y && inY >= this.minPoint.y &&
        inZ <= this.maxPoint.z && inZ >= this.minPoint.z);

  }

  /**
   * Returns true if this box intersects with the specified box.
   */
  public boolean intersects(AxisAlignedBox inBox) {
    // Boxes touching on a face count as intersecting, because only a strict gap rules an axis out.
    boolean xNotIntersect = inBox.minPoint.x > maxPoint.x || inBox.maxPoint.x < minPoint.x;
    boolean yNotIntersect = inBox.minPoint.y > maxPoint.y || inBox.maxPoint.y < minPoint.y;
    boolean zNotIntersect = inBox.minPoint.z > maxPoint.z || inBox.maxPoint.z < minPoint.z;
    return !(xNotIntersect || yNotIntersect || zNotIntersect);
  }

  /**
   * Returns the Volume for this box.
   */
  public double getVolume() {
    return (maxPoint.x - minPoint.x) * (maxPoint.y - minPoint.y) * (maxPoint.z - minPoint.z);
  }

  /**
   * Scale dimensions by the specified scale about the center.
   */
  public void scale(Vector3d inScale) {
    // The center is taken before either corner moves, since the updates below overwrite both.
    // Example: x [0,4] scaled by 0.5 becomes [1,3]; a negative factor leaves minPoint above
    // maxPoint.
    double centerX = (minPoint.x + maxPoint.x) * 0.5d;
    double centerY = (minPoint.y + maxPoint.y) * 0.5d;
    double centerZ = (minPoint.z + maxPoint.z) * 0.5d;

    maxPoint.x = (maxPoint.x - centerX) * inScale.x + centerX;
    minPoint.x = (minPoint.x - centerX) * inScale.x + centerX;
    maxPoint.y = (maxPoint.y - centerY) * inScale.y + centerY;
    minPoint.y = (minPoint.y - centerY) * inScale.y + centerY;
    maxPoint.z = (maxPoint.z - centerZ) * inScale.z + centerZ;
    minPoint.z = (minPoint.z - centerZ) * inScale.z + centerZ;
  }

  /**
   * Scale dimensions by the specified scale about the center.
   */
  public void scale(double inScale) {
    double centerX = (minPoint.x + maxPoint.x) * 0.5d;
    double centerY = (minPoint.y + maxPoint.y) * 0.5d;
    double centerZ = (minPoint.z + maxPoint.z) * 0.5d;

    maxPoint.x = (maxPoint.x - centerX) * inScale + centerX;
    minPoint.x = (minPoint.x - centerX) * inScale + centerX;
    maxPoint.y = (maxPoint.y - centerY) * inScale + centerY;
    minPoint.y = (minPoint.y - centerY) * inScale + centerY;
    maxPoint.z = (maxPoint.z - centerZ) * inScale + centerZ;
    minPoint.z = (minPoint.z - centerZ) * inScale + centerZ;
  }

  /**
   * Translate by specified vector.
   */
  public void translate(Vector3d inTranslation) {
    // Both corners move by the same vector, so the size is unchanged.
    this.maxPoint.add(inTranslation);
    this.minPoint.add(inTranslation);
  }
}
