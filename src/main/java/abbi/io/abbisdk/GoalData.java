/*
 * A plain mutable holder for one goal row. Setters fill it from parsed goal JSON, and getLabel and
 * isSelected give the list row's title and selected state.
 */
package abbi.io.abbisdk;

/**
 * One goal of the app's goal list (power-mode simulate), as parsed by
 * PromotionRepository.parseGoals. ScreenObject.fromGoals turns it into a list row: the id is the
 * row key, the name its title (getLabel) and the enabled flag its selected state.
 */
public class GoalData {

    /**
     * Used as the row key, so it must be unique within the goal list.
     */
    public String id;
    public String name;
    public String type;
    /**
     * Exposed only through isSelected; there is no isEnabled getter.
     */
    public boolean enabled;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The goal name, shown as the row title.
     */
    public String getLabel() {
        return name;
    }

    /**
     * "RBG" for a rule-based goal; anything else is an API goal.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * An enabled goal is shown as selected (green dot).
     */
    public boolean isSelected() {
        return enabled;
    }
}
