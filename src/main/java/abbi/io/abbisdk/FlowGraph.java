/*
 * Lays out a flow of PromotionStep objects, keyed by id, as a grid of cells for display. The
 * constructor first runs placeNode from the start step to fill idGrid (column by row) and points
 * (step uuid to Point). Then compactNodes shifts crowded nodes to the right, and after that idGrid
 * is dropped. Every point then moves one row down, an ElementState2 is made for each placed step
 * found in stepsById, and nodes are numbered in row order. Empty cells become blank StringItems,
 * and finally layoutBranches adds connector items. Later calls read cells and points only; the
 * selection and visibility methods update ElementState2 flags in place.
 */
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

public class FlowGraph {
    /**
     * Grid size, set by the constructor. Both stay 0 if construction fails before that point, and
     * then the loops in the query methods do nothing.
     */
    public int rows;
    public int columns;
    public Placement[][] cells; // column, row
    /**
     * Layout scratch grid, indexed [column][row], holding the step uuid placed in each cell. It
     * exists only during construction and is null afterwards, so moveNode, resolveCollision and
     * alignNode do nothing when called later.
     */
    public Integer[][] idGrid;
    /**
     * Maps each placed step's uuid to its Point. shiftSubtree and the constructor's row shift
     * change these Point objects in place, so after construction y is one more than the layout
     * row.
     */
    public HashMap points;
    /**
     * Number of steps in stepsById. It sizes idGrid in both directions and bounds the column
     * search in findFreeRow.
     */
    public int nodeCount;

    public FlowGraph(HashMap stepsById, Integer id, int flowId, boolean withFinalCard) {
        try {
            this.points = new HashMap();
            this.nodeCount = stepsById.size();
            this.idGrid = (Integer[][]) Array.newInstance((Class<?>) Integer.class, this.nodeCount, this.nodeCount);
            placeNode(stepsById, id, 0, 0);
            compactNodes(stepsById);
            this.idGrid = null;
            int maxColumn = 0;
            // maxType5Column stays -1 unless a type-5 step is placed, so it can equal maxColumn
            // only when such a step exists.
            int maxType5Column = -1;
            int maxRow = 0;
            for (Integer stepId : (Set<Integer>) this.points.keySet()) {
                Point point = (Point) this.points.get(stepId);
                if (point != null) {
                    // Moves each node down one row, so row 0 holds no node and the start step
                    // lands at (0, 1). The Point is shared with points, so getPosition reports the
                    // shifted row.
                    point.y++;
                    if (point.x > maxColumn) {
                        maxColumn = point.x;
                    }
                    if (point.y > maxRow) {
                        maxRow = point.y;
                    }
                    PromotionStep promotionStep = (PromotionStep) stepsById.get(stepId);
                    if (promotionStep != null && promotionStep.getStepType() == 5 && point.x > maxType5Column) {
                        maxType5Column = point.x;
                    }
                }
            }
            // One spare column is added when a type-5 step sits in the rightmost column. With
            // maxColumn 2 and a type-5 step at column 2, lastColumn is 3 and columns is 4; with
            // the type-5 step at column 1 instead, columns is 3.
            int lastColumn = maxType5Column == maxColumn ? maxColumn + 1 : maxColumn;
            this.columns = lastColumn + 1;
            this.rows = maxRow + 1;
            this.cells = (Placement[][]) Array.newInstance((Class<?>) Placement.class, lastColumn + 1, maxRow + 1);
            for (Integer stepId : (Set<Integer>) this.points.keySet()) {
                PromotionStep promotionStep = (PromotionStep) stepsById.get(stepId);
                Point point = (Point) this.points.get(stepId);
                if (!(promotionStep == null || point == null)) {
                    // For a type-7 step, the text and colour come from getTrigger2(). For other
                    // types, or when getTrigger2() returns null, the step's display text is used
                    // and the colour is null. A null text becomes an empty string.
                    IconSpec trigger2 = promotionStep.getStepType() == 7 ? promotionStep.getTrigger2() : null;
                    String displayText = trigger2 == null ? promotionStep.getDisplayText() : trigger2.getText();
                    if (displayText == null) {
                        displayText = "";
                    }
                    // The third argument is true only for the cell at (0, 1), where the start step
                    // lands after the row shift.
                    this.cells[point.x][point.y] = new ElementState2(promotionStep.getStepType(), displayText, point.x == 0 && point.y == 1, promotionStep.isAutomated(), point, promotionStep.getStepUuid(), flowId, promotionStep.isActive2(), trigger2 != null ? trigger2.getColor() : null, withFinalCard, promotionStep.hasStartPoint());
                }
            }
            // Numbers nodes from 1 in row-major order: nodes at (0,1), (0,2) and (1,2) get 1, 2
            // and 3. Every other cell gets a blank StringItem, so drawConnector never calls
            // setPosition on a null cell.
            int nextIndex = 1;
            for (int row = 0; row < this.rows; row++) {
                for (int column = 0; column < this.columns; column++) {
                    Placement placement = this.cells[column][row];
                    if (placement != null) {
                        ((ElementState2) placement).setIndex(nextIndex);
                        nextIndex++;
                    } else {
                        this.cells[column][row] = new StringItem("blank");
                    }
                }
            }
            // Connectors are drawn last, over blank cells, using the shifted points.
            layoutBranches(stepsById, id);
        } catch (Exception e) {
            // A failure is logged and leaves the graph partly built. Later methods check cells and
            // points for null.
            SdkLogger.error(e.getMessage());
        }
    }

