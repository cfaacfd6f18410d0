package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionStep;

import org.json.JSONObject;

public class FloatingMessage extends PromotionStep {
    public String docking;
    public String dismissAction;
    public Float startOffset = null;
    public Float endOffset = null;

    public FloatingMessage(JSONObject jsonObject, int max, String type) {
        super(jsonObject, max, type);

        // Each optional block is parsed in its own try, so a failure in one is logged and the
        // other is still read; a missing object leaves its field null.
        try {
            JSONObject draggingContainer = jsonObject.optJSONObject("draggable");
            if (draggingContainer != null) {
                this.docking = draggingContainer.optString("docking");
            }
        } catch (Exception ex) {
            SdkLogger.error(ex.getMessage());
        }

        try {
            JSONObject dismissContainer = jsonObject.optJSONObject("dismissible");
            if (dismissContainer != null) {
                this.dismissAction = dismissContainer.optString("action");
            }
        } catch (Exception ex) {
            SdkLogger.error(ex.getMessage());
        }

    }

    public String getDismissAction() {
        return this.dismissAction;
    }

    public String getDocking() {
        return this.docking;
    }

    public Float getStartOffset() {
        return this.startOffset;
    }

    public Float getEndOffset() {
        return this.endOffset;
    }

    public void setStartOffset(Float startOffset) {
        this.startOffset = startOffset;
    }

    public void setEndOffset(Float endOffset) {
        this.endOffset = endOffset;
    }
}
