/*
 * Describes one overlay element: its id, kind, canvas, tap behavior and visibility. It is built
 * from arguments or from a JSON object, and toJson writes it back out. Kind strings map to
 * ElementType through parseType, and unknown kinds fall back to promotion.
 */
package abbi.io.abbisdk.model;

import abbi.io.abbisdk.SdkLogger;

import org.json.JSONObject;

public class OverlayElement {
    public long elementId;
    public ElementType type;
    public int canvasId;
    public boolean hideOnTap;
    public boolean visible = true;

    public OverlayElement(long elementId, ElementType type, int canvasId, boolean hideOnTap) {
        this.elementId = elementId;
        this.type = type;
        this.canvasId = canvasId;
        this.hideOnTap = hideOnTap;
    }

    /**
     * Missing keys take org.json defaults: 0 for the ids, false for hideOnTap, and true for
     * visibility, so an element without isVisible is shown.
     */
    public OverlayElement(JSONObject comp) {
        elementId = comp.optLong("elementid");
        type = parseType(comp.optString("type"));
        canvasId = comp.optInt("canvasid");
        hideOnTap = comp.optBoolean("hideOnTap");
        visible = comp.optBoolean("isVisible", true);
    }

    public int getCanvasId() {
        return canvasId;
    }

    /**
     * Any unlisted string, such as "" from a missing type key, yields COMPONENT_TYPE_PROMOTION
     * rather than null.
     */
    public final ElementType parseType(String typeTmp) {
        switch (typeTmp) {
            case "backcover":
                return ElementType.COMPONENT_TYPE_BACKCOVER;
            case "mask":
                return ElementType.COMPONENT_TYPE_MASK;
            case "promotion":
                return ElementType.COMPONENT_TYPE_PROMOTION;
            case "tooltip":
                return ElementType.COMPONENT_TYPE_TOOLTIP;
        }

        return ElementType.COMPONENT_TYPE_PROMOTION;
    }

    public ElementType getType() {
        return type;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isHideOnTap() {
        return hideOnTap;
    }

    /**
     * visible is not written, so an element rebuilt from this JSON comes back visible; a failing
     * put is logged and the partly filled object is returned.
     */
    public JSONObject toJson()  {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("elementid", elementId);
            jsonObject.put("type", type.getValue());
            jsonObject.put("canvasid", canvasId);
            jsonObject.put("hideOnTap", hideOnTap);
        } catch (Exception e) {
            SdkLogger.error("Exception: " + e.getMessage());
        }
        return jsonObject;
    }
}
