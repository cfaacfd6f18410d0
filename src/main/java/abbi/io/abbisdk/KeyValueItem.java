package abbi.io.abbisdk;

public class KeyValueItem {

    public final String key;
    public int uid;
    public String value, extra;

    /**
     *
     * @param key the key, empty when null
     * @param value the value, "-1" when null
     * @param extra extra information, empty when null
     */
    public KeyValueItem(String key, String value, String extra) {
        // Nulls are replaced at construction only; setValue and setExtra still accept null.
        this.key = key != null ? key : "";
        this.value = value != null ? value : "-1";
        this.extra = extra != null ? extra : "";
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getKey() {
        return key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
