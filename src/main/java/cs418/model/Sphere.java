package cs418.model;

import cs418.rtaccel.Surface;

import javax.vecmath.Point3d;

/**
 * A sphere given by its center and radius.
 */
public class Sphere implements Surface {

  /** The center of the sphere */
  public final Point3d center;

  /** The radius of the sphere */
  public final double radius;

  /**
   * The center is copied, so later changes to inCenter do not move the sphere.
   */
  public Sphere(final Point3d inCenter, final double inRadius) {
    center = new Point3d(inCenter);
    radius = inRadius;
  }

  /**
   * The bounding box reaches the radius past the center on each axis.
   */
  public void boundingBox(Point3d outMin, Point3d outMax) {
    outMin.set(center.x - radius, center.y - radius, center.z - radius);
    outMax.set(center.x + radius, center.y + radius, center.z + radius);
  }
}
