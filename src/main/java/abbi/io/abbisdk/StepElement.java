/*
 * Holds one step's settings, built either from a step JSON object or by copying another step, and
 * written back by toJson. Both constructors first set defaults for the three trigger flags,
 * dismissOnAnyTap and swipeDirection, then overwrite them from the source. Swipe sensitivity is
 * kept inverted: the stored value is 100 minus the JSON value, and toJson converts it back. The
 * action string selects which optional groups toJson writes: swipe fields for "swipe" and
 * next_step_trigger for "input".
 */
package abbi.io.abbisdk;

import android.text.TextUtils;

import org.json.JSONObject;

public class StepElement extends Campaign {
    public String action;
    public String cta;
    public String capturePosition;
    public int ctaId;
    public String label;
    public String type;
    public String uuid;
    public boolean hybrid;
    public boolean inputAutoFocus;
    public boolean skippable;
    public boolean ignoreScreen;
    public boolean dismissOnAnyTap;
    /**
     * Stored inverted as 100 minus the JSON swipe_sensitivity; JSON 30 is held as 70.
     */
    public int swipeSensitivity;
    public String swipeDirection;
    public boolean nextOnKeyboardClosed;
    public boolean nextOnFocusLost;
    public boolean nextOnEnterClicked;

    /*Copy ctor*/
    public StepElement(StepElement other) {
        super(other);

        this.nextOnKeyboardClosed = true;
        this.nextOnFocusLost = true;
        this.nextOnEnterClicked = true;
        this.dismissOnAnyTap = false;
        this.swipeDirection = "any_side";

        this.label = other.getLabel();
        this.type = other.getType();
        this.action = other.getAction();
        this.cta = other.getCta();

        // A null or empty cta falls back to the default step cta, so a copy never carries an empty
        // one.
        if (TextUtils.isEmpty(cta)) {
            this.cta = "abbi://wt/step";
        }
        this.capturePosition = other.getCapturePosition();
        this.ctaId = other.getCtaId();
        this.hybrid = other.isHybrid();
        this.inputAutoFocus = other.isInputAutoFocus();
        this.skippable = other.isSkippable();
        this.ignoreScreen = other.isIgnoreScreen();
        this.nextOnKeyboardClosed = other.isNextOnKeyboardClosed();
        this.nextOnFocusLost = other.getNextOnFocusLost();
        this.nextOnEnterClicked = other.isNextOnEnterClicked();
        this.swipeDirection = other.getSwipeDirection();
        this.swipeSensitivity = other.getSwipeSensitivity();
    }

    public StepElement(JSONObject data, String parentId) {
        super(data);
        // Defaults are set before the try so they hold when the JSON lacks a key or parsing throws
        // partway.
        this.nextOnKeyboardClosed = true;
        this.nextOnFocusLost = true;
        this.nextOnEnterClicked = true;
        this.dismissOnAnyTap = false;
        this.swipeDirection = "any_side";
        try {
            // optString gives an empty string for a missing key, so these fields are non-null
            // after parsing.
            this.label = data.optString("label");
            this.type = data.optString("type");
            this.action = data.optString("action");
            this.cta = data.optString("cta");
            if (TextUtils.isEmpty(cta)) {
                this.cta = "abbi://wt/step";
            }
            this.capturePosition = data.optString("capture_position");
            // A missing cta_id or is_hybrid gives 0 or false.
            this.ctaId = data.optInt("cta_id");
            this.hybrid = data.optBoolean("is_hybrid");
            // inputAutoFocus defaults to true when absent; skippable, dismiss_on_any_tap and
            // ignore_screen default to false.
            this.inputAutoFocus = data.optBoolean("input_auto_focus",true);
            this.skippable = data.optBoolean("skippable",false);
            this.dismissOnAnyTap = data.optBoolean("dismiss_on_any_tap", false);
            this.ignoreScreen = data.optBoolean("ignore_screen", false);
            // Inverted on read: an absent value gives 100 - 50 = 50, and JSON 20 is stored as 80.
            this.swipeSensitivity = 100 - data.optInt("swipe_sensitivity", 50);
            this.swipeDirection = data.optString("swipe_direction", "any_side");
            this.uuid = data.optString("uuid");
            JSONObject nextStepTrigger = data.optJSONObject("next_step_trigger");
            // An absent or empty trigger object keeps all three flags true; inside a present one,
            // each missing key also defaults to true.
            if (nextStepTrigger != null && nextStepTrigger.length() != 0) {
                this.nextOnKeyboardClosed = nextStepTrigger.optBoolean("keyboard_closed", true);
                this.nextOnFocusLost = nextStepTrigger.optBoolean("focus_lost", true);
                this.nextOnEnterClicked = nextStepTrigger.optBoolean("keyboard_enter_clicked", true);
            }
        }
        catch (Exception ex) {
            // A parse failure is only logged; fields set before it are kept and construction still
            // completes.
            SdkLogger.error("Couldn't parse element object: " + ex.toString());
        }
        // Runs after the try, so the id is the parent's whatever parsing did.
        setId(parentId);
    }

