/*
 * Builds six spheres of radius 0.5, grows one box around their bounding corners, builds a KD tree
 * over them and prints it, then casts a ray along the x axis and prints whether and how far it
 * hits the box.
 */
import cs418.model.Sphere;
import cs418.rtaccel.kdtree.AxisAlignedBox;
import cs418.rtaccel.kdtree.KDTree;
import cs418.rtaccel.kdtree.Ray;

import java.util.ArrayList;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Builds a KD tree over a few spheres and casts one ray at its box.
 */
public class KDTreeExample {
  public static void main(String[] args) {
    ArrayList<Sphere> spheres = new ArrayList<>();
    AxisAlignedBox box = new AxisAlignedBox();
    for (int i = 0; i < 6; i++) {
      // Centers fall at x 0, 1, 2 and 13, 14, 15, which makes two groups with a gap between them,
      // so the box spans x from -0.5 to 15.5.
      Sphere sphere = new Sphere(new Point3d(i < 3 ? i : 10 + i, 0, 0), 0.5);
      spheres.add(sphere);
      Point3d min = new Point3d();
      Point3d max = new Point3d();
      sphere.boundingBox(min, max);
      box.add(new Vector3d(min));
      box.add(new Vector3d(max));
    }
    KDTree tree = new KDTree(box, spheres);
    System.out.println(tree);

    // The ray starts at x -5, points along +x and has an unbounded end.
    Ray ray = new Ray(new Vector3d(-5, 0, 0), new Vector3d(1, 0, 0), 0, Double.MAX_VALUE);
    System.out.println("hits: " + box.intersects(ray));
    System.out.println("distance: " + box.intersectsDistance(ray));
  }
}
