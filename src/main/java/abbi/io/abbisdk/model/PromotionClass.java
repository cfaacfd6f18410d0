/*
 * Lists promotion classes, each holding the cls string that a promotion's JSON uses for it, and
 * maps some of them to a label for display.
 */
package abbi.io.abbisdk.model;

public enum PromotionClass {

    PROMOTION("PROMOTION_BUILDER"),
    WALKTHROUGH("WALKTHROUGH"),
    SWT("SWT"),
    SPLIT("SWT_SPLIT"),
    PENDING("SWT_PENDING"),
    SURVEY("SURVEY"),
    LAUNCHER("LAUNCHER"),
    NATIVE_SURVEY("NATIVE_SURVEY"),
    WAIT_FOR("WAIT_FOR"),
    DATA("WM_DATA"),
    CONNECTED("SWT_CONNECTED"),
    SWT_ACTION("SWT_ACTION");

    public final String value;

    public String getValue() {
        return value;
    }

    PromotionClass(String value) {
        this.value = value;
    }

    /**
     * Six classes have a label, and both survey kinds share "Survey"; every other class, such as
     * SPLIT or DATA, gets an empty string.
     */
    public String getDisplayName() {
        switch (value) {
            case "PROMOTION_BUILDER":
                return "ShoutOut";
            case "WALKTHROUGH":
                return "Walk-Thru";
            case "SWT":
                return "Smart Walk-Thru";
            case "SURVEY":
            case "NATIVE_SURVEY":
                return "Survey";
            case "LAUNCHER":
                return "Launcher";
            default:
                return "";
        }
    }
}
