/*
 * Holds the fields that every promotion kind shares, parsed from a server JSON object, and is the
 * base type that PromotionStep, FloatingMessage and PromotionFlow are returned as.
 * promotionWithData reads the cls string, picks which of those to construct, and returns null for
 * other classes. Impression caps are checked against counts kept in the PromoStorage singleton,
 * keyed by the promotion id. Trigger source and key live in a PromotionEvents object; the getter
 * returns that same object, so changes made through it show here. toJson writes the common fields
 * back out.
 */
package abbi.io.abbisdk.model;

import abbi.io.abbisdk.ActionObject;
import abbi.io.abbisdk.SdkLogger;
import abbi.io.abbisdk.FloatingMessage;
import abbi.io.abbisdk.PromoStorage;
import abbi.io.abbisdk.PromotionFlow;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is a generic data structure for all promotions' type - SWT, shoutout etc.
 * Afterwards, promotion object type will be assigned by the cls property.
 * */
public class WMPromotionObject {
    //common fields
    public String mPromotionId = "";
    /**
     * Null unless the JSON trigger was 1 (STATIC) or -1 (TRIGGER_API).
     */
    public TriggerSource mTrigger;
    /**
     * Lifetime impression limit; a JSON cap of -1 is stored as Integer.MAX_VALUE.
     */
    public int mCap;
    public PromotionClass mCls;

    private String mUrl;
    private int mPriority;
    private String mName;
    private boolean mIsActive;
    private long mPromotionRevisionId;
    private String mDirection = "ltr";
    private String mRevisionId = "-1";
    private String mCampaignRevisionId = "";
    private List mActions = new ArrayList<>();
    private ArrayList mLabels = new ArrayList<>();
    private String mUiType;
    /**
     * Per-session impression limit, read only from frequency.inSession when its type is
     * "impressions"; otherwise 1, and -1 becomes Integer.MAX_VALUE.
     */
    private int mInSessionCap = 1;
    private JSONObject mFrequencyObject = new JSONObject();
    /**
     * Three states: null when the JSON has no accessibility object, otherwise that object's
     * requestAccessibilityFocus flag, which is false when absent.
     */
    private Boolean mIsRequestAccessibilityFocus;
    /**
     * Initialized with the field so that parseTrigger, called early in the JSON constructor, can
     * already write into it.
     */
    private PromotionEvents mPromotionEventsData = new PromotionEvents();
    //holds information if the impression of this promotion was already sent
    private boolean mWasImpressionSent;

    public WMPromotionObject() {
    }

