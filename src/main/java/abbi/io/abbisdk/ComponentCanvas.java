/*
 * Holds one canvas of a step, built from component-model JSON, from the legacy split form, or as a
 * deep copy of another canvas, and writes it back to JSON. The JSON constructor sorts the widget
 * keys with the key comparator and hands each widget object to ItemFactory. toJson renumbers the
 * widgets from zero in list order, so a round trip keeps the order but not the original keys.
 * Outside the copy constructor, style is held by reference.
 */
package abbi.io.abbisdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * One canvas of a step: the style of a component (promotion, tooltip, mask or backcover) and the
 * widgets drawn in it. The step keeps its canvases by Integer id; the JSON form is
 * {"style": {...}, "widgets": {"0": {...}, "1": {...}}}.
 */
public class ComponentCanvas {
    public int canvasId;
    public JSONObject style;
    public List<ContentElement> widgets;

    /**
     * Copies the style and each widget, so clearing widget state on the copy leaves the source
     * untouched. Widgets are copied as plain ContentElements.
     */
    public ComponentCanvas(ComponentCanvas source) {
        canvasId = source.canvasId;
        try {
            // Going through the string form gives an independent JSONObject; if that parse throws,
            // the copy shares the source's style object instead.
            style = source.style != null ? new JSONObject(source.style.toString()) : null;
        } catch (Exception e) {
            style = source.style;
        }
        // A null widget list stays null on the copy, so the copy's toJson also leaves out
        // "widgets".
        if (source.widgets != null) {
            widgets = new ArrayList<>();
            for (ContentElement widget : source.widgets) {
                widgets.add(new ContentElement(widget));
            }
        }
    }

    /**
     * Parses a canvas of the component model. Widgets are built in key order given by the key
     * comparator; a malformed widget is logged and skipped. origin is passed to every widget.
     */
    public ComponentCanvas(JSONObject json, String origin, String canvasKey) {
        try {
            // A key that is not a number leaves canvasId at its default of 0.
            canvasId = Integer.parseInt(canvasKey);
        } catch (Exception ignored) {
        }
        style = json.optJSONObject("style");
        JSONObject widgetsJson = json.optJSONObject("widgets");
        // A missing or empty "widgets" object leaves widgets null, not an empty list.
        if (widgetsJson != null && widgetsJson.length() != 0) {
            widgets = new ArrayList<>();
            List<String> keys = new ArrayList<>();
            Iterator<String> keysIterator = widgetsJson.keys();
            while (keysIterator.hasNext()) {
                keys.add(keysIterator.next());
            }
            // JSONObject.keys gives no defined order, so sorting is what fixes the widget order.
            Collections.sort(keys, ViewUtils.keyComparator());
            for (String key : keys) {
                try {
                    // A failed widget is dropped, so the widgets after it move down one index when
                    // toJson writes them back.
                    widgets.add(ItemFactory.createItem(widgetsJson.getJSONObject(key), origin));
                } catch (Exception e) {
                    SdkLogger.error("Can't add widget object from JSON - " + e.getMessage());
                }
            }
        }
    }

    /**
     * Canvas of the legacy model, where the style and the widgets are already split out.
     */
    public ComponentCanvas(JSONObject style, List widgets, int canvasId) {
        this.style = style;
        // The list is kept as given, not copied, and is a raw List, so its elements are not
        // checked to be ContentElements.
        this.widgets = widgets;
        this.canvasId = canvasId;
    }

    public JSONObject getStyle() {
        return style;
    }

    /**
     * getStyle, getStyleJson and getData all return the same style object.
     */
    public JSONObject getStyleJson() {
        return style;
    }

    public JSONObject getData() {
        return style;
    }

    public List getWidgets() {
        return widgets;
    }

    public List<ContentElement> getElements() {
        return widgets;
    }

    /**
     * Widgets are written under keys "0", "1" and so on, in list order.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // In org.json, putting a null value removes the key, so a null style is simply left
            // out.
            json.put("style", style);
            if (widgets != null) {
                JSONObject widgetsJson = new JSONObject();
                for (int i = 0; i < widgets.size(); i++) {
                    // Example: widgets [a, b] are written as {"0": a.toJson(), "1": b.toJson()}.
                    widgetsJson.put(String.valueOf(i), widgets.get(i).toJson());
                }
                json.put("widgets", widgetsJson);
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return json;
    }
}
