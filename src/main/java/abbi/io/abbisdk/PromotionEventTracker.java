/*
 * Builds analytics payloads for promotion and step events and hands them to EventManager. Each
 * track method fills a JSONObject with its own keys, then calls dispatchEvent or sendPromoEvent,
 * which add the promotion id, trigger, revision id, sequence id and, for campaign- or
 * link-triggered promotions, the triggering campaign. dispatchEvent sends PROMO_CLK at once and
 * queues other types, while sendPromoEvent always sends. updateEventPromotions and trackDisplay
 * change stored promo status and impression counts, skipping launchers, power mode and campaign-
 * or link-triggered promotions. Each tracking method catches and logs its own exceptions, so
 * failures do not reach the caller.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionStep;
import abbi.io.abbisdk.model.TriggerSource;
import abbi.io.abbisdk.model.WMPromotionObject;

import java.util.Map;

import org.json.JSONObject;

public abstract class PromotionEventTracker {

    // The carousel reports the slide it leaves through
    // onCtaFailed -> reportStepProgress (this click) and the slide it shows, the first one too,
    // through onCtaStatus -> reportStepClick (the impression below)
    public static void trackStepProgress(WMPromotionObject promotionObject, Integer stepIdx,
                                        Integer prevStepIdx, int subSequenceId, int prevSubSequenceId, int playCount) {
        try {
            JSONObject additionalInfo = new JSONObject();

            if (promotionObject.isWalkthrough()) {
                // A null index is reported as -1. Step indices are written only for walkthroughs;
                // other promotions carry just the sub-sequence fields.
                int currentStepIndex = (stepIdx != null) ? stepIdx : -1;
                int previousStepIndex = (prevStepIdx != null) ? prevStepIdx : -1;
                additionalInfo.put("step_idx", currentStepIndex);
                additionalInfo.put("prev_step_idx", previousStepIndex);
            }

            additionalInfo.put("sub_sequence_id", subSequenceId);
            additionalInfo.put("prev_sub_sequence_id", prevSubSequenceId);
            additionalInfo.put("clk_type", "abbi://SlideChanged");
            additionalInfo.put("content_type", "slide");
            additionalInfo.put("play_count", playCount);

            // STEP_CLK goes through dispatchEvent's queue, because only PROMO_CLK is sent
            // immediately.
            dispatchEvent(promotionObject, additionalInfo, EventType.STEP_CLK);
        } catch (Exception e) {
            SdkLogger.logException(e);
        }
    }

    /**
     * Sends STEP_IMP with the same fields as trackStepProgress except clk_type.
     */
    public static void trackStepClick(WMPromotionObject promotionObject, Integer stepIdx,
                                           Integer prevStepIdx, int subSequenceId, int prevSubSequenceId, int playCount) {
        try {
            JSONObject additionalInfo = new JSONObject();

            if (promotionObject.isWalkthrough()) {
                int currentStepIndex = (stepIdx != null) ? stepIdx : -1;
                int previousStepIndex = (prevStepIdx != null) ? prevStepIdx : -1;
                additionalInfo.put("step_idx", currentStepIndex);
                additionalInfo.put("prev_step_idx", previousStepIndex);
            }

            additionalInfo.put("sub_sequence_id", subSequenceId);
            additionalInfo.put("prev_sub_sequence_id", prevSubSequenceId);
            additionalInfo.put("content_type", "slide");
            additionalInfo.put("play_count", playCount);

            dispatchEvent(promotionObject, additionalInfo, EventType.STEP_IMP);
        } catch (Exception e) {
            SdkLogger.logException(e);
        }
    }

    /**
     * An impression has no fields of its own; sendPromoEvent fills them all and sends the event
     * immediately.
     */
    public static void trackImpression(WMPromotionObject promotion) {
        try {
            JSONObject additionalInfo = new JSONObject();

            sendPromoEvent(promotion, additionalInfo, EventType.PROMO_IMP);
        } catch (Exception e) {
            SdkLogger.logException(e);
        }
    }

    /**
     * Sends PROMO_CLK carrying the clicked CTA, then records the click type in stored promo
     * status.
     */
    public static void trackAction(WMPromotionObject promotion, long ctaId, String clickType) {
        try {
            JSONObject additionalInfo = new JSONObject();
            additionalInfo.put("clk_type", clickType);
            additionalInfo.put("cta_id", ctaId);

            sendPromoEvent(promotion, additionalInfo, EventType.PROMO_CLK);
            // sendPromoEvent catches its own errors, so the status update still runs when the send
            // fails.
            updateEventPromotions(promotion, clickType);
        } catch (Exception e) {
            SdkLogger.logException(e);
        }
    }

    /**
     * Unlike dispatchEvent, this always calls sendEvent whatever the type. It also adds
     * content_type (empty when getCls() is null), play_count and the user attributes under
     * "__attributes__".
     */
    public static void sendPromoEvent(WMPromotionObject promotionObject, JSONObject additionalInfo, EventType eventType) {
        try {
            UserAttributes userAttributes = UserData.getInstance().getUserAttributes();
            Map<String, Object> userAttribute = userAttributes.getAttributes();

            additionalInfo.put("promotion_id", promotionObject.getPromotionId());
            additionalInfo.put("trigger", promotionObject.getPromotionEventsData().getTrigger());

            if (promotionObject.getPromotionEventsData().isTriggeredByCampaign() || promotionObject.getPromotionEventsData().isTriggeredByLink()) {
                // An API-triggered promotion reports its API campaign id; any other trigger source
                // reports the link campaign id.
                String campaignId = promotionObject.getPromotionEventsData().getTriggerSource() == TriggerSource.TRIGGER_API ? promotionObject.getPromotionEventsData().getApiCampaignId() : promotionObject.getPromotionEventsData().getLinkCampaignId();
                additionalInfo.put("triggering_campaign_id", campaignId);
                additionalInfo.put("triggering_campaign_type", promotionObject.getPromotionEventsData().getLabel());
            }
            additionalInfo.put("content_type", promotionObject.getCls() != null ? promotionObject.getCls().getDisplayName() : "");
            additionalInfo.put("play_count", promotionObject.getPromotionCount());
            additionalInfo.put("promotion_revision_id", promotionObject.getPromotionRevisionId());
            additionalInfo.put("sequence_id", promotionObject.getPromotionEventsData().getSequenceId());
            additionalInfo.put("__attributes__", new JSONObject(userAttribute));

            EventManager.getInstance().sendEvent(eventType, additionalInfo);
        } catch (Exception e) {
            SdkLogger.logException(e);
        }
    }

    public static void trackStepTransition(PromotionFlow promotion, PromotionStep stepObj, PromotionStep stepPrev) {
        try {
            JSONObject additionalInfo = new JSONObject();

            // The step's uuid is used when present, otherwise its position in
            // promotion.getSteps(); indexOf gives -1 for a step not in that list.
            int stepIndex = stepObj.getStepUuid() != null ? stepObj.getStepUuid() : promotion.getSteps().indexOf(stepObj);
            additionalInfo.put("step_idx", stepIndex);

            // With no previous step, prev_step_idx is omitted entirely.
            if (stepPrev != null) {
                // When the previous step has a uuid and is the very same object as the current
                // step, -1 is reported. A previous step without a uuid always reports its list
                // position, even when it is the same object.
                int prevStepIndex = stepPrev.getStepUuid() != null ? (stepPrev == stepObj ? -1 : stepPrev.getStepUuid()) : promotion.getSteps().indexOf(stepPrev);
                additionalInfo.put("prev_step_idx", prevStepIndex);
            }

            String contentType = stepTypeName(stepObj.getStepType());
            additionalInfo.put("content_type", contentType);
            additionalInfo.put("play_reason", stepObj.getPromotionEventsData().getPlayReason());
            additionalInfo.put("play_count", stepObj.getPromotionEventsData().getPlayCount());

            dispatchEvent(promotion, additionalInfo, EventType.STEP_IMP);
        } catch (Exception e) {
            SdkLogger.logException(e);
        }
    }

    /**
     * A null step returns before any payload is built, so nothing is sent.
     */
    public static void trackStepEvent(PromotionFlow promotion, PromotionStep stepObj, PromotionStep stepPrev, int clickReason) {
        if (stepObj == null)
            return;

        try {
            JSONObject additionalInfo = new JSONObject();

            // clk_type and cta_id are added only when the step has an element. clickReason is
            // passed through unchanged as clk_reason.
            if (stepObj.getElement() != null) {
                additionalInfo.put("clk_type", stepObj.getElement().getCta());
                additionalInfo.put("cta_id", stepObj.getElement().getCtaId());
            }

            int stepIndex = stepObj.getStepUuid() != null ? stepObj.getStepUuid() : promotion.getSteps().indexOf(stepObj);
            additionalInfo.put("step_idx", stepIndex);

            if (stepPrev != null) {
                int prevStepIndex = stepPrev.getStepUuid() != null ? (stepPrev == stepObj ? -1 : stepPrev.getStepUuid()) : promotion.getSteps().indexOf(stepPrev);
                additionalInfo.put("prev_step_idx", prevStepIndex);
            }

            String contentType = stepTypeName(stepObj.getStepType());
            additionalInfo.put("clk_reason", clickReason);
            additionalInfo.put("content_type", contentType);
            additionalInfo.put("play_reason", stepObj.getPromotionEventsData().getPlayReason());
            additionalInfo.put("play_count", stepObj.getPromotionEventsData().getPlayCount());

            dispatchEvent(promotion, additionalInfo, EventType.STEP_CLK);
        } catch (Exception e) {
            SdkLogger.logException(e);
        }
    }

    /**
     * Completion is a PROMO_CLK, so dispatchEvent sends it immediately. content_type, play_count
     * and attributes are set here because dispatchEvent does not add them.
     */
    public static void trackCompletion(PromotionFlow promotion, String clickType) {
        try {
            JSONObject additionalInfo = new JSONObject();
            UserAttributes userAttributes = UserData.getInstance().getUserAttributes();
            Map<String, Object> userAttribute = userAttributes.getAttributes();
            additionalInfo.put("clk_type", clickType);
            additionalInfo.put("content_type", promotion.getCls() != null ? promotion.getCls().getDisplayName() : "");
            additionalInfo.put("play_count", promotion.getPromotionCount());
            additionalInfo.put("__attributes__", new JSONObject(userAttribute));

            dispatchEvent(promotion, additionalInfo, EventType.PROMO_CLK);
            updateEventPromotions(promotion, clickType);
        } catch (Exception e) {
            SdkLogger.logException(e);
        }
    }

    public static void updateEventPromotions(WMPromotionObject promotionObject, String clickType) {
        try {
            if (promotionObject.isLauncher() ||
                    PowerModeManager.getInstance().isActive() ||
                    promotionObject.getPromotionEventsData().isTriggeredByCampaign() ||
                    promotionObject.getPromotionEventsData().isTriggeredByLink()) {
                SdkLogger.debug("Don't updateEventPromotions (maybe,ok...)");
            } else {
                String promoId = promotionObject.getPromotionId();

                // A null clickType throws here and is only logged, leaving storage unchanged.
                if (clickType.equals("abbi://maybe")) {
                    PromoStorage.getInstance().decrementImpression(promoId);
                }

                PromoStorage.getInstance().updatePromoStatus(promoId, clickType);
            }
        } catch (Exception e) {
            SdkLogger.error("Click type Event update FAILED , err %s", e.getLocalizedMessage());
        }
    }

    /**
     * Uses the same skip conditions as updateEventPromotions. Otherwise it records an impression,
     * removes the promotion from PromotionManager and, when the promotion has a trigger, stores
     * that trigger's impression timestamp.
     */
    public static void trackDisplay(WMPromotionObject promotionObject) {
        try {
            String promoId = promotionObject.getPromotionId();

            if (promotionObject.getPromotionEventsData().isTriggeredByCampaign() ||
                    promotionObject.getPromotionEventsData().isTriggeredByLink() ||
                    promotionObject.isLauncher() ||
                    PowerModeManager.getInstance().isActive()) {
                return;
            }

            SdkLogger.debug("increment display count for promotion id = %s", promoId);
            PromoStorage.getInstance().recordImpression(promoId);
            PromotionManager.getInstance().removePromotion(promoId);
            if (promotionObject.getTrigger() != null) {
                ImpressionTracker.getInstance().updateTriggerImpressionTimestamp(promoId,promotionObject.getTrigger());
            }
        } catch (Exception e) {
            SdkLogger.error("failed to update Promotion counter " + e.getMessage());
        }
    }

    /**
     * Adds only the shared promotion fields, with no content_type, play_count or attributes, so
     * callers put those in themselves where needed.
     */
    public static void dispatchEvent(WMPromotionObject promotionObject, JSONObject additionalInfo, EventType eventType) {
        try {
            additionalInfo.put("promotion_id", promotionObject.getPromotionId());
            additionalInfo.put("trigger", promotionObject.getPromotionEventsData().getTrigger());

            if (promotionObject.getPromotionEventsData().isTriggeredByCampaign() || promotionObject.getPromotionEventsData().isTriggeredByLink()) {
                String campaignId = promotionObject.getPromotionEventsData().getTriggerSource() == TriggerSource.TRIGGER_API ? promotionObject.getPromotionEventsData().getApiCampaignId() : promotionObject.getPromotionEventsData().getLinkCampaignId();
                additionalInfo.put("triggering_campaign_id", campaignId);
                additionalInfo.put("triggering_campaign_type", promotionObject.getPromotionEventsData().getLabel());
            }

            additionalInfo.put("promotion_revision_id", promotionObject.getPromotionRevisionId());
            additionalInfo.put("sequence_id", promotionObject.getPromotionEventsData().getSequenceId());

            // clicks are sent right away, other events are queued
            if (eventType == EventType.PROMO_CLK) {
                EventManager.getInstance().sendEvent(eventType, additionalInfo);
            } else {
                EventManager.getInstance().queueEvent(eventType, additionalInfo);
            }

        } catch (Exception e) {
            SdkLogger.logException(e);
        }
    }

    /**
     * Maps a numeric step type to its content_type label; for example, 2 gives "popup-step", and
     * any value outside 0 to 8 gives "".
     */
    public static String stepTypeName(int type) {
        String name = "";

        switch (type) {
            case 0:
                name = "Spotlight";
                break;
            case 1:
                name = "Balloon";
                break;
            case 2:
                name = "popup-step";
                break;
            case 3:
                name = "wait";
                break;
            case 4:
                name = "wm-data";
                break;
            case 5:
                name = "split";
                break;
            case 6:
                name = "pending";
                break;
            case 7:
                name = "connected";
                break;
            case 8:
                name = "swt-action";
                break;
        }
        return name;
    }
}
