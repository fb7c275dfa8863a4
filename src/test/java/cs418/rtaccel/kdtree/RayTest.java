/*
 * Checks how Ray builds segments, sets its parameter range for offset rays and segments, copies
 * itself, and evaluates points. Every comparison is exact, including ranges that are trimmed by
 * Ray.EPSILON.
 */
package cs418.rtaccel.kdtree;

import static org.junit.Assert.assertEquals;

import javax.vecmath.Vector3d;

import org.junit.Test;

public class RayTest {

  private static void assertRange(double tStart, double tEnd, Ray ray) {
    assertEquals(tStart, ray.tStart, 0);
    assertEquals(tEnd, ray.tEnd, 0);
  }

  @Test
  public void makesSegmentsAndOffsets() {
    Vector3d start = new Vector3d(1, 2, 3);
    // The start point is copied, so setting start afterwards does not move the ray; the direction
    // is the end minus the start, and the range is 0 to 1.
    Ray ray = new Ray(start, new Vector3d(3, 6, 9));
    start.set(0, 0, 0);
    assertEquals(new Vector3d(1, 2, 3), ray.origin);
    assertEquals(new Vector3d(2, 4, 6), ray.direction);
    assertRange(0, 1, ray);

    // An offset ray starts at EPSILON and has no end, while an offset segment trims EPSILON from
    // both ends of its length, for example 4 - EPSILON.
    ray.makeOffsetRay();
    assertRange(Ray.EPSILON, Double.MAX_VALUE, ray);
    ray.makeOffsetSegment();
    assertRange(Ray.EPSILON, 1 - Ray.EPSILON, ray);
    ray.makeOffsetSegment(4);
    assertRange(Ray.EPSILON, 4 - Ray.EPSILON, ray);
    // makeSegment also resets the range to 0..1, discarding the earlier offsets.
    ray.makeSegment(new Vector3d(1, 1, 1), new Vector3d(0, 3, 1));
    assertEquals(new Vector3d(-1, 2, 0), ray.direction);
    assertRange(0, 1, ray);

    Ray copy = new Ray();
    // set copies the vectors, so changing the source's origin afterwards does not reach the copy.
    copy.set(ray);
    ray.origin.set(9, 9, 9);
    assertEquals(new Vector3d(1, 1, 1), copy.origin);
    assertEquals(new Vector3d(-1, 2, 0), copy.direction);
    assertRange(0, 1, copy);
  }

  @Test
  public void evaluatesPointsAlongTheRay() {
    // The point at t is origin + t·direction: t 3 gives (4, -1, 9), tStart 0.5 gives the start
    // point, and tEnd 2 gives the end point.
    Ray ray = new Ray(new Vector3d(1, 2, 3), new Vector3d(1, -1, 2), 0.5, 2);
    Vector3d point = new Vector3d();
    ray.evaluate(3, point);
    assertEquals(new Vector3d(4, -1, 9), point);
    assertEquals(point, ray.evaluate(3));
    assertEquals(new Vector3d(1.5, 1.5, 4), ray.getStart());
    assertEquals(new Vector3d(3, 0, 7), ray.getEnd());
    assertEquals(ray.getStart(), new Vector3d(ray.getStartX(), ray.getStartY(), ray.getStartZ()));
    assertEquals(ray.getEnd(), new Vector3d(ray.getEndX(), ray.getEndY(), ray.getEndZ()));
  }
}
