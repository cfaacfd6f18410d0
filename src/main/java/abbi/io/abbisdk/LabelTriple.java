/*
 * Plain mutable holder for three strings, label, hint and value, each null until its setter is
 * called. It has no logic beyond the getters and setters.
 */
package abbi.io.abbisdk;

public class LabelTriple {

    public String label;
    public String hint;
    public String value;

    public LabelTriple() {
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
