package abbi.io.abbisdk.model;

/**
 * The code is the numeric step type reported through PromotionEvents.getPlayReason.
 */
public enum  StepType {
    DEFAULT(0),
    GROUP_STEP(1),
    SKIPPABLE(2),
    RELEVANT(3),
    SELECTED_STEP(4),
    AUTOMATE_STEP(5);


    public final int code;

    StepType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
