package abbi.io.abbisdk;

import org.json.JSONObject;

public class ElementState {
    public Campaign data;
    public boolean isShown = false;
    public boolean isTemporary;
    public boolean isDismissed = false;
    public boolean isFocused = false;
    public boolean isEnabled = false;
    public boolean touched = false;
    /**
     * Stays -1 until markTouched first runs; with that value the time test in consumeTouch is
     * false, so only the touched flag counts.
     */
    public long touchTime = -1L;
    public int state;

    public ElementState(Campaign campaign, boolean temporary, int state) {
        try {
            this.data = campaign;
            this.isTemporary = temporary;
            this.state = state;
        } catch (Exception ex) {
            SdkLogger.error(ex.getMessage());
        }

    }

    public Campaign getData() {
        return this.data;
    }

    public void setShown(boolean shown) {
        this.isShown = shown;
    }

    public boolean isShownFlag() {
        return this.isShown;
    }

    public void setDismissed(boolean dismissed) {
        this.isDismissed = dismissed;
    }

    public boolean isDismissedFlag() {
        return this.isDismissed;
    }

    public boolean isTemporary() {
        return this.isTemporary;
    }

    public ElementDescription getDetails() {
        return this.data.getData();
    }

    /**
     * Needs both a description and a web element description; a null description gives false.
     */
    public boolean isDetailed() {
        return this.data.getData() != null && this.data.getData().hasWebElementDescription();
    }

    public void markTouched() {
        this.touched = true;
        this.touchTime = System.currentTimeMillis();
    }

    // true if marked since the last call or touched within the last second
    public boolean consumeTouch() {
        boolean res = this.touched || System.currentTimeMillis() - this.touchTime < 1000L;
        this.touched = false;
        return res;
    }

    public void setEnabled(boolean enabled) {
        this.isEnabled = enabled;
    }

    public boolean isEnabledFlag() {
        return this.isEnabled;
    }

    public void setFocused(boolean focused) {
        this.isFocused = focused;
    }

    public boolean isFocusedFlag() {
        return this.isFocused;
    }

    public void applyResponse(int status, JSONObject elementJson, boolean temporary) {
        // Status 0 meeting state 1, or status 1 meeting state 0, sets the state to 2; e.g. state 1
        // with status 0 becomes 2, while state 1 with status 1 stays 1.
        if (status == 0 && this.state == 1 || status == 1 && this.state == 0) {
            this.state = 2;
        }

        // A status of 1 keeps the existing temporary flag; any other status takes the value passed
        // in.
        if (status != 1) {
            this.isTemporary = temporary;
        }

        this.data.fillMissingFrom(elementJson);
    }
}