    /**
     * Total number of cells; cellIndex maps each cell into 0 to cellCount() - 1.
     */
    public int cellCount() {
        return this.columns * this.rows;
    }

    /**
     * Row-major flat index: with 3 columns, column 1 of row 2 gives 2*3+1 = 7. updateSelection
     * reports changed cells by this index.
     */
    public final int cellIndex(int column, int row) {
        return (row * this.columns) + column;
    }

    /**
     * Returns the first column from startColumn upward whose rows firstRow..lastRow are all empty
     * in idGrid, or -1 if no column below nodeCount is free.
     */
    public final int findFreeRow(int startColumn, int firstRow, int lastRow, HashMap stepsById) {
        boolean columnFree;
        int column = startColumn;
        while (true) {
            try {
                if (column >= this.nodeCount) {
                    return -1;
                }
                int row = firstRow;
                while (true) {
                    if (row > lastRow) {
                        columnFree = true;
                        break;
                    } else if (this.idGrid != null && this.idGrid[column][row] != null) {
                        columnFree = false;
                        break;
                    } else if (column != startColumn || startColumn <= 0 || this.idGrid == null || this.idGrid[startColumn - 1][row] == null) {
                        row++;
                    } else {
                        // Reached only while checking startColumn, when the cell to its left in
                        // this row is occupied. That step blocks the column if it has a
                        // nextStepMap without a "yes" entry; a missing step or missing map lets
                        // the row pass.
                        PromotionStep promotionStep = (PromotionStep) stepsById.get(this.idGrid[startColumn - 1][row]);
                        if (promotionStep != null) {
                            HashMap nextStepMap = promotionStep.getNextStepMap();
                            if (nextStepMap != null && nextStepMap.get("yes") == null) {
                                columnFree = false;
                                break;
                            }
                        }
                        row++;
                    }
                }
                if (columnFree) {
                    return column;
                }
                column++;
            } catch (Exception e) {
                // If firstRow..lastRow reaches past idGrid, the lookup throws and the search ends
                // with -1.
                SdkLogger.error(e.getMessage());
                return -1;
            }
        }
    }

