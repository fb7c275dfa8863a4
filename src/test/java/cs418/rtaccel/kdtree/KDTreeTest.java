/*
 * Builds KD trees over surfaces laid along the x axis and checks where the root splits, which
 * primitives each child holds, the child boxes, the leaf flags, and the text form. Every tree gets
 * a box built by unioning the bounding corners of each surface, starting from an empty box.
 */
package cs418.rtaccel.kdtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cs418.model.Sphere;
import cs418.rtaccel.Surface;

import java.util.ArrayList;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.Test;

public class KDTreeTest {

  /**
   * Both corners of every surface are added, so the box covers each surface whole.
   */
  private static AxisAlignedBox boxAround(ArrayList<? extends Surface> surfaces) {
    AxisAlignedBox box = new AxisAlignedBox();
    for (Surface surface : surfaces) {
      Point3d min = new Point3d();
      Point3d max = new Point3d();
      surface.boundingBox(min, max);
      box.add(new Vector3d(min));
      box.add(new Vector3d(max));
    }
    return box;
  }

  /**
   * The spheres have radius 1 and centers on the x axis.
   */
  private static ArrayList<Sphere> spheresAt(double... xs) {
    ArrayList<Sphere> spheres = new ArrayList<>();
    for (double x : xs) {
      spheres.add(new Sphere(new Point3d(x, 0, 0), 1));
    }
    return spheres;
  }

  @Test
  public void splitsTwoDistantGroupsOnTheSharedCutPlane() {
    // The groups span x -1..1 and 9..11, so a cut at x 5 divides them, and both children share
    // that plane.
    ArrayList<Sphere> spheres = spheresAt(0, 0, 0, 0, 10, 10, 10, 10);
    AxisAlignedBox box = boxAround(spheres);
    KDTree tree = new KDTree(box, spheres);

    KDTreeNode left = tree.root.leftChild;
    KDTreeNode right = tree.root.rightChild;
    assertFalse(tree.root.isLeaf);
    assertEquals(spheres.subList(0, 4), left.primitives);
    assertEquals(spheres.subList(4, 8), right.primitives);
    assertEquals(5, left.box.maxPoint.x, 0);
    assertEquals(5, right.box.minPoint.x, 0);
    assertEquals(box.minPoint, left.box.minPoint);
    assertEquals(box.maxPoint, right.box.maxPoint);
    assertTrue(left.isLeaf && right.isLeaf);
    // Each line of the text is a node's box, two spaces, and its primitive count: the root first,
    // then its left child.
    assertTrue(tree.toString().startsWith(box + "  8\n" + left.box + "  4\n"));
  }

  @Test
  public void staysALeafWhenNoSplitPaysOrAtTheDepthLimit() {
    // An empty list, one sphere, and two spheres 100 apart each stay a single leaf that keeps
    // every primitive and has no children.
    for (ArrayList<Sphere> spheres : new ArrayList[] {spheresAt(), spheresAt(0), spheresAt(0, 100)}) {
      KDTree tree = new KDTree(boxAround(spheres), spheres);
      assertTrue(tree.root.isLeaf);
      assertNull(tree.root.leftChild);
      assertEquals(spheres.size(), tree.root.primitives.size());
    }
  }

  @Test
  public void costsOtherSurfacesAboveSpheres() {
    // The same two far-apart boxes that stay a leaf as spheres are split as other surfaces.
    ArrayList<Surface> surfaces = new ArrayList<>();
    // The box extents match unit spheres at x 0 and 100.
    for (final double x : new double[] {0, 100}) {
      surfaces.add(new Surface() {
        public void boundingBox(Point3d outMin, Point3d outMax) {
          outMin.set(x - 1, -1, -1);
          outMax.set(x + 1, 1, 1);
        }
      });
    }
    KDTree tree = new KDTree(boxAround(surfaces), surfaces);
    assertFalse(tree.root.isLeaf);
    // Each side of the cut gets exactly one surface.
    assertEquals(1, tree.root.leftChild.primitives.size());
    assertEquals(1, tree.root.rightChild.primitives.size());
  }

  @Test
  public void putsASurfaceOverlappingTheCutIntoBothChildren() {
    ArrayList<Sphere> spheres = spheresAt(0, 0, 0, 0, 10, 10, 10, 10);
    // This sphere spans x 0.5..9.5, across the cut at 5, so it is counted in both children and
    // each holds 5 primitives.
    Sphere middle = new Sphere(new Point3d(5, 0, 0), 4.5);
    spheres.add(middle);
    KDTree tree = new KDTree(boxAround(spheres), spheres);
    assertEquals(5, tree.root.leftChild.box.maxPoint.x, 0);
    assertEquals(5, tree.root.leftChild.primitives.size());
    assertEquals(5, tree.root.rightChild.primitives.size());
    assertTrue(tree.root.leftChild.primitives.contains(middle));
    assertTrue(tree.root.rightChild.primitives.contains(middle));
  }
}
