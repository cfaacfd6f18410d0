/*
 * Mutable record of one element's display state: type code, label, text, position, count, colour
 * choice and several flags, on top of Placement. The constructor fills everything except index,
 * selected and highlighted, which start at 0 or false until their setters are called. Colour and
 * supported-type checks are derived from the stored codes.
 */
package abbi.io.abbisdk;

import android.graphics.Point;

public class ElementState2 extends Placement {

    public int index;
    public int type;
    public String label;
    public boolean visible;
    public boolean focusable;
    public Point position2;
    /**
     * Boxed, so it may be null when no count applies.
     */
    public Integer count;
    public int colorIndex;
    public boolean dismissible;
    public String text;
    public boolean hidden;
    public boolean pinned;
    public boolean highlighted;
    public boolean selected;

    public ElementState2(int type, String label, boolean visible, boolean focusable, Point position2, Integer count,
                         int colorIndex, boolean dismissible, String text, boolean hidden, boolean pinned) {
        super();
        this.type = type;
        this.label = label;
        this.visible = visible;
        this.focusable = focusable;
        this.position2 = position2;
        this.count = count;
        this.colorIndex = colorIndex;
        this.dismissible = dismissible;
        this.text = text;
        this.hidden = hidden;
        this.pinned = pinned;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getText() {
        return text;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Maps colour index 0 or 1 to a fixed hex string and any other index to null, so callers must
     * handle null before parsing.
     */
    public String getColorHex() {
        switch (colorIndex) {
            case 0:
                return "#01b768";
            case 1:
                return "#c479a0";
            default:
                return null;
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public Point getPosition2() {
        return position2;
    }

    public Integer getCount() {
        return count;
    }

    public int getIndex() {
        return index;
    }

    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isFocusable() {
        return focusable;
    }

    /**
     * True only for the type codes 6, 0 and 1; every other code is unsupported.
     */
    public boolean isSupportedType() {
        return type == 6 ||
                type == 0 ||
                type == 1;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isDismissible() {
        return dismissible;
    }
}
