package abbi.io.abbisdk;

/**
 * A value node of a targeting expression: a literal or a resolved attribute (its text is the
 * value, the token as written is the key, e.g. the element key of ELEMENT_IS_EXISTS(key)), or the
 * result of an operator or a function. Function arguments reach the conditions as these nodes.
 */
public class AttributeValue {
    public String key;
    public String value;

    public AttributeValue() {
    }

    public AttributeValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * The value as a number, "true" and "false" as 1 and 0; other text and null give 0.
     */
    public Integer resolve() {
        if (value == null) {
            return 0;
        }
        try {
            return (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            Integer literal = BooleanLiterals.booleanValues().get(value);
            return literal != null ? literal : 0;
        }
    }
}
