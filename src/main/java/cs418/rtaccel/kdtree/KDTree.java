/*
 * Builds a kd-tree over surfaces by recursive splitting with a surface-area cost model. The
 * constructor wraps all primitives in a root node, caps depth at floor(log2 n) and calls
 * subdivide, which asks findCutAxisAndValue for the cheapest plane. That method gathers sorted
 * start/end events of every primitive's bounding box per axis and lets minCostValue sweep them.
 * The chosen axis, value and cost travel through three static fields, so subdivide must read them
 * before recursing. A node splits only when its best plane costs less than testing all of its
 * primitives.
 */
package cs418.rtaccel.kdtree;

import cs418.model.Sphere;
import cs418.rtaccel.Surface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A KDTree class.
 */
public class KDTree {
    public static int MAX_DEPTH;
    // cost parameters
    public static final double INTERIOR_NODE_TRAVERSE_COST = 4.5;
    /**
     * Per-primitive test costs: spheres use the lower value, every other Surface the triangle
     * value.
     */
    public static final double SPHERE_INTERSECTION_COST = 3.5;
    public static final double TRIANGLE_INTERSECTION_COST = 6.2;
    public KDTreeNode root;
    /**
     * Results of the latest findCutAxisAndValue call; axis codes are 1 = x, 2 = y, 3 = z.
     */
    private static int cutAxis;
    private static double cutValue;
    private static double minCost;

    /**
     * This constructor creates the KD tree.
     */
    public KDTree(AxisAlignedBox box, List primitives) {

        // create root node and start recursive partitioning
        root = new KDTreeNode(box, primitives);

        // floor(log2 n): 100 primitives gives 6. One primitive gives 0, and none gives
        // Integer.MIN_VALUE because the log of 0 is negative infinity, so in both cases the root
        // stays a leaf.
        MAX_DEPTH = (int) (Math.log(primitives.size()) / Math.log(2));

        cutAxis = 1;
        cutValue = 0;
        minCost = Double.MAX_VALUE;
        subdivide(root, 0);
    }

    /**
     * This method recursively divides the spaces along an axis and value.
     * @param node
     * @param depth
     */
    private void subdivide(KDTreeNode node, int depth) {
        // use lower cost to subdivide; otherwise this stays a leaf node
        ArrayList primitives = node.primitives;
        // The depth test short-circuits the cost search, and that search is what sets cutAxis and
        // cutValue for the lines below.
        if (depth < MAX_DEPTH && findCutAxisAndValue(node)) {

            // find left and right boxes
            AxisAlignedBox box = node.box;
            Vector3d minPoint = box.minPoint;
            Vector3d maxPoint = box.maxPoint;

            AxisAlignedBox leftBox;
            AxisAlignedBox rightBox;

            if (cutAxis == 1) {
                // The children share the parent's box except along the cut axis, where they meet
                // at cutValue.
                leftBox = new AxisAlignedBox(minPoint, new Vector3d(cutValue, maxPoint.y, maxPoint.z));
                rightBox = new AxisAlignedBox(new Vector3d(cutValue, minPoint.y, minPoint.z), maxPoint);
            } else if (cutAxis == 2) {
                leftBox = new AxisAlignedBox(minPoint, new Vector3d(maxPoint.x, cutValue, maxPoint.z));
                rightBox = new AxisAlignedBox(new Vector3d(minPoint.x, cutValue, minPoint.z), maxPoint);
            } else {
                leftBox = new AxisAlignedBox(minPoint, new Vector3d(maxPoint.x, maxPoint.y, cutValue));
                rightBox = new AxisAlignedBox(new Vector3d(minPoint.x, minPoint.y, cutValue), maxPoint);
            }

            // find the primitives in left and right boxes
            ArrayList leftPrimitives = new ArrayList();
            ArrayList rightPrimitives = new ArrayList();

            Iterator iterator = primitives.iterator();
            while (iterator.hasNext()) {
                Surface surface = (Surface) iterator.next();
                Point3d minPt = new Point3d();
                Point3d maxPt = new Point3d();
                surface.boundingBox(minPt, maxPt);
                Vector3d minPtV = new Vector3d(minPt);
                Vector3d maxPtV = new Vector3d(maxPt);
                AxisAlignedBox aab = new AxisAlignedBox(minPtV, maxPtV);
                // Box overlap counts touching faces, so a primitive that crosses or touches the
                // plane goes into both children.
                if (leftBox.intersects(aab)) {
                    leftPrimitives.add(surface);
                }
                if (rightBox.intersects(aab)) {
                    rightPrimitives.add(surface);
                }
            }

            // set node fields
            primitives = null;
            // The child boxes already hold the cut, so the recursive calls below may overwrite the
            // static cut fields.
            node.leftChild = new KDTreeNode(leftBox, leftPrimitives);
            node.rightChild = new KDTreeNode(rightBox, rightPrimitives);
            node.isLeaf = false;

            // recursively subdivide children
            subdivide(node.leftChild, depth + 1);
            subdivide(node.rightChild, depth + 1);
        }
    }


