/*
 * Checks AxisAlignedBox: growing and combining boxes, clipping rays, measuring distances, point
 * and box tests, size measures, diagonals, and scaling. Each test builds fresh boxes from corner
 * coordinates, and every floating-point comparison uses a tolerance of zero, so results must match
 * exactly.
 */
package cs418.rtaccel.kdtree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.vecmath.Vector3d;

import org.junit.Test;

public class AxisAlignedBoxTest {

  /**
   * The first three values are the minimum corner and the last three are the maximum corner.
   */
  private static AxisAlignedBox box(double x0, double y0, double z0, double x1, double y1, double z1) {
    return new AxisAlignedBox(new Vector3d(x0, y0, z0), new Vector3d(x1, y1, z1));
  }

  /**
   * Compares both corners with vector equality, so any drift in a coordinate fails the test.
   */
  private static void assertBox(AxisAlignedBox expected, AxisAlignedBox actual) {
    assertEquals(expected.minPoint, actual.minPoint);
    assertEquals(expected.maxPoint, actual.maxPoint);
  }

  /**
   * Each diagonal is expected to be a segment with range 0 to 1, so origin plus direction lands on
   * the opposite corner.
   */
  private static void assertRay(Vector3d origin, Vector3d direction, Ray actual) {
    assertEquals(origin, actual.origin);
    assertEquals(direction, actual.direction);
    assertEquals(0, actual.tStart, 0);
    assertEquals(1, actual.tEnd, 0);
  }

  @Test
  public void growsAndCombines() {
    AxisAlignedBox box = box(0, 0, 0, 1, 1, 1);
    // After a reset the box contains nothing and intersects nothing, even a box around the origin,
    // and the next add turns it into a box of a single point.
    box.reset();
    assertFalse(box.contains(0, 0, 0));
    assertFalse(box.intersects(box(-1, -1, -1, 1, 1, 1)));
    box.add(new Vector3d(2, -1, 0));
    assertBox(box(2, -1, 0, 2, -1, 0), box);
    box.addPoint(0, 1, 3);
    assertBox(box(0, -1, 0, 2, 1, 3), box);
    // Adding a box takes the union of both boxes, for example a minimum of (-1, -1, 0) from (0,
    // -1, 0) and (-1, 0, 1).
    box.add(box(-1, 0, 1, 1, 2, 2));
    assertBox(box(-1, -1, 0, 2, 2, 3), box);
    // Intersecting keeps only the overlap: the larger minimums and the smaller maximums.
    box.intersect(box(0, 0, 0, 5, 1, 1));
    assertBox(box(0, 0, 0, 2, 1, 1), box);
    box.set(new Vector3d(1, 2, 3), new Vector3d(4, 5, 6));
    assertBox(box(1, 2, 3, 4, 5, 6), box);
  }

  @Test
  public void clipsRaysToTheOverlap() {
    AxisAlignedBox box = box(1, 1, 1, 3, 3, 3);
    // With x running 0 + 2t, the ray reaches x 1 at t 0.5 and x 3 at t 1.5; intersects leaves the
    // range alone, while clipRay narrows it to that overlap.
    Ray ray = new Ray(new Vector3d(0, 2, 2), new Vector3d(2, 0, 0), 0, 10);
    assertTrue(box.intersects(ray));
    assertEquals(0, ray.tStart, 0);
    assertEquals(10, ray.tEnd, 0);
    assertTrue(box.clipRay(ray));
    assertEquals(0.5, ray.tStart, 0);
    assertEquals(1.5, ray.tEnd, 0);

    // x = 4 - t crosses 3 at t 1 and 1 at t 3, and y = 2.5 - 0.5t stays inside 1..3 over that
    // span, so the range becomes 1 to 3.
    Ray backwards = new Ray(new Vector3d(4, 2.5, 2), new Vector3d(-1, -0.5, 0), 0, 10);
    assertTrue(box.clipRay(backwards));
    assertEquals(1, backwards.tStart, 0);
    assertEquals(3, backwards.tEnd, 0);

    // Parallel to the y and z slabs: the origin on a face is inside, just past it is not.
    assertTrue(box.intersects(new Ray(new Vector3d(0, 3, 1), new Vector3d(1, 0, 0), 0, 10)));
    // A miss must leave the range untouched; tEnd stays 10.
    Ray outside = new Ray(new Vector3d(0, 3.1, 2), new Vector3d(1, 0, 0), 0, 10);
    assertFalse(box.clipRay(outside));
    assertEquals(10, outside.tEnd, 0);

    // The two-vector constructor takes an end point, so this segment runs from x -2 to 0 and stops
    // short of the face at x 1.
    assertFalse(box.intersects(new Ray(new Vector3d(-2, 2, 2), new Vector3d(0, 2, 2))));
    // Leaves the y slab before it enters the x slab: passes beside the box.
    assertFalse(box.intersects(new Ray(new Vector3d(0, 0, 2), new Vector3d(1, 4, 0), 0, 10)));
  }

