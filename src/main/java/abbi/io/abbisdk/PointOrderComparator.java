/*
 * Compares android Points top to bottom, then left to right, which lets FlowGraph.compactNodes
 * visit nodes in reading order. For example, (2, 1) sorts before (0, 3).
 */
package abbi.io.abbisdk;

import android.graphics.Point;

import java.util.Comparator;

public class PointOrderComparator implements Comparator {
    public PointOrderComparator(FlowGraph graph) {
    }

    // Orders points by row, then by column
    public int comparePoints(Point point, Point point2) {
        // A null on either side compares as equal to anything.
        if (point == null || point2 == null) {
            return 0;
        }
        int i = point.y;
        int i2 = point2.y;
        if (i > i2) {
            return 1;
        }
        if (i < i2) {
            return -1;
        }
        int i3 = point.x;
        int i4 = point2.x;
        if (i3 > i4) {
            return 1;
        }
        return i3 < i4 ? -1 : 0;
    }

    @Override // java.util.Comparator
    public int compare(Object obj, Object obj2) {
        return comparePoints((Point) obj, (Point) obj2);
    }
}
