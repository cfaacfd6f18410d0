package abbi.io.abbisdk;

import android.graphics.Point;

import abbi.io.abbisdk.TriggerParser.IconSpec;
import abbi.io.abbisdk.model.PromotionStep;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lays out a step graph as a grid of Placement cells indexed [column][row], with a separate map
 * from step id to its grid Point.
 */
public class FlowGraph {
    public int rows;
    public int columns;
    public Placement[][] cells; // column, row
    public Integer[][] idGrid;
    public HashMap points;
    public int nodeCount;

    /**
     * Every failure inside is logged and swallowed, so a partly built graph can remain with cells
     * still null.
     */
    public FlowGraph(HashMap hashMap, Integer id, int flowId, boolean withFinalCard) {
        try {
            this.points = new HashMap();
            this.nodeCount = hashMap.size();
            // The scratch grid is nodeCount by nodeCount, since no chain of steps can run longer
            // than the number of steps.
            this.idGrid = (Integer[][]) Array.newInstance((Class<?>) Integer.class, this.nodeCount, this.nodeCount);
            placeNode(hashMap, id, 0, 0);
            compactNodes(hashMap);
            // The scratch grid is dropped here, so moveNode, resolveCollision and alignNode do
            // nothing once construction ends.
            this.idGrid = null;
            int i = 0;
            int i2 = -1;
            int i3 = 0;
            for (Integer num : (Set<Integer>) this.points.keySet()) {
                Point point = (Point) this.points.get(num);
                if (point != null) {
                    // Every node moves down one row, leaving row 0 free for a connector above the
                    // first row of nodes. The start step then sits at (0,1).
                    point.y++;
                    if (point.x > i) {
                        i = point.x;
                    }
                    if (point.y > i3) {
                        i3 = point.y;
                    }
                    PromotionStep promotionStep = (PromotionStep) hashMap.get(num);
                    if (promotionStep != null && promotionStep.getStepType() == 5 && point.x > i2) {
                        i2 = point.x;
                    }
                }
            }
            // If the rightmost column holds a type 5 step, one extra column is added. For example,
            // a max x of 3 on a type 5 step gives 5 columns instead of 4.
            int i4 = i2 == i ? i + 1 : i;
            this.columns = i4 + 1;
            this.rows = i3 + 1;
            this.cells = (Placement[][]) Array.newInstance((Class<?>) Placement.class, i4 + 1, i3 + 1);
            for (Integer num2 : (Set<Integer>) this.points.keySet()) {
                PromotionStep promotionStep2 = (PromotionStep) hashMap.get(num2);
                Point point2 = (Point) this.points.get(num2);
                if (!(promotionStep2 == null || point2 == null)) {
                    // Only type 7 steps take their text and colour from getTrigger2. All others
                    // use getDisplayText, and null text becomes empty.
                    IconSpec trigger2 = promotionStep2.getStepType() == 7 ? promotionStep2.getTrigger2() : null;
                    String displayText = trigger2 == null ? promotionStep2.getDisplayText() : trigger2.getText();
                    if (displayText == null) {
                        displayText = "";
                    }
                    this.cells[point2.x][point2.y] = new ElementState2(promotionStep2.getStepType(), displayText, point2.x == 0 && point2.y == 1, promotionStep2.isAutomated(), point2, promotionStep2.getStepUuid(), flowId, promotionStep2.isActive2(), trigger2 != null ? trigger2.getColor() : null, withFinalCard, promotionStep2.hasStartPoint());
                }
            }
            // Indexes are numbered from 1 in row-major order, left to right and then top to
            // bottom. Every empty cell is then filled with a "blank" item, so after this loop no
            // cell is null.
            int i5 = 1;
            for (int i6 = 0; i6 < this.rows; i6++) {
                for (int i7 = 0; i7 < this.columns; i7++) {
                    Placement placement = this.cells[i7][i6];
                    if (placement != null) {
                        ((ElementState2) placement).setIndex(i5);
                        i5++;
                    } else {
                        this.cells[i7][i6] = new StringItem("blank");
                    }
                }
            }
            layoutBranches(hashMap, id);
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    public int cellCount() {
        return this.columns * this.rows;
    }

    /**
     * Gives the row-major flat index. With 4 columns, cell (1,2) maps to 9.
     */
    public final int cellIndex(int i, int i2) {
        return (i2 * this.columns) + i;
    }

    /**
     * Returns the first column from i upward whose rows i2..i3 are all empty in idGrid, or -1 if
     * no column below nodeCount is free.
     */
    public final int findFreeRow(int i, int i2, int i3, HashMap hashMap) {
        boolean z;
        int i5 = i;
        while (true) {
            try {
                if (i5 >= this.nodeCount) {
                    return -1;
                }
                int i7 = i2;
                while (true) {
                    if (i7 > i3) {
                        z = true;
                        break;
                    } else if (this.idGrid != null && this.idGrid[i5][i7] != null) {
                        z = false;
                        break;
                    } else if (i5 != i || i <= 0 || this.idGrid == null || this.idGrid[i - 1][i7] == null) {
                        i7++;
                    } else {
                        PromotionStep promotionStep = (PromotionStep) hashMap.get(this.idGrid[i - 1][i7]);
                        if (promotionStep != null) {
                            HashMap nextStepMap = promotionStep.getNextStepMap();
                            if (nextStepMap != null && nextStepMap.get("yes") == null) {
                                z = false;
                                break;
                            }
                        }
                        i7++;
                    }
                }
                if (z) {
                    return i5;
                }
                i5++;
            } catch (Exception e) {
                SdkLogger.error(e.getMessage());
                return -1;
            }
        }
    }

    /**
     * Returns i plus the number of steps reached by following next or "no" links. It stops before
     * the first step already placed in points, and also stops at a missing step.
     */
    public final int chainLength(HashMap hashMap, Integer num, int i) {
        if (num == null) {
            return 0;
        }
        int i2 = 0;
        try {
            PromotionStep promotionStep = (PromotionStep) hashMap.get(num);
            while (promotionStep != null) {
                i2++;
                if (this.points != null && this.points.containsKey(promotionStep.getStepUuid())) {
                    i2--;
                    break;
                }
                if (promotionStep.getNextStepId() != null) {
                    promotionStep = (PromotionStep) hashMap.get(promotionStep.getNextStepId());
                } else {
                    HashMap nextStepMap = promotionStep.getNextStepMap();
                    if (nextStepMap == null || nextStepMap.get("no") == null) {
                        break;
                    }
                    promotionStep = (PromotionStep) hashMap.get(nextStepMap.get("no"));
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return i + i2;
    }

    public ElementState2 getNodeAt(Point point) {
        // Returns null for anything outside the grid or for connector cells. Negative coordinates
        // are not checked.
        if (this.cells == null || point == null || point.x >= this.columns || point.y >= this.rows || !(this.cells[point.x][point.y] instanceof ElementState2)) {
            return null;
        }
        return (ElementState2) this.cells[point.x][point.y];
    }

    public Placement[][] getCells() {
        return this.cells;
    }

    public Point getPosition(Integer num) {
        if (this.points != null) {
            return (Point) this.points.get(num);
        }
        return null;
    }

    /**
     * Draws only when the target lies left of the source, along the row just above the target:
     * "left" at the target column, "horizontal" between them, and "right" at the source column.
     */
    public final void drawConnector(Point point, Point point2) {
        try {
            if (this.cells != null && point2 != null && point != null && point2.x < point.x) {
                this.cells[point2.x][point2.y - 1].setPosition("left");
                for (int i = point2.x + 1; i < point.x; i++) {
                    this.cells[i][point2.y - 1].setPosition("horizontal");
                }
                this.cells[point.x][point2.y - 1].setPosition("right");
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    public final void moveNode(Point point, Point point2, Integer num) {
        if (!(this.idGrid == null || this.points == null)) {
            this.idGrid[point.x][point.y] = null;
            this.idGrid[point2.x][point2.y] = num;
            // Stores a copy, so later edits to point2 do not move the node.
            this.points.put(num, new Point(point2));
        }
    }

    public void setIndexForId(Integer num, int i) {
        try {
            for (int i2 = 0; i2 < this.columns; i2++) {
                for (int i3 = 0; i3 < this.rows; i3++) {
                    if (this.cells != null) {
                        Placement placement = this.cells[i2][i3];
                        if (!(placement == null || !(placement instanceof ElementState2) || !((ElementState2) this.cells[i2][i3]).getCount().equals(num))) {
                            ((ElementState2) this.cells[i2][i3]).setType(i);
                        }
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    /**
     * Points are visited top to bottom and then left to right, so collisions in upper rows are
     * resolved before the rows below them.
     */
    public final void compactNodes(HashMap hashMap) {
        try {
            if (this.points != null) {
                ArrayList<Point> arrayList = new ArrayList<Point>(this.points.values());
                Collections.sort(arrayList, new PointOrderComparator(this));
                for (Point point : arrayList) {
                    if (point.x > 0 && point.y > 1) {
                        resolveCollision(hashMap, point);
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    /**
     * If a cell is occupied and the node above it is not its parent, that node is pushed one
     * column right. Anything already in the target cell is pushed first, so the effect cascades.
     */
    public final void resolveCollision(HashMap hashMap, Point point) {
        if (this.idGrid != null && this.points != null && this.idGrid[point.x][point.y] != null) {
            int i = point.y - 1;
            Integer num = this.idGrid[point.x][i];
            if (num != null) {
                Point point2 = (Point) this.points.get(num);
                if (point2 != null) {
                    PromotionStep promotionStep = (PromotionStep) hashMap.get(num);
                    if (!hasChild(this.idGrid[point.x][point.y], promotionStep)) {
                        Point point3 = new Point(point2.x + 1, point2.y);
                        resolveCollision(hashMap, point3);
                        moveNode(point2, point3, num);
                        // Once moved, the node's own parent above it is pushed right as well, so
                        // the parent stays in the same column as its child.
                        alignNode(hashMap, point2, num);
                    }
                }
            }
        }
    }

    public final void alignNode(HashMap hashMap, Point point, Integer num) {
        if (this.idGrid != null && this.points != null && point.y > 0) {
            Integer num2 = this.idGrid[point.x][point.y - 1];
            if (num2 != null) {
                PromotionStep promotionStep = (PromotionStep) hashMap.get(num2);
                if (promotionStep != null && hasChild(num, promotionStep)) {
                    Point point2 = (Point) this.points.get(num2);
                    if (point2 != null) {
                        moveNode(point2, new Point(point2.x + 1, point2.y), num2);
                        alignNode(hashMap, point2, num2);
                    }
                }
            }
        }
    }

    /**
     * Walks the graph from step num and writes connector items into cells. Connector cells
     * overwrite blank cells but never replace nodes, because they go only between node rows.
     */
    public final void layoutBranches(HashMap hashMap, Integer num) {
        Integer num2;
        try {
            if (this.points != null && num != null) {
                PromotionStep promotionStep = (PromotionStep) hashMap.get(num);
                Point point = (Point) this.points.get(num);
                if (promotionStep != null && point != null) {
                    Map nextStepMap = promotionStep.getNextStepMap();
                    Integer nextStepId = promotionStep.getNextStepId();
                    Point point2 = null;
                    if (nextStepId != null) {
                        num2 = promotionStep.getNextStepId();
                    } else if (nextStepMap != null && nextStepMap.get("no") != null) {
                        num2 = (Integer) nextStepMap.get("no");
                    } else {
                        num2 = null;
                    }
                    if (num2 != null) {
                        Point point3 = (Point) this.points.get(num2);
                        if (!(this.cells == null || point3 == null)) {
                            // A vertical line is drawn only when the next step is in the same
                            // column or a column further left, and at least one row is left
                            // between them.
                            if (point.x >= point3.x && point3.y - point.y > 1) {
                                for (int i = point.y + 1; i < point3.y; i++) {
                                    this.cells[point.x][i] = new StringItem("vertical");
                                }
                            }
                        }
                        layoutBranches(hashMap, num2);
                        drawConnector(point, point3);
                    }
                    if (nextStepMap != null) {
                        boolean z = false;
                        if (nextStepMap.get("yes") != null) {
                            Point point4 = (Point) this.points.get(nextStepMap.get("yes"));
                            if (point4 != null && point4.x > point.x && this.cells != null) {
                                this.cells[point4.x][point4.y - 1] = new StringItem("horizontal_vertical");
                                point2 = new Point(point4.x, point4.y - 1);
                                for (int i2 = point.x + 1; i2 < point4.x; i2++) {
                                    this.cells[i2][point.y] = new StringItem("horizontal");
                                }
                                z = true;
                            }
                            layoutBranches(hashMap, (Integer) nextStepMap.get("yes"));
                        }
                        // If the "yes" target is missing or not to the right, a junction is still
                        // placed in the column to the right of the step. This needs point.x + 1 to
                        // be less than columns.
                        if (!z && this.cells != null) {
                            this.cells[point.x + 1][point.y] = new StringItem("horizontal_vertical");
                            point2 = new Point(point.x + 1, point.y);
                        }
                        if (this.cells != null && point2 != null && this.points.get(nextStepMap.get("yes")) != null) {
                            for (int i3 = point2.y + 1; i3 < ((Point) this.points.get(nextStepMap.get("yes"))).y; i3++) {
                                this.cells[point2.x][i3] = new StringItem("vertical");
                            }
                            drawConnector(point2, (Point) this.points.get(nextStepMap.get("yes")));
                        }
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    /**
     * Places step num at column i, row i2. The next or "no" branch goes straight down, and the
     * "yes" branch goes into the first free column to the right that is clear for its whole chain
     * length.
     */
    public final void placeNode(HashMap hashMap, Integer num, int i, int i2) {
        if (num != null) {
            try {
                PromotionStep promotionStep = (PromotionStep) hashMap.get(num);
                if (promotionStep != null) {
                    // A step that is already placed is not placed again. Instead its subtree is
                    // pushed down to row i2, which also stops cycles from recursing forever.
                    if (this.points == null || this.points.get(promotionStep.getStepUuid()) == null) {
                        if (this.idGrid != null) {
                            this.idGrid[i][i2] = promotionStep.getStepUuid();
                        }
                        if (this.points != null) {
                            this.points.put(promotionStep.getStepUuid(), new Point(i, i2));
                        }
                        if (promotionStep.getNextStepId() != null) {
                            i2++;
                            num = promotionStep.getNextStepId();
                        } else {
                            Map nextStepMap = promotionStep.getNextStepMap();
                            if (nextStepMap != null) {
                                if (nextStepMap.get("no") != null) {
                                    placeNode(hashMap, (Integer) nextStepMap.get("no"), i, i2 + 1);
                                }
                                if (nextStepMap.get("yes") != null) {
                                    num = (Integer) nextStepMap.get("yes");
                                    int chainLength = chainLength(hashMap, num, i2);
                                    int i3 = i2 + 1;
                                    i = findFreeRow(i + 1, i3, chainLength, hashMap);
                                    i2 = i3;
                                } else {
                                    return;
                                }
                            } else {
                                return;
                            }
                        }
                        placeNode(hashMap, num, i, i2);
                        return;
                    }
                    shiftSubtree(hashMap, num, i2);
                }
            } catch (Exception e) {
                SdkLogger.error(e.getMessage());
            }
        }
    }

    /**
     * This is true only for a next-step or "no" link to num. A "yes" link does not count as a
     * child here.
     */
    public final boolean hasChild(Integer num, PromotionStep promotionStep) {
        boolean z = false;
        if (promotionStep == null) {
            return false;
        }
        if (promotionStep.getNextStepId() != null && promotionStep.getNextStepId().equals(num)) {
            return true;
        }
        Map nextStepMap = promotionStep.getNextStepMap();
        if (nextStepMap != null && nextStepMap.get("no") != null && ((Integer) nextStepMap.get("no")).equals(num)) {
            z = true;
        }
        return z;
    }

    public int getColumns() {
        return this.columns;
    }

    /**
     * Marks the cell at point as selected and every other node as highlighted. A null point clears
     * both flags. Returns the flat indexes of the cells that changed.
     */
    public HashSet updateSelection(Point point) {
        HashSet hashSet = new HashSet();
        for (int i = 0; i < this.columns; i++) {
            for (int i2 = 0; i2 < this.rows; i2++) {
                if (this.cells != null) {
                    Placement placement = this.cells[i][i2];
                    if (!(placement == null || !(placement instanceof ElementState2))) {
                        ElementState2 elementState2 = (ElementState2) placement;
                        boolean isSelected = elementState2.isSelected();
                        boolean isHighlighted = elementState2.isHighlighted();
                        boolean z = true;
                        boolean z2 = point != null && point.x == i && point.y == i2;
                        if (point == null || (point.x == i && point.y == i2)) {
                            z = false;
                        }
                        if (isSelected != z2) {
                            elementState2.setSelected(z2);
                            hashSet.add(Integer.valueOf(cellIndex(i, i2)));
                        }
                        if (isHighlighted != z) {
                            elementState2.setHighlighted(z);
                            hashSet.add(Integer.valueOf(cellIndex(i, i2)));
                        }
                    }
                }
            }
        }
        return hashSet;
    }

    public void setSelectedId(Integer num) {
        try {
            for (int i = 0; i < this.columns; i++) {
                for (int i2 = 0; i2 < this.rows; i2++) {
                    if (this.cells != null) {
                        Placement placement = this.cells[i][i2];
                        if (!(placement == null || !(placement instanceof ElementState2))) {
                            ((ElementState2) this.cells[i][i2]).setVisible(((ElementState2) this.cells[i][i2]).getCount().equals(num));
                        }
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    public final void shiftSubtree(HashMap hashMap, Integer num, int i) {
        if (num != null) {
            try {
                PromotionStep promotionStep = (PromotionStep) hashMap.get(num);
                if (promotionStep != null && this.points != null && this.points.get(promotionStep.getStepUuid()) != null) {
                    Point point = (Point) this.points.get(promotionStep.getStepUuid());
                    // A node only moves down, never up. The vacated idGrid cell is cleared and the
                    // new one records the node.
                    if (!(this.idGrid == null || i <= point.y)) {
                        this.idGrid[point.x][point.y] = null;
                        point.y = i;
                        this.idGrid[point.x][i] = promotionStep.getStepUuid();
                    }
                    Map nextStepMap = promotionStep.getNextStepMap();
                    Integer num2 = null;
                    if (promotionStep.getNextStepId() != null) {
                        num2 = promotionStep.getNextStepId();
                        i++;
                    } else if (nextStepMap != null) {
                        if (nextStepMap.get("no") != null) {
                            shiftSubtree(hashMap, (Integer) nextStepMap.get("no"), i + 1);
                        }
                        if (nextStepMap.get("yes") != null) {
                            num2 = (Integer) nextStepMap.get("yes");
                            i++;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                    shiftSubtree(hashMap, num2, i);
                }
            } catch (Exception e) {
                SdkLogger.error(e.getMessage());
            }
        }
    }

    /**
     * Ids are returned in the same row-major order used for setIndex.
     */
    public List getNodeIds() {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < this.rows; i++) {
            for (int i2 = 0; i2 < this.columns; i2++) {
                if (this.cells != null) {
                    Placement placement = this.cells[i2][i];
                    if (!(placement == null || !(placement instanceof ElementState2))) {
                        arrayList.add(((ElementState2) this.cells[i2][i]).getCount());
                    }
                }
            }
        }
        return arrayList;
    }
}