    /**
     * Missing keys fall back to the opt defaults: empty strings, priority and cap 1, revision id
     * "-1" and direction "ltr"; a cls that parseCls does not know leaves mCls null.
     */
    public WMPromotionObject(@NonNull JSONObject promotionObject) {
        this();

        mPromotionId = promotionObject.optString("_id");
        mTrigger = parseTrigger(promotionObject.optInt("trigger"));
        mUrl = promotionObject.optString("url");
        mPriority = promotionObject.optInt("priority", 1);
        mCap = promotionObject.optInt("cap", 1);
        if (mCap == -1) {
            mCap = Integer.MAX_VALUE;
        }
        try {
            mFrequencyObject = promotionObject.optJSONObject("frequency");
            if (mFrequencyObject != null) {
                JSONObject inSessionObject = mFrequencyObject.optJSONObject("inSession");
                if (inSessionObject != null) {
                    final String type = inSessionObject.optString("type");
                    // For example, {type: impressions, interval: 2} gives a session cap of 2,
                    // while any other type keeps 1.
                    if (type.equals("impressions")) {
                        mInSessionCap = inSessionObject.optInt("interval", 1);
                        if (mInSessionCap == -1) {
                            mInSessionCap = Integer.MAX_VALUE;
                        }
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage() + "");
        }
        mName = promotionObject.optString("name");
        mIsActive = promotionObject.optBoolean("enabled");
        mCls = parseCls(promotionObject.optString("cls"));

        // The key is stored in the events data, where getApiCampaignId reports it for trigger API
        // starts.
        mPromotionEventsData.setKey(promotionObject.optString("key", ""));

        mCampaignRevisionId = promotionObject.optString("campaign_revision_id");
        mPromotionRevisionId = promotionObject.optLong("promotion_revision_id", 1);
        mRevisionId = promotionObject.optString("revision_id", "-1");
        mUiType = promotionObject.optString("ui_type");

        JSONArray actionsArray = promotionObject.optJSONArray("actions");
        if (actionsArray != null) {
            for (int i = 0; i < actionsArray.length(); i++) {
                // Each action is parsed on its own, so one malformed entry is logged and skipped
                // while the others are still added.
                try {
                    JSONObject actionObject = actionsArray.getJSONObject(i);
                    mActions.add(new ActionObject(actionObject));
                } catch (Exception e) {
                    SdkLogger.error("Can't add action object from JSON - " + e.getMessage());
                }
            }
        }
        if (mName == null) {
            mName = promotionObject.optString("name");
        }

        // When _id is missing or empty, the id comes from the promotionID key instead.
        if (TextUtils.isEmpty(mPromotionId)) {
            mPromotionId = promotionObject.optString("promotionID");
        }

        JSONObject accessibilityObject = promotionObject.optJSONObject("accessibility");
        mIsRequestAccessibilityFocus = accessibilityObject != null ? accessibilityObject.optBoolean("requestAccessibilityFocus") : null;

        mDirection = promotionObject.optString("direction", "ltr");

        setLabels(promotionObject);
    }

    /**
     * PROMOTION, SURVEY and NATIVE_SURVEY become a PromotionStep, LAUNCHER becomes a
     * FloatingMessage, and WALKTHROUGH and SWT become a PromotionFlow; the version key, 0 when
     * missing, is passed to each.
     */
    @Nullable
    public static WMPromotionObject promotionWithData(@NonNull JSONObject rawPromotionObject) {
        int version = rawPromotionObject.optInt("version");
        PromotionClass clsTmp = parseCls(rawPromotionObject.optString("cls"));
        if (clsTmp != null) {
            switch (clsTmp) {
                case PROMOTION:
                case SURVEY:
                case NATIVE_SURVEY:
                    return new PromotionStep(rawPromotionObject, version,"");
                case LAUNCHER:
                    return new FloatingMessage(rawPromotionObject, version,"");
                case WALKTHROUGH:
                case SWT:
                    return new PromotionFlow(rawPromotionObject, version);
            }
        }
        // Reached for an unknown cls and for known classes without a case above, such as SPLIT,
        // PENDING, DATA or WAIT_FOR.
        return null;
    }

    /**
     * Matches exactly and case-sensitively, and PROMOTION_BUILDER maps to PROMOTION; any other
     * string, including "", gives null.
     */
    private static PromotionClass parseCls(@NonNull String clsTmp) {
        switch (clsTmp) {
            case "NATIVE_SURVEY":
                return PromotionClass.NATIVE_SURVEY;
            case "PROMOTION_BUILDER":
                return PromotionClass.PROMOTION;
            case "WALKTHROUGH":
                return PromotionClass.WALKTHROUGH;
            case "SWT":
                return PromotionClass.SWT;
            case "SWT_SPLIT":
                return PromotionClass.SPLIT;
            case "SWT_PENDING":
                return PromotionClass.PENDING;
            case "SURVEY":
                return PromotionClass.SURVEY;
            case "LAUNCHER":
                return PromotionClass.LAUNCHER;
            case "WM_DATA":
                return PromotionClass.DATA;
            case "SWT_CONNECTED":
                return PromotionClass.CONNECTED;
            case "SWT_ACTION":
                return PromotionClass.SWT_ACTION;
            case "WAIT_FOR":
                return PromotionClass.WAIT_FOR;
        }
        return null;
    }

    /**
     * For the two known codes, this also records the source in the events data; for any other
     * value, the events data keeps DEFAULT and null is returned.
     */
    private TriggerSource parseTrigger(int triggerTmp) {
        switch (triggerTmp) {
            case 1:
                mPromotionEventsData.setTriggerSource(TriggerSource.STATIC);
                return TriggerSource.STATIC;
            case -1:
                mPromotionEventsData.setTriggerSource(TriggerSource.TRIGGER_API);
                return TriggerSource.TRIGGER_API;
        }
        return null;
    }

    /**
     * Labels are read as longs; an entry that cannot be read as a number throws, is logged and
     * ends the loop, keeping the labels added before it.
     */
    private void setLabels(JSONObject promotionObject) {
        try {
            final JSONArray labelsArr = promotionObject.optJSONArray("campaign_labels");
            if (labelsArr != null) {
                for (int i = 0; i < labelsArr.length(); i++) {
                    mLabels.add(labelsArr.getLong(i));
                }
            }
        } catch (Exception e) {
            SdkLogger.error("Failed to handle with promotion label " + e.getMessage());
        }
    }

    /**
     * For example, cap 2 returns true with 2 recorded impressions and false with 1.
     */
    public boolean didReachCappingLimit() {
        return PromoStorage.getInstance().getImpressionCount(mPromotionId) >= mCap;
    }

    public List getActions() {
        return mActions;
    }

    public String getCampaignRevisionId() {
        return mCampaignRevisionId;
    }

    public int getCap() {
        return mCap;
    }

    public PromotionClass getCls() {
        return mCls;
    }

    public String getDirection() {
        return mDirection;
    }

    public int getInSessionCap() {
        return mInSessionCap;
    }

    @Nullable
    public Boolean getIsRequestAccessibilityFocus() {
        return mIsRequestAccessibilityFocus;
    }

    @NonNull
    public ArrayList getLabels() {
        return mLabels;
    }

    @Nullable
    public String getName() {
        return mName;
    }

    public int getPriority() {
        return mPriority;
    }

    public int getPromotionCount() {
        PromoStorage promoStorage = PromoStorage.getInstance();
        return promoStorage.getImpressionCount(mPromotionId);
    }

    public PromotionEvents getPromotionEventsData() {
        return mPromotionEventsData;
    }

    public String getPromotionId() {
        return mPromotionId;
    }

    public long getPromotionRevisionId() {
        return mPromotionRevisionId;
    }

    public TriggerSource getTrigger() {
        return mTrigger;
    }

    public boolean isWalkthrough() {
        return mCls == PromotionClass.WALKTHROUGH || mCls == PromotionClass.SWT;
    }

    @Nullable
    public String getUrl() {
        return mUrl;
    }

    public boolean isActive() {
        return mIsActive;
    }

    /**
     * The cast to PromotionFlow follows the isWalkthrough check, because promotionWithData builds
     * a PromotionFlow for WALKTHROUGH and SWT; the loop returns true at the first automated step.
     */
    public boolean isCampaignHasAutoSteps() {
        if (!isWalkthrough())
            return false;
        for (PromotionStep promotionStep : (List<PromotionStep>) ((PromotionFlow) this).getSteps()) {
            if (promotionStep.isAutomated()) {
                return true;
            }
        }
        return false;
    }

    public boolean isCurrentStepWT() {
        try {
            // The cast runs before isWalkthrough is checked, so on an object that is not a flow it
            // throws, and the catch logs it and returns false.
            PromotionStep promotionStep = ((PromotionFlow) this).getCurrentStep();
            if (isWalkthrough() && promotionStep != null && promotionStep.isOverlayStep())
                return true;
        } catch (Exception e) {
            SdkLogger.error(e.getMessage() + "");
        }
        return false;
    }

    public boolean isLauncher() {
        return mCls == PromotionClass.LAUNCHER;
    }

    public boolean isNativeSurvey() {
        return mCls == PromotionClass.NATIVE_SURVEY;
    }

    public boolean isSWT() {
        return mCls == PromotionClass.SWT;
    }

    public boolean isShoutout() {
        return mCls == PromotionClass.PROMOTION;
    }

    public void setCls(PromotionClass cls) {
        mCls = cls;
    }

    public void setImpressionSent() {
        mWasImpressionSent = true;
    }

    public boolean wasImpressionSent() {
        return mWasImpressionSent;
    }

    public void setPromotionId(String promotionId) {
        mPromotionId = promotionId;
    }

    /**
     * cls and trigger are written as enum strings only when set, and _id is written as a number, 0
     * when empty. A non-numeric id or any other exception stops the remaining puts and is logged,
     * and the partly filled object is returned.
     */
    @NonNull
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            if (mCls != null)
                object.put("cls", mCls.getValue());
            if (mTrigger != null)
                object.put("trigger", mTrigger.getValue());
            object.put("key", mPromotionEventsData.getKey());
            object.put("_id", TextUtils.isEmpty(mPromotionId) ? 0 : Long.parseLong(mPromotionId));
            object.put("url", mUrl);
            object.put("priority", mPriority);
            object.put("cap", mCap);
            object.put("name", mName);
            object.put("enabled", mIsActive);
            object.put("promotion_revision_id", mPromotionRevisionId);
            object.put("direction", mDirection);
            object.put("revision_id", mRevisionId);
            object.put("frequency", mFrequencyObject);
            if (mUiType != null) {
                object.put("ui_type", mUiType);
            }
            JSONArray actionJson = new JSONArray();
            for (int i = 0; i < mActions.size(); i++) {
                // The JSON constructor adds only ActionObject instances to mActions, which this
                // cast depends on.
                actionJson.put(i, ((ActionObject) mActions.get(i)).toJsonObject());
            }
            object.put("actions", actionJson);
        } catch (Exception e) {
            SdkLogger.error("" + e.getMessage());
        }
        return object;
    }

    @Override
    public String toString() {
        return "WMPromotionObject" + " {" +
                "mPromotionId=" + mPromotionId +
                ", mTrigger='" + mTrigger + '\'' +
                ", mUrl=" + mUrl +
                '\'' +
                ", mPriority=" + mPriority +
                '\'' +
                ", mCap=" + mCap +
                '\'' +
                ", mName=" + mName +
                '}';
    }
}