    private boolean findCutAxisAndValue(KDTreeNode node) {

        ArrayList primitives = node.primitives;
        int size = primitives.size();
        indexedPrimitive[] xValues = new indexedPrimitive[2 * size];
        indexedPrimitive[] yValues = new indexedPrimitive[2 * size];
        indexedPrimitive[] zValues = new indexedPrimitive[2 * size];
        double tmpcost = Double.MAX_VALUE;
        double basecost = 0;

        // calculate the cost of unsubdivided cost and X,Y and Z ranges
        for (int i = 0; i < 2 * size - 1; i = i + 2) {

            // i steps by 2, so i / 2 visits each primitive once and slots i, i + 1 hold its start
            // and end events.
            Surface surface = (Surface) primitives.get(i / 2);

            // determine the base cost for each surface type
            if (surface instanceof Sphere) {
                tmpcost = SPHERE_INTERSECTION_COST;
            } else {
                tmpcost = TRIANGLE_INTERSECTION_COST;
            }
            // basecost is the cost of leaving this node a leaf: the sum of all its primitives'
            // test costs.
            basecost += tmpcost;

            // add start and end of bounding boxes for three axis X, Y, Z
            Point3d minPt = new Point3d();
            Point3d maxPt = new Point3d();
            surface.boundingBox(minPt, maxPt);
            xValues[i] = new indexedPrimitive(surface, minPt.x, true);
            xValues[i + 1] = new indexedPrimitive(surface, maxPt.x, false);
            yValues[i] = new indexedPrimitive(surface, minPt.y, true);
            yValues[i + 1] = new indexedPrimitive(surface, maxPt.y, false);
            zValues[i] = new indexedPrimitive(surface, minPt.z, true);
            zValues[i + 1] = new indexedPrimitive(surface, maxPt.z, false);
        }

        Arrays.sort(xValues);
        Arrays.sort(yValues);
        Arrays.sort(zValues);
        // Reset so only this node's planes compete; on a tie the earlier axis (x, then y, then z)
        // wins, because updates need a strict improvement.
        minCost = Double.MAX_VALUE;
        minCostValue(node, 1, xValues, size, basecost);
        minCostValue(node, 2, yValues, size, basecost);
        minCostValue(node, 3, zValues, size, basecost);

        // An empty node returns false: there are no candidates, minCost stays at Double.MAX_VALUE
        // and basecost is 0.
        if (minCost < basecost) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sweeps one axis's sorted events; leftCost and leftCount cover primitives whose start has
     * been passed, rightCost and rightCount those whose end has not.
     */
    private void minCostValue(KDTreeNode node, int axis, indexedPrimitive[] values, int size, double basecost) {
        AxisAlignedBox box = node.box;
        Vector3d minPoint = box.minPoint;
        Vector3d maxPoint = box.maxPoint;
        double oneOverBoxSurfaceArea = 1 / box.surfaceArea();
        double tmpcost = Double.MAX_VALUE;
        double leftCost = 0;
        double rightCost = basecost;
        int leftCount = 0;
        int rightCount = size;
        // Stops one event short because each step compares event i with i + 1; candidate planes
        // lie at midpoints between distinct neighbouring values.
        for (int i = 0; i < 2 * size - 1; ++i) {
            Surface surface = values[i].primitive;
            // determine the base cost for each surface type
            if (surface instanceof Sphere) {
                tmpcost = SPHERE_INTERSECTION_COST;
            } else {
                tmpcost = TRIANGLE_INTERSECTION_COST;
            }
            if (values[i].isStart) {
                ++leftCount;
                leftCost += tmpcost;
            } else {
                --rightCount;
                rightCost -= tmpcost;
            }
            if (values[i].value != values[i + 1].value) {
                double value = (values[i].value + values[i + 1].value) / 2;
                AxisAlignedBox leftBox;
                AxisAlignedBox rightBox;
                if (axis == 1) {
                    leftBox = new AxisAlignedBox(minPoint, new Vector3d(value, maxPoint.y, maxPoint.z));
                    rightBox = new AxisAlignedBox(new Vector3d(value, minPoint.y, minPoint.z), maxPoint);
                } else if (axis == 2) {
                    leftBox = new AxisAlignedBox(minPoint, new Vector3d(maxPoint.x, value, maxPoint.z));
                    rightBox = new AxisAlignedBox(new Vector3d(minPoint.x, value, minPoint.z), maxPoint);
                } else {
                    leftBox = new AxisAlignedBox(minPoint, new Vector3d(maxPoint.x, maxPoint.y, value));
                    rightBox = new AxisAlignedBox(new Vector3d(minPoint.x, minPoint.y, value), maxPoint);
                }
                // determine the probability to hit child node
                double leftProbability = leftBox.surfaceArea() * oneOverBoxSurfaceArea;
                double rightProbability = rightBox.surfaceArea() * oneOverBoxSurfaceArea;

                // determine the cost
                double cost;
                // A plane is rejected unless each side sheds a primitive: at least one has not yet
                // started and at least one has already ended.
                if (leftCount < size && rightCount < size) {
                    // Example: two triangles spanning x [0,1] and [2,3] in a 3x1x1 box. After
                    // events 0S and 1E, plane 1.5 has both counts at 1 and each child area 8 of
                    // 14, so cost = 4.5 + 2 * (8/14) * 6.2 ≈ 11.59, below basecost 12.4, and the
                    // node splits.
                    cost = INTERIOR_NODE_TRAVERSE_COST + leftProbability * leftCost + rightProbability * rightCost;
                } else {
                    cost = Double.MAX_VALUE;
                }
                if (cost < minCost) {
                    minCost = cost;
                    cutValue = value;
                    cutAxis = axis;
                }
            }
        }

    }

    public String toString() {
        // The root's toString prints the tree in preorder; a leaf's missing children print as
        // null.
        return root + "";
    }

    class indexedPrimitive implements Comparable {

        public Surface primitive;
        public double value;
        public boolean isStart;

        public indexedPrimitive(Surface primitive, double value, boolean isStart) {
            this.primitive = primitive;
            this.value = value;
            this.isStart = isStart;
        }


        /**
         * Orders by coordinate, then start before end, so a primitive that is flat on this axis
         * still enters before it leaves.
         */
        public int compareTo(Object indexedP) {
            indexedPrimitive other = ((indexedPrimitive) indexedP);
            if (value < other.value) return -1;
            if (value > other.value) return 1;
            if (isStart && !other.isStart) return -1;
            if (!isStart && other.isStart) return 1;
            return 0;

        }
    }
}
