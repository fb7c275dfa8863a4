package cs418.rtaccel;

import javax.vecmath.Point3d;

/**
 * A surface that can be placed in the acceleration structure.
 */
public interface Surface {

  /**
   * Set outMin and outMax to the minimum and maximum corners of the surface's bounding box.
   */
  void boundingBox(Point3d outMin, Point3d outMax);
}
