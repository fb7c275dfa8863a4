/*
 * Holds one kd-tree cell: its box, the primitives overlapping it and two children. New nodes start
 * as leaves until KDTree.subdivide sets their children.
 */
package cs418.rtaccel.kdtree;

import java.util.ArrayList;
import java.util.List;

/**
 * Node class for KDTree.
 */
public class KDTreeNode {

    public AxisAlignedBox box;
    public ArrayList primitives;
    public KDTreeNode leftChild;
    public KDTreeNode rightChild;
    public boolean isLeaf;

    public KDTreeNode(AxisAlignedBox box, List primitives) {
        this.box = box;
        // The cast means callers must pass an ArrayList, or a ClassCastException is thrown.
        this.primitives = (ArrayList) primitives;
        this.isLeaf = true;
    }

    public String toString() {
        return box + "  " + primitives.size() + "\n" + leftChild + "\n" + rightChild;
    }
}