    /**
     * Returns offset plus the number of steps reached by following next or "no" links. It stops
     * before the first step already placed in points, and also stops at a missing step.
     */
    public final int chainLength(HashMap stepsById, Integer stepId, int offset) {
        if (stepId == null) {
            return 0;
        }
        int stepCount = 0;
        try {
            PromotionStep promotionStep = (PromotionStep) stepsById.get(stepId);
            while (promotionStep != null) {
                stepCount++;
                // An already placed step is not counted and ends the walk. For example, offset 2
                // with two new steps followed by a placed one gives 4.
                if (this.points != null && this.points.containsKey(promotionStep.getStepUuid())) {
                    stepCount--;
                    break;
                }
                // A next-step link takes priority over the map. Without it, only "no" is followed,
                // so a "yes" branch adds nothing to the length.
                if (promotionStep.getNextStepId() != null) {
                    promotionStep = (PromotionStep) stepsById.get(promotionStep.getNextStepId());
                } else {
                    HashMap nextStepMap = promotionStep.getNextStepMap();
                    if (nextStepMap == null || nextStepMap.get("no") == null) {
                        break;
                    }
                    promotionStep = (PromotionStep) stepsById.get(nextStepMap.get("no"));
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return offset + stepCount;
    }

    /**
     * Takes a shifted grid position, such as one from getPosition. It returns null for positions
     * past the grid and for connector or blank cells.
     */
    public ElementState2 getNodeAt(Point point) {
        if (this.cells == null || point == null || point.x >= this.columns || point.y >= this.rows || !(this.cells[point.x][point.y] instanceof ElementState2)) {
            return null;
        }
        return (ElementState2) this.cells[point.x][point.y];
    }

    public Placement[][] getCells() {
        return this.cells;
    }

    /**
     * Returns the stored Point, not a copy, and its row already includes the constructor's one-row
     * shift.
     */
    public Point getPosition(Integer stepId) {
        if (this.points != null) {
            return (Point) this.points.get(stepId);
        }
        return null;
    }

    /**
     * Draws the horizontal run for a link that goes left. On the row above target, it marks
     * target's column "left", the columns in between "horizontal" and source's column "right".
     * With source at column 3 and target at (1, 4), row 3 gets left at 1, horizontal at 2 and
     * right at 3. A target that is not left of source draws nothing.
     */
    public final void drawConnector(Point source, Point target) {
        try {
            if (this.cells != null && target != null && source != null && target.x < source.x) {
                this.cells[target.x][target.y - 1].setPosition("left");
                for (int column = target.x + 1; column < source.x; column++) {
                    this.cells[column][target.y - 1].setPosition("horizontal");
                }
                this.cells[source.x][target.y - 1].setPosition("right");
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    /**
     * Clears the old idGrid cell and records stepId at the new one. It needs idGrid, so it does
     * nothing once construction has finished.
     */
    public final void moveNode(Point oldPosition, Point newPosition, Integer stepId) {
        if (!(this.idGrid == null || this.points == null)) {
            this.idGrid[oldPosition.x][oldPosition.y] = null;
            this.idGrid[newPosition.x][newPosition.y] = stepId;
            // Stores a copy, so later edits to newPosition do not move the node.
            this.points.put(stepId, new Point(newPosition));
        }
    }

    /**
     * Calls setType(type) on every node whose getCount() equals stepId; cells that are not
     * ElementState2 are skipped.
     */
    public void setIndexForId(Integer stepId, int type) {
        try {
            for (int column = 0; column < this.columns; column++) {
                for (int row = 0; row < this.rows; row++) {
                    if (this.cells != null) {
                        Placement placement = this.cells[column][row];
                        if (!(placement == null || !(placement instanceof ElementState2) || !((ElementState2) this.cells[column][row]).getCount().equals(stepId))) {
                            ((ElementState2) this.cells[column][row]).setType(type);
                        }
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    /**
     * Visits nodes top to bottom, then left to right, as ordered by PointOrderComparator. Nodes in
     * column 0 or in the first two layout rows are skipped.
     */
    public final void compactNodes(HashMap stepsById) {
        try {
            if (this.points != null) {
                ArrayList<Point> sortedPoints = new ArrayList<Point>(this.points.values());
                Collections.sort(sortedPoints, new PointOrderComparator(this));
                for (Point point : sortedPoints) {
                    if (point.x > 0 && point.y > 1) {
                        resolveCollision(stepsById, point);
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    /**
     * When the cell at point is taken and the step just above it does not link to the occupant by
     * next or "no", the step above moves one column right. The destination is checked the same way
     * first, so such shifts can cascade rightward. Then alignNode pulls the moved step's own
     * parents along. For example, a node at (1,3) under an unrelated step at (1,2) sends that step
     * to (2,2).
     */
    public final void resolveCollision(HashMap stepsById, Point point) {
        if (this.idGrid != null && this.points != null && this.idGrid[point.x][point.y] != null) {
            int rowAbove = point.y - 1;
            Integer aboveId = this.idGrid[point.x][rowAbove];
            if (aboveId != null) {
                Point abovePosition = (Point) this.points.get(aboveId);
                if (abovePosition != null) {
                    PromotionStep promotionStep = (PromotionStep) stepsById.get(aboveId);
                    if (!hasChild(this.idGrid[point.x][point.y], promotionStep)) {
                        Point newPosition = new Point(abovePosition.x + 1, abovePosition.y);
                        resolveCollision(stepsById, newPosition);
                        moveNode(abovePosition, newPosition, aboveId);
                        // abovePosition still holds the old coordinates here, because moveNode
                        // stored a fresh Point. alignNode therefore looks above the old cell.
                        alignNode(stepsById, abovePosition, aboveId);
                    }
                }
            }
        }
    }

    /**
     * If the step directly above point links to stepId by next or "no", that parent also moves one
     * column right. The check then repeats upward from the parent's old cell, so a straight chain
     * shifts as a block.
     */
    public final void alignNode(HashMap stepsById, Point point, Integer stepId) {
        if (this.idGrid != null && this.points != null && point.y > 0) {
            Integer aboveId = this.idGrid[point.x][point.y - 1];
            if (aboveId != null) {
                PromotionStep promotionStep = (PromotionStep) stepsById.get(aboveId);
                if (promotionStep != null && hasChild(stepId, promotionStep)) {
                    Point abovePosition = (Point) this.points.get(aboveId);
                    if (abovePosition != null) {
                        moveNode(abovePosition, new Point(abovePosition.x + 1, abovePosition.y), aboveId);
                        alignNode(stepsById, abovePosition, aboveId);
                    }
                }
            }
        }
    }

    /**
     * Walks the graph from step stepId and writes connector items into cells. Connector cells
     * overwrite blank cells but never replace nodes, because they go only between node rows.
     */
    public final void layoutBranches(HashMap stepsById, Integer stepId) {
        Integer nextOrNoId;
        try {
            if (this.points != null && stepId != null) {
                PromotionStep promotionStep = (PromotionStep) stepsById.get(stepId);
                Point point = (Point) this.points.get(stepId);
                if (promotionStep != null && point != null) {
                    Map nextStepMap = promotionStep.getNextStepMap();
                    Integer nextStepId = promotionStep.getNextStepId();
                    Point junction = null;
                    if (nextStepId != null) {
                        // The downward link is the next step if one is set, otherwise the "no"
                        // branch.
                        nextOrNoId = promotionStep.getNextStepId();
                    } else if (nextStepMap != null && nextStepMap.get("no") != null) {
                        nextOrNoId = (Integer) nextStepMap.get("no");
                    } else {
                        nextOrNoId = null;
                    }
                    if (nextOrNoId != null) {
                        Point nextPosition = (Point) this.points.get(nextOrNoId);
                        if (!(this.cells == null || nextPosition == null)) {
                            // A vertical line is drawn in this column only when the next node is
                            // not to the right and at least one row lies between them. For
                            // example, from row 2 to row 5, rows 3 and 4 get vertical items.
                            if (point.x >= nextPosition.x && nextPosition.y - point.y > 1) {
                                for (int row = point.y + 1; row < nextPosition.y; row++) {
                                    this.cells[point.x][row] = new StringItem("vertical");
                                }
                            }
                        }
                        // The child pass runs first, so drawConnector then marks the items that
                        // the child pass left in those cells.
                        layoutBranches(stepsById, nextOrNoId);
                        drawConnector(point, nextPosition);
                    }
                    if (nextStepMap != null) {
                        boolean yesJunctionPlaced = false;
                        if (nextStepMap.get("yes") != null) {
                            Point yesPosition = (Point) this.points.get(nextStepMap.get("yes"));
                            // When the "yes" node sits to the right, a junction item goes just
                            // above it, and horizontal items fill this node's row between the two
                            // columns.
                            if (yesPosition != null && yesPosition.x > point.x && this.cells != null) {
                                this.cells[yesPosition.x][yesPosition.y - 1] = new StringItem("horizontal_vertical");
                                junction = new Point(yesPosition.x, yesPosition.y - 1);
                                for (int column = point.x + 1; column < yesPosition.x; column++) {
                                    this.cells[column][point.y] = new StringItem("horizontal");
                                }
                                yesJunctionPlaced = true;
                            }
                            layoutBranches(stepsById, (Integer) nextStepMap.get("yes"));
                        }
                        // In every other case, including a missing "yes" entry or a "yes" node
                        // that is not to the right, the junction goes in the cell right of this
                        // node.
                        if (!yesJunctionPlaced && this.cells != null) {
                            this.cells[point.x + 1][point.y] = new StringItem("horizontal_vertical");
                            junction = new Point(point.x + 1, point.y);
                        }
                        // Vertical items run from below the junction down to the row above the
                        // "yes" node. drawConnector then covers the case where that node lies left
                        // of the junction.
                        if (this.cells != null && junction != null && this.points.get(nextStepMap.get("yes")) != null) {
                            for (int row = junction.y + 1; row < ((Point) this.points.get(nextStepMap.get("yes"))).y; row++) {
                                this.cells[junction.x][row] = new StringItem("vertical");
                            }
                            drawConnector(junction, (Point) this.points.get(nextStepMap.get("yes")));
                        }
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    /**
     * Places step stepId at the given column and row. The next or "no" branch goes straight down,
     * and the "yes" branch goes into the first free column to the right that is clear for its whole chain
     * length.
     */
    public final void placeNode(HashMap stepsById, Integer stepId, int column, int row) {
        if (stepId != null) {
            try {
                PromotionStep promotionStep = (PromotionStep) stepsById.get(stepId);
                if (promotionStep != null) {
                    // A step that is already placed is not placed again. Instead its subtree is
                    // pushed down to this row, which also stops cycles from recursing forever.
                    if (this.points == null || this.points.get(promotionStep.getStepUuid()) == null) {
                        if (this.idGrid != null) {
                            this.idGrid[column][row] = promotionStep.getStepUuid();
                        }
                        if (this.points != null) {
                            this.points.put(promotionStep.getStepUuid(), new Point(column, row));
                        }
                        // A next-step link continues straight down in the same column, through the
                        // recursive call below.
                        if (promotionStep.getNextStepId() != null) {
                            row++;
                            stepId = promotionStep.getNextStepId();
                        } else {
                            Map nextStepMap = promotionStep.getNextStepMap();
                            if (nextStepMap != null) {
                                if (nextStepMap.get("no") != null) {
                                    // The "no" branch is placed first, straight below, so its
                                    // cells are already taken when the "yes" column is searched.
                                    placeNode(stepsById, (Integer) nextStepMap.get("no"), column, row + 1);
                                }
                                if (nextStepMap.get("yes") != null) {
                                    stepId = (Integer) nextStepMap.get("yes");
                                    // The "yes" chain needs rows row+1 through row plus its
                                    // length. For example, a step at row 2 with a three-step
                                    // unplaced chain has rows 3 to 5 checked, starting one column
                                    // to the right.
                                    int chainLength = chainLength(stepsById, stepId, row);
                                    int nextRow = row + 1;
                                    column = findFreeRow(column + 1, nextRow, chainLength, stepsById);
                                    row = nextRow;
                                } else {
                                    return;
                                }
                            } else {
                                return;
                            }
                        }
                        placeNode(stepsById, stepId, column, row);
                        return;
                    }
                    shiftSubtree(stepsById, stepId, row);
                }
            } catch (Exception e) {
                SdkLogger.error(e.getMessage());
            }
        }
    }

    /**
     * This is true only for a next-step or "no" link to childId. A "yes" link does not count as a
     * child here.
     */
    public final boolean hasChild(Integer childId, PromotionStep promotionStep) {
        boolean isChild = false;
        if (promotionStep == null) {
            return false;
        }
        if (promotionStep.getNextStepId() != null && promotionStep.getNextStepId().equals(childId)) {
            return true;
        }
        Map nextStepMap = promotionStep.getNextStepMap();
        if (nextStepMap != null && nextStepMap.get("no") != null && ((Integer) nextStepMap.get("no")).equals(childId)) {
            isChild = true;
        }
        return isChild;
    }

    public int getColumns() {
        return this.columns;
    }

    /**
     * A node is selected when it sits at point, and highlighted when point is given and the node
     * sits elsewhere. A null point clears both flags on every node. Returns the cellIndex value of
     * each node whose flags changed, each listed once.
     */
    public HashSet updateSelection(Point point) {
        HashSet changedIndexes = new HashSet();
        for (int column = 0; column < this.columns; column++) {
            for (int row = 0; row < this.rows; row++) {
                if (this.cells != null) {
                    Placement placement = this.cells[column][row];
                    if (!(placement == null || !(placement instanceof ElementState2))) {
                        ElementState2 elementState2 = (ElementState2) placement;
                        boolean isSelected = elementState2.isSelected();
                        boolean isHighlighted = elementState2.isHighlighted();
                        boolean highlighted = true;
                        boolean selected = point != null && point.x == column && point.y == row;
                        if (point == null || (point.x == column && point.y == row)) {
                            highlighted = false;
                        }
                        if (isSelected != selected) {
                            elementState2.setSelected(selected);
                            changedIndexes.add(Integer.valueOf(cellIndex(column, row)));
                        }
                        if (isHighlighted != highlighted) {
                            elementState2.setHighlighted(highlighted);
                            changedIndexes.add(Integer.valueOf(cellIndex(column, row)));
                        }
                    }
                }
            }
        }
        return changedIndexes;
    }

    /**
     * Makes visible only the nodes whose getCount() equals stepId, and hides every other node.
     */
    public void setSelectedId(Integer stepId) {
        try {
            for (int column = 0; column < this.columns; column++) {
                for (int row = 0; row < this.rows; row++) {
                    if (this.cells != null) {
                        Placement placement = this.cells[column][row];
                        if (!(placement == null || !(placement instanceof ElementState2))) {
                            ((ElementState2) this.cells[column][row]).setVisible(((ElementState2) this.cells[column][row]).getCount().equals(stepId));
                        }
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    /**
     * Pushes the step, and everything reachable from it, down so that each sits at least at the
     * given row. Next and "yes" links continue one row lower, and "no" is handled recursively at
     * row + 1. The Point in points is edited in place, so points and idGrid agree. For example,
     * row 4 on a step at row 2 moves it to row 4 and its next step to at least row 5.
     */
    public final void shiftSubtree(HashMap stepsById, Integer stepId, int row) {
        if (stepId != null) {
            try {
                PromotionStep promotionStep = (PromotionStep) stepsById.get(stepId);
                if (promotionStep != null && this.points != null && this.points.get(promotionStep.getStepUuid()) != null) {
                    Point point = (Point) this.points.get(promotionStep.getStepUuid());
                    // A node only moves down, never up. The vacated idGrid cell is cleared and the
                    // new one records the node.
                    if (!(this.idGrid == null || row <= point.y)) {
                        this.idGrid[point.x][point.y] = null;
                        point.y = row;
                        this.idGrid[point.x][row] = promotionStep.getStepUuid();
                    }
                    Map nextStepMap = promotionStep.getNextStepMap();
                    Integer nextId = null;
                    if (promotionStep.getNextStepId() != null) {
                        nextId = promotionStep.getNextStepId();
                        row++;
                    } else if (nextStepMap != null) {
                        if (nextStepMap.get("no") != null) {
                            shiftSubtree(stepsById, (Integer) nextStepMap.get("no"), row + 1);
                        }
                        if (nextStepMap.get("yes") != null) {
                            nextId = (Integer) nextStepMap.get("yes");
                            row++;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                    shiftSubtree(stepsById, nextId, row);
                }
            } catch (Exception e) {
                SdkLogger.error(e.getMessage());
            }
        }
    }

    /**
     * Collects getCount() of each node in row-major order, the same order the constructor used for
     * numbering. So entry i belongs to the node numbered i + 1 there.
     */
    public List getNodeIds() {
        ArrayList nodeIds = new ArrayList();
        for (int row = 0; row < this.rows; row++) {
            for (int column = 0; column < this.columns; column++) {
                if (this.cells != null) {
                    Placement placement = this.cells[column][row];
                    if (!(placement == null || !(placement instanceof ElementState2))) {
                        nodeIds.add(((ElementState2) this.cells[column][row]).getCount());
                    }
                }
            }
        }
        return nodeIds;
    }
}