  @Test
  public void measuresTheDistanceInWorldUnits() {
    AxisAlignedBox box = box(1, 1, 1, 3, 3, 3);
    // The entry at t 0.5 along a direction of length 2 gives 1 world unit, and the ray's range is
    // not changed.
    Ray ray = new Ray(new Vector3d(0, 2, 2), new Vector3d(2, 0, 0), 0, Double.MAX_VALUE);
    assertEquals(1, box.intersectsDistance(ray), 0);
    assertEquals(0, ray.tStart, 0);
    assertEquals(Double.MAX_VALUE, ray.tEnd, 0);
    // An origin inside the box gives 0, and a miss gives -1.
    assertEquals(0, box.intersectsDistance(new Ray(new Vector3d(2, 2, 2), new Vector3d(2, 0, 0), 0, 1)), 0);
    assertEquals(-1, box.intersectsDistance(new Ray(new Vector3d(0, 5, 2), new Vector3d(2, 0, 0), 0, 1)), 0);
    // The origin is outside, but the segment already starts inside the box, at x 2.
    assertEquals(2, box.intersectsDistance(new Ray(new Vector3d(0, 2, 2), new Vector3d(2, 0, 0), 1, 10)), 0);
  }

  @Test
  public void containsAndIntersectsBoxesAndPoints() {
    AxisAlignedBox box = box(0, 0, 0, 1, 1, 1);
    assertTrue(box.contains(box(0, 0, 0, 1, 1, 1)));
    assertFalse(box.contains(box(0, 0, 0, 1, 1, 1.1)));
    // The vector form of contains allows EPSILON of slack: 1 + EPSILON/2 is inside, but -2·EPSILON
    // is outside.
    assertTrue(box.contains(new Vector3d(1 + AxisAlignedBox.EPSILON / 2, 0, 0)));
    assertFalse(box.contains(new Vector3d(0, -2 * AxisAlignedBox.EPSILON, 0)));
    assertTrue(box.contains(1, 0, 1));
    // The three-double form has no such slack, so the same overshoot counts as outside.
    assertFalse(box.contains(1 + AxisAlignedBox.EPSILON / 2, 0, 0));
    // Boxes that only touch on a face count as intersecting, while a gap of 0.1 does not.
    assertTrue(box.intersects(box(1, 0, 0, 2, 1, 1)));
    assertFalse(box.intersects(box(0, 0, 1.1, 1, 1, 2)));
  }

  @Test
  public void measuresItself() {
    AxisAlignedBox box = box(1, 1, 1, 2, 3, 4);
    // With sizes 1, 2 and 3, the area is 2(1·2 + 2·3 + 1·3) = 22 and the volume is 6.
    assertEquals(22, box.surfaceArea(), 0);
    assertEquals(6, box.getVolume(), 0);
    assertEquals(new Vector3d(1.5, 2, 2.5), box.getCenter());
    assertArrayEquals(new double[] {1, 2, 3}, new double[] {box.getXSize(), box.getYSize(), box.getZSize()}, 0);
    float[] corner = new float[3];
    box.getMin(corner);
    assertArrayEquals(new float[] {1, 1, 1}, corner, 0);
    box.getMax(corner);
    assertArrayEquals(new float[] {2, 3, 4}, corner, 0);
  }

  @Test
  public void givesItsDiagonals() {
    AxisAlignedBox box = box(0, 0, 0, 1, 2, 3);
    // There are four diagonals: the one from the minimum corner, then one for each axis starting
    // from the corner moved to the maximum on that axis.
    Ray[] diagonals = box.getDiagonals();
    assertRay(new Vector3d(0, 0, 0), new Vector3d(1, 2, 3), diagonals[0]);
    assertRay(new Vector3d(1, 0, 0), new Vector3d(-1, 2, 3), diagonals[1]);
    assertRay(new Vector3d(0, 2, 0), new Vector3d(1, -2, 3), diagonals[2]);
    assertRay(new Vector3d(0, 0, 3), new Vector3d(1, 2, -3), diagonals[3]);
    Ray ray = new Ray();
    // Index 4 is expected to give the same diagonal as index 3.
    for (int index = 0; index < 5; index++) {
      box.getDiagonal(ray, index);
      assertRay(diagonals[Math.min(index, 3)].origin, diagonals[Math.min(index, 3)].direction, ray);
    }
    // Here x (positive) starts at the minimum, while y (zero) and z (negative) start at the
    // maximum, and the direction runs to the opposite corner.
    box.getDiagonal(ray, new Vector3d(1, 0, -1));
    assertRay(new Vector3d(0, 2, 3), new Vector3d(1, -2, -3), ray);
  }

  @Test
  public void scalesAboutTheCenterAndTranslates() {
    AxisAlignedBox box = box(0, 0, 0, 4, 4, 4);
    // Scaling is about the center (2, 2, 2): a half-size of 2 becomes 1, giving 1..3.
    box.scale(0.5);
    assertBox(box(1, 1, 1, 3, 3, 3), box);
    // Each axis scales on its own: x grows from 2 to 4 wide around 2, and z shrinks from 2 to 1
    // wide around 2, giving 1.5..2.5.
    box.scale(new Vector3d(2, 1, 0.5));
    assertBox(box(0, 1, 1.5, 4, 3, 2.5), box);
    // Translation moves both corners by the same vector.
    box.translate(new Vector3d(1, -1, 2));
    assertBox(box(1, 0, 3.5, 5, 2, 4.5), box);
  }
}
