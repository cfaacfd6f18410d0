/*
 * Runs a step that hands a scroll action to the app's campaign info listener and waits for its
 * answer across repeated binds. The first bind with a "scroll"/"callback" action and a registered
 * listener builds a WMCampaignInfo and passes it, the comma-split values and a SwtActionCallback.
 * It then marks itself waiting and finishes with false. Later binds finish with false until the
 * callback flags a result, and then handleWithResults applies it. Missing data, another action
 * type or no listener moves straight on with onAction(null).
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.SdkLogger.LogCategory;

import abbi.io.abbisdk.info.WMCampaignInfo;
import abbi.io.abbisdk.model.PromotionStep;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class SwtActionStep implements ItemSource {
    public boolean waitingForResult = false;
    /**
     * Set by SwtActionCallback and checked on each bind while waitingForResult is true.
     */
    public AtomicBoolean resultReceived = new AtomicBoolean(false);

    /**
     * The value passed to the callback; it is read only after resultReceived is true.
     */
    public Object result = null;
    /**
     * Read from the step's data on the first bind; handleWithResults acts only when it is
     * "scroll".
     */
    public String type;

    @Override
    public int getSize() {
        return 30;
    }

    @Override
    public int getViewType() {
        return 1000;
    }

    @Override
    public void bindElement(PromotionStep promotionStep, ActionStepHandler handler) {
        try {

            SdkLogger.debug(LogCategory.SWT, "SwtActionStep - doAction is waiting for result : " + waitingForResult);
            // Once waiting, the step's data is not read again; each bind either reports not
            // finished or applies the received result.
            if (waitingForResult) {
                if (!resultReceived.get()) {
                    handler.onFinished(false);
                } else {
                    handleWithResults(handler, result);
                }
                return;

            } else {
                JSONObject data = promotionStep.getActionData();

                if (data != null) {
                    type = data.optString("type");
                    String subType = data.optString("sub_type");
                    // "value" is split on commas as-is, so "3,5" gives ["3", "5"]. An empty value
                    // skips the callback and moves on.
                    String valuesJoined = data.optString("value");
                    if (!TextUtils.isEmpty(valuesJoined)) {
                        String[] values = valuesJoined.split(",");
                        if ("scroll".equals(type) && "callback".equals(subType)) {
                            SdkLogger.debug(LogCategory.SWT, "SwtActionStep type is : scroll step with callback");

                            ABBI.WMCampaignInfoListener callback = SdkConfig.getCampaignInfoListener();

                            if (callback != null) {
                                JSONObject userData = UserData.getInstance().toJson();

                                String promotionId = promotionStep.getPromotionId();

                                WMCampaignInfo campaignInfo = new WMCampaignInfo(
                                        userData,
                                        PromotionManager.getInstance().getString(promotionId),
                                        String.valueOf(PromotionManager.getInstance().getLong(promotionId)),
                                        promotionStep.getPromotionId(),
                                        promotionStep.getCls() != null ? promotionStep.getCls().getDisplayName() : null,
                                        // The same public and private maps as the presented and
                                        // dismissed infos (the history map is never filled).
                                        new HashMap<String, Object>(UserData.getInstance().getAttributes().getUserAttributes()),
                                        new HashMap<String, Object>(UserData.getInstance().getAttributes().getSessionAttributes()));

                                callback.onCampaignAction(campaignInfo, type, values, new SwtActionCallback(SwtActionStep.this));

                                // This is set after the listener call returns, so a callback that
                                // answers synchronously sets resultReceived first; the next bind
                                // still finds both flags true.
                                waitingForResult = true;

                                SdkLogger.debug(LogCategory.SWT, "SwtActionStep - user callback was called");
                                // Reports the step unfinished; the result is picked up on a later
                                // bind through the waiting branch above.
                                handler.onFinished(false);
                                return;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // After an exception, control falls through to onAction(null) below, so a failed setup
            // moves on like missing data.
            SdkLogger.error(LogCategory.SWT, "SwtActionStep doAction failed - " + e.getMessage());
        }

        // Reached when the data, value, type, sub-type or listener is missing.
        SdkLogger.debug(LogCategory.SWT, "SwtActionStep - move to next step, one of the params is missed");
        handler.onAction(null);
    }

    /**
     * Only an Integer result sets the selection and moves on. A null result finishes the step; any
     * other type, a non-scroll type, or a missing step, element or description also finishes it.
     */
    public final void handleWithResults(ActionStepHandler handler, Object res) {
        try {

            SdkLogger.debug(LogCategory.SWT, "SwtActionStep - start handling with the result");
            if ("scroll".equals(type)) {
                PromotionStep step = handler.getStep();
                if (step != null) {
                    Campaign element = step.getElement();
                    if (element != null) {
                        ElementDescription elementDescription = element.getData();
                        if (elementDescription != null) {

                            // A null result finishes the step with true instead of continuing
                            // through onAction.
                            if (res == null) {
                                SdkLogger.debug(LogCategory.SWT, "SwtActionStep - res is null");

                                handler.onFinished(true);
                                return;

                            } else if (res instanceof Integer) {
                                SdkLogger.debug(LogCategory.SWT, "SwtActionStep - res is " + res + ", set index");

                                // For example, a result of 4 sets selection state 4 on the element
                                // description, then the step continues through onAction(null).
                                elementDescription.setSelectionState((int) res);
                                handler.onAction(null);
                                return;

                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            SdkLogger.error(LogCategory.SWT, "SwtActionStep handleWithResults failed " + e.getMessage());
            // An exception while applying the result also finishes the step with true.
            handler.onFinished(true);
            return;
        }

        handler.onFinished(true);
    }
}
