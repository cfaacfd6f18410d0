package abbi.io.abbisdk.model;

import abbi.io.abbisdk.PowerModeManager;

/**
 * Event data attached to a promotion. The key is set from the promotion JSON, and the trigger
 * source is set when the trigger is parsed.
 */
public class PromotionEvents {

    public int position = 0;
    public String secondaryKey;
    public boolean skippable = false;
    public String label = "";
    public String key;
    public int count = 0;
    public TriggerSource triggerSource = TriggerSource.DEFAULT;
    public StepType stepType = StepType.DEFAULT;

    public void setLinkCount(int position) {
        this.position = position;
    }

    public void setStepType(StepType stepType) {
        this.stepType = stepType;
    }

    public void setTriggerSource(TriggerSource triggerSource) {
        this.triggerSource = triggerSource;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSkippable (boolean skippable) {
        this.skippable = skippable;
    }

    public boolean isSkippable() {
        return skippable;
    }

    /**
     * A skippable step overwrites stepType with SKIPPABLE as a side effect of this call, so the
     * previous type is lost even if skippable is cleared later.
     */
    public int getPlayReason () {
        if (isSkippable()) {
            stepType = StepType.SKIPPABLE;
        }

        return stepType.getCode();
    }

    public void setPlayCount(int count) {
        this.count = count;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getLinkCount() {
        return position;
    }

    public void setSourceCampaign(String secondaryKey) {
        this.secondaryKey = secondaryKey;
    }

    public int getPlayCount() {
        return count;
    }

    public String getKey() {
        return key;
    }

    public TriggerSource getTriggerSource() {
        return triggerSource;
    }

    public String getTrigger() {
        // triggerSource starts as DEFAULT, but setTriggerSource can store null; null is reported
        // as "auto", the same as DEFAULT.
        if (triggerSource == null) {
            return "auto";
        }

        return triggerSource.getValue();
    }

    public String getLabel() {
        return label;
    }

    public String getLinkCampaignId() {
        return secondaryKey;
    }

    public boolean isTriggeredByCampaign() {
        return triggerSource == TriggerSource.TRIGGER_API;
    }

    /**
     * True for the sources that start a promotion from another promotion, a launcher or a
     * connection, not from a static trigger or the trigger API.
     */
    public boolean isTriggeredByLink() {
        return triggerSource == TriggerSource.SAFE_START ||
                triggerSource == TriggerSource.LINKED_PROMOTION ||
                triggerSource == TriggerSource.CONNECT_TO_CAMPAIGN ||
                triggerSource == TriggerSource.LAUNCHER;
    }

    /**
     * The id reported as triggering_campaign_id for a trigger API source: the trigger key the
     * host asked for.
     */
    public String getApiCampaignId() {
        return key;
    }

    /**
     * The place of this promotion in a chain of linked promotions (0 when not reached through a
     * link), sent as sequence_id. It is the link count that each hop adds one to.
     */
    public int getSequenceId() {
        return position;
    }

    /**
     * True when the promotion was reached from another campaign's connect action.
     */
    public boolean isConnected() {
        return triggerSource == TriggerSource.CONNECT_TO_CAMPAIGN;
    }

    /**
     * True for a step that plays by itself (automation), as CampaignManager marks it.
     */
    public boolean isAutoPlayed() {
        return stepType == StepType.AUTOMATE_STEP;
    }

    /**
     * True while power mode previews campaigns, where the player's rules (removal on
     * "never"/"maybe") do not apply.
     */
    public boolean isPreview() {
        return PowerModeManager.getInstance().isPreviewMode();
    }
}
