/*
 * A list row that keeps the Campaign it was built for.
 */
package abbi.io.abbisdk;

/**
 * A row of the captured-elements list that carries its element. Header rows have no element and
 * the name "-1".
 */
public class ItemEntry extends ScreenObject {
    public final Campaign element;

    public ItemEntry(Campaign element) {
        super();
        this.element = element;
    }

    /**
     * Both getters return the same element, which is null for a header row.
     */
    public Campaign getCampaign() {
        return element;
    }

    public Campaign getElement() {
        return element;
    }

    /**
     * The row's name: the element id, or "-1" for a header row.
     */
    public String getId() {
        // Delegates to ScreenObject.getName.
        return getName();
    }
}