    @Override
    public JSONObject toJson() {
        // Starts empty so a throw from super.toJson() still returns an object; a later throw
        // returns the fields put so far.
        JSONObject json = new JSONObject();
        try {
            json = super.toJson();
            // data is embedded as a JSON string rather than a nested object; with a null value
            // JSONObject.put drops the key.
            json.put("data", getData() != null ? getData().toJson().toString() : null);
            json.put("label", this.getLabel());
            json.put("type", this.getType());
            json.put("action", this.getAction());
            if (this.isSwipeStep()) {
                json.put("swipe_direction", this.swipeDirection);
                // Converted back from the stored form and written as a string: stored 80 gives
                // "20".
                json.put("swipe_sensitivity", Integer.toString(100 - swipeSensitivity));
            }
            // Trigger flags are written only for input steps, so other steps' flags are absent
            // from the output.
            if (this.isInputStep()) {
                JSONObject jsonNextStep = new JSONObject();
                jsonNextStep.put("keyboard_closed", this.nextOnKeyboardClosed);
                jsonNextStep.put("focus_lost", this.nextOnFocusLost);
                jsonNextStep.put("keyboard_enter_clicked", this.nextOnEnterClicked);
                json.put("next_step_trigger", jsonNextStep);
            }
            if (this.uuid != null) {
                json.put("uuid", this.uuid);
            }
            json.put("cta", this.getCta());
            json.put("capture_position", this.getCapturePosition());
            json.put("cta_id", this.getCtaId());
            // The id, which parsing set to the parent id, goes out under elementid.
            json.put("elementid", this.getId());
            json.put("is_hybrid", this.isHybrid());
            json.put("input_auto_focus", this.isInputAutoFocus());
            json.put("skippable", this.isSkippable());
            json.put("dismiss_on_any_tap", this.isDismissOnAnyTap());
        }
        catch (Exception ex) {
            SdkLogger.error(ex.getMessage());
        }
        return json;
    }

    /**
     * Takes the stored, inverted form; toJson writes 100 minus this value.
     */
    public void setSwipeSensitivity(int swipeSensitivity) {
        this.swipeSensitivity = swipeSensitivity;
    }

    public boolean isDismissOnAnyTap() {
        return this.dismissOnAnyTap;
    }

    public void setDismissOnAnyTap(boolean dismissOnAnyTap) {
        this.dismissOnAnyTap = dismissOnAnyTap;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }

    public void setCapturePosition(String capturePosition) {
        this.capturePosition = capturePosition;
    }

    /**
     * Exact, case-sensitive match; a null action is neither an input nor a swipe step.
     */
    public boolean isInputStep() {
        return this.action != null && this.action.equals("input");
    }

    public boolean isSwipeStep() {
        return this.action != null && this.action.equals("swipe");
    }

    public String getSwipeDirection() {
        return this.swipeDirection;
    }

    public String getAction() {
        return this.action;
    }

    public String getCta() {
        return this.cta;
    }

    public String getCapturePosition() {
        return this.capturePosition;
    }

    /**
     * How the element is looked up: through the web view, asynchronously, when it has a web
     * element description, the same choice TimedPromotionLoader makes; otherwise synchronously.
     */
    public ElementInfo getInfo() {
        return new ElementInfo(getData() != null && getData().hasWebElementDescription());
    }

    /**
     * The same as getInfo(); StepElementRule asks under this name.
     */
    public ElementInfo getOptions() {
        return getInfo();
    }

    /**
     * The capture position read as an anchor; null when the step has none or it is not JSON.
     */
    public ElementAnchor getAnchor() {
        if (TextUtils.isEmpty(this.capturePosition)) {
            return null;
        }
        try {
            return new ElementAnchor(new JSONObject(this.capturePosition));
        } catch (Exception e) {
            SdkLogger.error("Couldn't parse capture position: " + e.getMessage());
            return null;
        }
    }

    public int getCtaId() {
        return this.ctaId;
    }

    public boolean isHybrid() {
        return this.hybrid;
    }

    public boolean isInputAutoFocus() {
        return this.inputAutoFocus;
    }

    public boolean isSkippable() {
        return this.skippable;
    }

    public boolean isIgnoreScreen() {
        return this.ignoreScreen;
    }

    public String getLabel() {
        return this.label;
    }

    public int getSwipeSensitivity() {
        return this.swipeSensitivity;
    }

    public String getType() {
        return this.type;
    }

    public void setSwipeDirection(String direction) {
        this.swipeDirection = direction;
    }

    public boolean isNextOnKeyboardClosed() {
        return this.nextOnKeyboardClosed;
    }

    public boolean isNextOnEnterClicked() {
        return this.nextOnEnterClicked;
    }

    public boolean getNextOnFocusLost() {
        return this.nextOnFocusLost;
    }
}
