/*
 * Ways a promotion can be started, each with the string reported as its trigger; DEFAULT reports
 * "auto".
 */
package abbi.io.abbisdk.model;

public enum  TriggerSource {
    DEFAULT("auto"),
    LINKED_PROMOTION("linked"),
    TRIGGER_API("trigger_API"),
    LAUNCHER("launcher"),
    STATIC("static"),
    SAFE_START("safe_start"),
    CONNECT_TO_CAMPAIGN("connected");

    public final String value;

    public String getValue() {
        return value;
    }

    TriggerSource(String value) {
        this.value = value;
    }
}
