/*
 * Parses a promotion's steps from JSON and tracks the current step in one of two modes chosen by
 * isSWT. In list mode, currentIndex is a position in steps. In the SWT mode, steps are also mapped
 * by uuid and currentIndex is used as the map key, starting from initial_step_id. Construction
 * also pushes the element definitions named by the steps filter and start point to
 * ElementStateManager. Edited steps can be counted, cleared and serialized: toJson writes
 * index-keyed objects and buildJsonSteps writes arrays. Setting a screen context scans it for
 * Material navigation menus.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionStep;
import abbi.io.abbisdk.model.WMPromotionObject;

import android.view.View;

import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionFlow extends WMPromotionObject {
    /**
     * Every parsed step in JSON order, in both modes.
     */
    public List steps;
    /**
     * Filled only in SWT mode and only for steps with a non-null uuid. A repeated uuid replaces
     * the earlier step.
     */
    public HashMap stepsById;

    public GestureConfig getAnimation() {
        return animation;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * Assigned from optInt, which gives 0 when the key is absent or not a number, so it is never
     * null after construction.
     */
    public Integer initialStepId;

    public int currentIndex;
    public JSONObject stepsFilter;
    public JSONObject startPoint;
    public boolean hasNavigationMenu;
    public ViewHighlight screenContext;
    public GestureConfig animation;
    public JSONObject context;

    public JSONObject getContext() {
        return context;
    }

    public PromotionStep getCurrentStep() {
        // SWT mode looks up currentIndex as a key and gives null when it is absent. List mode is
        // bounds-checked, so currentIndex 3 with 3 steps gives null.
        return isSWT() ? (PromotionStep) stepsById.get(currentIndex)
                : (currentIndex >= 0 && currentIndex < steps.size() ? (PromotionStep) steps.get(currentIndex) : null);
    }
    public PromotionFlow(JSONObject json, int version) {
        super(json);
        this.steps = new ArrayList();
        this.stepsById = new HashMap();

        JSONArray jsonArray = json.optJSONArray("steps");
        if (jsonArray != null && jsonArray.length() != 0) {
            // A step that fails to parse is logged and skipped, so steps can be shorter than the
            // JSON array and later positions shift down.
            for (int i = 0; i < jsonArray.length(); ++i) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    PromotionStep step = new PromotionStep(jsonObject, version, getPromotionId());
                    steps.add(step);

                    if (step.getStepUuid() != null) {
                        // The same step object goes into both collections, so edits made through
                        // either are seen by the other.
                        if (isSWT()) {
                            stepsById.put(step.getStepUuid(), step);
                        }
                    }
                } catch (Exception e) {
                    String message = "Can't add step object from JSON - " + e.getMessage();
                    SdkLogger.error(message);
                }
            }
        }

        initialStepId = json.optInt("initial_step_id");
        if (isSWT()) {
            // In SWT mode the current step starts at the initial id, which is 0 when the key is
            // missing.
            currentIndex = initialStepId;
        }
        stepsFilter = json.optJSONObject("steps_filter");
        // The steps filter and the start point are both resolved against the same elements object.
        applyElements(json.optJSONObject("elements"), stepsFilter);

        startPoint = json.optJSONObject("start_point");
        applyElements(json.optJSONObject("elements"), startPoint);

        try {
            JSONObject animationJson = json.optJSONObject("animation");
            // animation stays null when the key is absent or when building the GestureConfig
            // throws.
            animation = animationJson != null ? new GestureConfig(animationJson) : null;
        } catch(Exception e) {
            SdkLogger.error("" + e.getMessage());
        }

        context = json.optJSONObject("context");
    }

    public PromotionStep getStep(int index) {
        // The index is not checked, so an out-of-range value throws IndexOutOfBoundsException.
        return (PromotionStep) steps.get(index);
    }

    public PromotionStep getStepById(Integer id){
        return (PromotionStep) stepsById.get(id);
    }

    public void clearEdits() {
        if (steps != null) {
            // Walks the list, which holds every step in both modes, so SWT steps are reset too.
            for (int i = 0; i < steps.size(); ++i) {
                if (((PromotionStep) steps.get(i)).isActive2()) {
                    ((PromotionStep) steps.get(i)).reset();
                    SdkLogger.debug("step " + i + " clear edit");
                }
            }
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void applyStepState(ElementDescription state) {
        // Does nothing when there is no current step or it has no element.
        if (getCurrentStep() != null && getCurrentStep().getElement() != null) {
            getCurrentStep().getElement().setData(state);
        }
    }

    public final JSONObject buildJsonSteps() {
        JSONObject promotionJson = super.toJson();

        try {
            if (isSWT() && stepsById != null) {
                JSONArray stepsJson = new JSONArray();
                // HashMap order is unspecified, so the SWT array order need not match the JSON
                // input.
                Set set = stepsById.entrySet();
                for (Object o : set) {
                    Map.Entry step = (Map.Entry) o;
                    // style is set inside the loop, so it appears only when there is at least one
                    // step.
                    promotionJson.put("style", new JSONObject());
                    stepsJson.put(((PromotionStep) step.getValue()).toJson());
                }
                promotionJson.put("steps", stepsJson);
                promotionJson.put("version", 1);
                // The field is never null after construction, so initial_step_id is always written
                // in SWT mode.
                if (initialStepId != null) {
                    promotionJson.put("initial_step_id", initialStepId);
                }
            } else if (steps != null) {
                JSONArray stepsJson = new JSONArray();
                for (int i = 0; i < steps.size(); ++i) {
                    promotionJson.put("style", new JSONObject());
                    stepsJson.put(((PromotionStep) steps.get(i)).toJson());
                }
                promotionJson.put("steps", stepsJson);
                promotionJson.put("version", 1);
            }
        } catch (Exception e) {
            SdkLogger.error("Exception: " + e.getMessage());
        }

        return promotionJson;
    }

    public JSONObject toJsonWithEdits() {
        JSONObject promotionJson;
        promotionJson = new JSONObject();

        try {
            // start with the promotion's own JSON
            promotionJson = super.toJson();
            // Both collections are created by the constructor, so this returns buildJsonSteps
            // unless both fields were set to null. The base JSON is kept only if that call throws.
            if (steps != null || stepsById != null) {
                promotionJson = buildJsonSteps();
            }
        } catch (Exception e) {
            SdkLogger.error("Exception: " + e.getMessage());
        }
        return promotionJson;
    }

    public ElementDescription getCurrentState() {
        return getCurrentStep() != null && getCurrentStep().getElement() != null ? getCurrentStep().getElement().getData() : null;
    }

    public Integer getInitialStepId() {
        return initialStepId;
    }

    public int countEditedSteps() {
        int total = 0;
        HashMap stepsHashMap;

        // In SWT mode only mapped steps are counted, so an edited step with no uuid is not counted
        // there.
        if (isSWT() && stepsById != null) {
            stepsHashMap = stepsById;
            Set set = stepsHashMap.entrySet();
            for (Object o : set) {
                Map.Entry entry = (Map.Entry) o;

                if (((PromotionStep) entry.getValue()).isActive2()) {
                    ++total;
                    SdkLogger.debug("step " + entry.getKey() + " was edited");
                }
            }
        } else if (steps != null) {
            for (int i = 0; i < steps.size(); ++i) {
                if (((PromotionStep) steps.get(i)).isActive2()) {
                    ++total;
                    SdkLogger.debug("step " + i + " was edited");
                }
            }
        }
        return total;
    }

    public int getStepCount() {
        // Counts the list, which includes SWT steps that have no uuid.
        return steps.size();
    }

    public JSONObject getStartPoint() {
        return startPoint;
    }

    public JSONObject getStepsFilter() {
        return stepsFilter;
    }

    public List getSteps() {
        return steps;
    }

    public HashMap getStepsById() {
        return stepsById;
    }

    public ViewHighlight getScreenContext() {
        return screenContext;
    }

    public void setScreenContext(ViewHighlight screenContext) {
        this.screenContext = screenContext;
        // Setting null keeps the earlier flag rather than clearing it.
        if (screenContext != null) {
            hasNavigationMenu = checkNavigationMenu();
        }
    }

    public boolean hasNavigationMenu() {
        return hasNavigationMenu;
    }

    public boolean isCurrentStateReady() {
        boolean result = false;
        try {
            // Ready when the current step targets a web (hybrid) element; any exception counts as
            // not ready.
            result = getCurrentStep() != null && getCurrentStep().getElement() != null && getCurrentStep().getElement().isHybrid();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Every value of the filter is parsed for element keys, and the keys are sent in a single
     * update. The parameter shadows the field of the same name, so the start point is processed
     * the same way when passed in.
     */
    public final void applyElements(JSONObject elementsJson, JSONObject stepsFilter) {
        if (elementsJson != null && stepsFilter != null) {
            List elementKeys = new ArrayList();

            try {
                Iterator keys = stepsFilter.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    String value = stepsFilter.optString(key);
                    elementKeys.addAll(JsonParser.parseElementKeys(value));
                }
                ElementStateManager.getInstance().updateElements(elementKeys, elementsJson, 0);
            } catch (Exception e) {
                SdkLogger.error("" + e.getMessage());
            }
        }
    }

    public final boolean checkNavigationMenu() {
        boolean hasMenu = false;

        // A missing view, a failed search or any exception leaves the result false.
        try {
            if (screenContext != null && screenContext.getView() != null) {
                View menuView = ViewUtils.findViewOfClasses(screenContext.getView(), new Class[]{NavigationMenuView.class, NavigationView.class});
                if (menuView != null) {
                    hasMenu = true;
                }
            }
        } catch (Exception e) {
        }

        return hasMenu;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = super.toJson();

        try {
            if (isSWT() && stepsById != null) {
                JSONObject stepsJsonObject = new JSONObject();
                int i = 0;
                Set set = stepsById.entrySet();
                // The counter i follows map iteration order, so SWT positions carry no meaning
                // beyond this call.
                for (Object aSet : set) {
                    Map.Entry step = (Map.Entry) aSet;

                    JSONObject stepJsonObject = new JSONObject();
                    stepJsonObject.put(String.valueOf(i), ((PromotionStep) step.getValue()).toJson());
                    stepsJsonObject.put(String.valueOf(i), stepJsonObject);

                    ++i;
                }

                result.put("steps", stepsJsonObject);
            } else if (steps != null) {
                JSONObject stepsJsonObject = new JSONObject();

                for (int i = 0; i < steps.size(); ++i) {
                    JSONObject stepJsonObject = new JSONObject();
                    stepJsonObject.put(String.valueOf(i), ((PromotionStep) steps.get(i)).toJson());
                    stepsJsonObject.put(String.valueOf(i), stepJsonObject);
                }

                result.put("steps", stepsJsonObject);
            }
            // Written in both modes, including the default 0.
            result.put("initial_step_id", initialStepId);
        } catch (Exception e) {
            SdkLogger.error("" + e.getMessage());
        }

        return result;
    }

}
