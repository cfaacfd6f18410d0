/*
 * Fixed set of overlay element kinds, each holding the lowercase string used for that kind in
 * JSON.
 */
package abbi.io.abbisdk.model;

public enum ElementType {
    COMPONENT_TYPE_TOOLTIP("tooltip"),
    COMPONENT_TYPE_MASK("mask"),
    COMPONENT_TYPE_BACKCOVER("backcover"),
    COMPONENT_TYPE_PROMOTION("promotion");

    public final String value;

    ElementType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
