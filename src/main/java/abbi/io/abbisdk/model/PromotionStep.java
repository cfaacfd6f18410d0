package abbi.io.abbisdk.model;

import abbi.io.abbisdk.ComponentCanvas;
import abbi.io.abbisdk.ElementDescription;
import abbi.io.abbisdk.EventManager;
import abbi.io.abbisdk.GestureConfig;
import abbi.io.abbisdk.ItemFactory;
import abbi.io.abbisdk.SdkConfig;
import abbi.io.abbisdk.StepElement;
import abbi.io.abbisdk.TapEffectSettings;
import abbi.io.abbisdk.TriggerParser;
import abbi.io.abbisdk.TriggerParser.IconSpec;
import abbi.io.abbisdk.ViewStyle;
import abbi.io.abbisdk.ViewStyleParser;
import abbi.io.abbisdk.ContentElement;
import abbi.io.abbisdk.ViewUtils;
import abbi.io.abbisdk.SdkLogger;
import abbi.io.abbisdk.WalkthroughElement;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Step model parsed from JSON or copied from another step. The elements map is keyed by Long ids,
 * canvas by Integer ids, and components holds OverlayElement items in order.
 */
public class PromotionStep extends WMPromotionObject {

	public long elementId;
	public WalkthroughElement captureData;
	public String filterView;
	public String filterId;
	public String groupId;
	public String validation;
    public String viewId;
	public String text;
	public int state;
	public HashMap elements;
	public int stepType;
	public boolean highlight;
	public boolean tooltipEnabled;
	public JSONArray stepActions;
	public JSONObject actionData;
	public String connectedCampaign;
	public String connectedCls;
	public String stepDisplayText;
	public IconSpec trigger;
	public String backcoverCta;
	public Integer startPointSegmentId = -1;
	public String startPointRepresentativeString;
	public HashMap canvas = new HashMap<>();
	public List components = new ArrayList<>();
	public Integer nextStepId;
	public Integer stepUuid;
	public HashMap nextStepMap;
	public TapEffectSettings automation;
	public String lockRotation;
	public GestureConfig animation;

	/**
	 * Copy constructor. Canvas entries are copied one by one, but the components list is shared
	 * with the source step, so a change to one step's components shows in the other. Position,
	 * action and description for the copied element come from captureData, so captureData must not
	 * be null when the source has an element.
	 */
	public PromotionStep(PromotionStep step, WalkthroughElement captureData, String promotionId, int promotionType) {
		mCls = step.getCls();
		mTrigger = step.getTrigger();
		// The filter view is the current view at copy time, not the source step's filter view.
		filterView = EventManager.getInstance().getCurrentView();
        viewId = step.getViewId();
        canvas = copyCanvas(step.getCanvas());
        // For every promotion type except 1, widget state is cleared on the copied canvas only, so
        // the source step keeps its own widget state.
        if (promotionType != 1) {
            clearWidgetStates(canvas);
        }
        components = step.getComponents();
		groupId = step.getGroupId();
		validation = step.getValidation();
		mCap = step.getCap();
		tooltipEnabled = step.isTooltipEnabled();
		highlight = step.isHighlight();
		this.captureData = captureData;
		this.state = step.getState();
		elements = new HashMap();

		// the copied element takes its position, action and description from the capture data
		if (step.getElement() != null) {
			StepElement element = new StepElement(step.getElement());
			element.setCapturePosition(captureData.getPosition());
			element.setAction(captureData.getAction());
			element.setData(new ElementDescription(captureData.getElementNode()));
			// The copy always stores its element under key 0. elementId is never assigned here and
			// stays 0, so getElement and toJson look up this same key.
			elements.put(0L, element);
		}

		// pass the promotion id to the text widget if one exists
		ContentElement textWidget = findTextWidget();
		if (textWidget != null) {
		    if (promotionType != 1) {
                textWidget.setOrigin(promotionId);
            }
        }

		if (promotionType == 1) {
		    startPointSegmentId = step.startPointSegmentId;
		    startPointRepresentativeString = step.startPointRepresentativeString;
        }

        stepType = step.getStepType();

        // Automation settings are rebuilt only when the source passes isAutomated, which also
        // needs SdkConfig to be enabled. A source with disabled automation, or with the SDK
        // disabled, yields a copy with no automation at all.
        if (step.isAutomated()) {
            try {
                JSONObject json = new JSONObject();
                json.put("enabled", true);
                json.put("delay", step.getAutomationDelay());
                json.put("paused", step.isAutomationPaused());
                json.put("tap_effect", step.isTapEffectEnabled());
                automation = new TapEffectSettings(json);
            }
            catch (Exception ex) {
                SdkLogger.error(ex.getMessage() + "");
            }
        }
        stepUuid = step.getStepUuid();
		nextStepId = step.getNextStepId();
	}

	/**
	 * Builds a step from its JSON form. Element keys that are not valid Long numbers are logged
	 * and skipped, so one bad element does not stop the rest from loading.
	 */
	public PromotionStep(JSONObject jsonObject, int schemaVersion, String promotionId) {
		super(jsonObject);

		elements = new HashMap();
		JSONObject elementsJson = jsonObject.optJSONObject("elements");
        if (elementsJson != null && elementsJson.length() != 0) {
            Iterator elementsIterator = elementsJson.keys();
            while (elementsIterator.hasNext()) {
                String elementKey = (String) elementsIterator.next();
                try {
                    Long elementsId = Long.valueOf(elementKey);
                    elements.put(elementsId, new StepElement(elementsJson.getJSONObject(elementKey), elementKey));
                }
                catch (Exception e) {
                    SdkLogger.error("Can't add element object from JSON - "+e.getMessage());
                }
            }
        }

		elementId = jsonObject.optLong("elementid");
		filterView = jsonObject.optString("filter_view");
        viewId = jsonObject.optString("view_id");
		groupId = jsonObject.optString("group_id");
		validation = jsonObject.optString("validation");

		highlight = jsonObject.optBoolean("is_highlight", false);
		filterId = jsonObject.optString("filter_id", null);
		stepType = jsonObject.optInt("stepType", -1);
		stepActions = jsonObject.optJSONArray("step_actions");
		actionData = jsonObject.optJSONObject("action_data");
		connectedCampaign = jsonObject.optString("connected_campaign", null);
		stepDisplayText = jsonObject.optString("stepDisplayText", null);
		connectedCls = jsonObject.optString("connectedCls", null);
		startPointSegmentId = jsonObject.optInt("startPointSegmentId",-1);
		startPointRepresentativeString = jsonObject.optString("startPointRepresentativeString", null);

		// An empty or missing "text" falls back to "segmentDisplayName". This is the key toJson
		// writes, so a round trip keeps the text.
		String jsonKey = (TextUtils.isEmpty(jsonObject.optString("text"))) ? "segmentDisplayName" : "text";
		text = jsonObject.optString(jsonKey);

		JSONObject jsonAutomation = jsonObject.optJSONObject("automation");
		automation = (jsonAutomation != null) ? new TapEffectSettings(jsonAutomation) : null;

		// An empty promotionId leaves the id set by the superclass constructor in place.
		if (!TextUtils.isEmpty(promotionId)) {
		    mPromotionId = promotionId;
        }

		// The int schema version is widened to double here, so any version of 1 or above takes the
		// component and canvas model. Lower versions are converted from the legacy widgets and
		// style layout.
		if (schemaVersion >= 1.0) {
            parseComponents(jsonObject);
            parseCanvas(jsonObject);
        }
		else {
			parseLegacyModel(jsonObject);
        }

		lockRotation = jsonObject.optString("lock_rotation");

		// When no stepType is given but an element exists, the type becomes 1 if a tooltip
		// component was found, and 0 otherwise. Both values count as an overlay step.
		if (stepType == -1 && elements.size() > 0) {
			stepType = (tooltipEnabled ? 1 : 0);
		}
		stepUuid = jsonObject.optInt("step_uuid");
		// Type 5 steps branch through nextStepMap. All other types use a single nextStepId, where
		// -1 or a missing value is stored as null.
		if (stepType == 5) {
			nextStepMap = new HashMap();
			parseNextStepMap(jsonObject);
		} else {
			nextStepId = jsonObject.optInt("next_step_id" , -1);
			if (nextStepId == -1) {
				nextStepId = null;
			}
		}
		try {
			JSONObject animationJson = jsonObject.optJSONObject("animation");
			animation = (animationJson != null) ? new GestureConfig(animationJson) : null;
		}
		catch (Exception ex) {
			SdkLogger.error(ex.getMessage() + "");
		}

	}

	//region - public properties
    public boolean hasStartPoint() {
        // The field is an Integer and may be null, so a null check comes before the comparison. A
        // value of -1 means there is no start point.
        return startPointSegmentId != null && startPointSegmentId > -1;
    }

    public boolean isAutomated() {
        return (automation != null && automation.isEnabled() && SdkConfig.isEnabled());
    }

    public boolean isAutomationPaused() {
        // Paused and tap effect settings only count while automation is active. Otherwise both
        // report false, whatever automation holds.
        if (!isAutomated()) return false;
        return ((automation != null) && automation.isActive());
    }

    public boolean isTapEffectEnabled() {
        if (!isAutomated()) return false;
        return ((automation != null) && automation.isTapEffect());
    }

    public void setAutomationEnabled(final boolean enabled) {
        try {
            // Creates default settings from empty JSON on first use, so enabling works even for a
            // step that had no automation block.
            if (automation == null) {
                automation = new TapEffectSettings(new JSONObject());
            }
            automation.setEnabled(enabled);
        }
        catch (Exception ex) {
            SdkLogger.error(ex.getMessage() + "");
        }
    }

    public void setAutomationPaused(final boolean paused) {
        try {
            if (automation != null) {
                automation.setActive(paused);
            }
        }
        catch (Exception ex) {
            SdkLogger.error(ex.getMessage() + "");
        }
    }

	public boolean isStepType4() {
		return stepType == 4;
	}

	public boolean isOverlayStep() {
		return stepType == 0 || stepType == 1;
	}

	public boolean isStepType6() {
		return stepType == 6;
	}

	public boolean isStepType2() {
		return stepType == 2;
	}

	public boolean isStepType5() {
		return stepType == 5;
	}

	public boolean isHighlight() {
		return highlight;
	}

	public boolean isTooltipEnabled() {
		return tooltipEnabled;
	}

	/**
	 * A skippable element is skipped when it cannot be found (see VisibilityCheckRunnable).
	 */
	public boolean isSkipOnNotFound() {
		return getElement() != null && getElement().isSkippable();
	}

	/**
	 * An element that ignores the screen may rightly be missing from the current one.
	 */
	public boolean isIgnoreNotFound() {
		return getElement() != null && getElement().isIgnoreScreen();
	}

	public boolean isStepType3() {
		return stepType == 3;
	}

	public boolean isLandscape() {
		// lockRotation is read with optString in the JSON constructor, so it is never null there.
		// A step built by the copy constructor leaves it null, and this call then returns false.
		return "LANDSCAPE".equals(lockRotation);
	}

	public boolean isPortrait() {
		return "PORTRAIT".equals(lockRotation);
	}

	public boolean isActive2() {
		return state != 0;
	}

	public GestureConfig getAnimation() {
		return animation;
	}

	//endregion

	//region - copy step
	public final HashMap copyCanvas(HashMap source) {
        HashMap copyCanvas = new HashMap();
        for(Object entry : source.entrySet()){
            Integer key = (Integer) ((Map.Entry) entry).getKey();
            ComponentCanvas canvasCopy = new ComponentCanvas((ComponentCanvas) ((Map.Entry) entry).getValue());
            copyCanvas.put(key, canvasCopy);
        }
        return copyCanvas;
    }

	public void reset() {
		captureData = null;
		state = 0;
	}

	//endregion

	public void setState(int state) {
		// States 2 and 3 are final. Once reached, later calls leave the state unchanged, and only
		// reset can move it back to 0.
		if (this.state != 2 && this.state != 3) {
			this.state = state;
		}
	}

    @Override
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject = super.toJson();
			if (!TextUtils.isEmpty(viewId)) {
                // viewId must hold an integer string. A non-numeric value throws, which stops the
                // serialisation of every field after this one.
                jsonObject.put("view_id", Integer.valueOf(viewId));
            }
			if (elements != null) {
				StepElement element = (StepElement) elements.get(elementId);
				if (element != null) jsonObject.put("elementid", element.getId());
			}
			jsonObject.put("type", 0);
			jsonObject.put("showEdit", false);

            // width and height are taken from the last canvas that defines both
            if (canvas != null) {
                if (canvas.entrySet().iterator().hasNext()) {
                    ComponentCanvas cFormat = null;
                    // Scans every canvas entry and keeps the last match, so with several sized
                    // canvases the result follows the map's iteration order.
                    for(Object entry : canvas.entrySet()) {
                        ComponentCanvas compCanvas = (ComponentCanvas) ((Map.Entry) entry).getValue();
                        if (compCanvas.getStyle() != null &&!TextUtils.isEmpty(compCanvas.getStyle().optString("width")) &&
                                !TextUtils.isEmpty(compCanvas.getStyle().optString("height"))){
                            cFormat = ((ComponentCanvas) ((Map.Entry) entry).getValue());
                        }
                    }
                    if (cFormat != null) {
                        jsonObject.put("width", cFormat.getStyle().optString("width"));
                        jsonObject.put("height", cFormat.getStyle().optString("height"));
                    }
                }
            }

            jsonObject.put("promotion_id", 0);
			jsonObject.put("stepType", stepType);
			jsonObject.put("is_highlight", highlight);
			if (filterView != null) {
                jsonObject.put("filter_view", filterView);
            }
            if (filterId != null) {
                jsonObject.put("filter_id", filterId);
            }
			if (text != null) {
                jsonObject.put("segmentDisplayName", text);
            }

			if (elements != null && elements.size() > 0) {
				StepElement element = (StepElement) elements.get(elementId);
				if (element != null) {
					JSONObject elementObj = new JSONObject();
					// Only the element under elementId is written, keyed by its own element id,
					// even when the map holds more elements.
					elementObj.put(element.getId(), element.toJson());
					jsonObject.put("elements", elementObj);
				}
			}
			if (stepActions != null) jsonObject.put("step_actions", stepActions);
			if (actionData != null) jsonObject.put("action_data", actionData);
			if (components != null && !components.isEmpty()) {
                JSONObject componentsJson = new JSONObject();
                // Components are written under their list positions as keys, "0", "1" and so on.
                // Their original JSON keys are not kept.
                for (int i = 0; i < components.size(); i++) {
                    OverlayElement overlayElement = (OverlayElement) components.get(i);
                    componentsJson.put(String.valueOf(i), overlayElement.toJson());
                }
                jsonObject.put("components", componentsJson);
            }
			if (canvas != null) {
			    JSONObject canvasJson = new JSONObject();
			    for(Object entry : canvas.entrySet()){
			        ComponentCanvas compCanvas = (ComponentCanvas) ((Map.Entry) entry).getValue();
			        canvasJson.put(String.valueOf(((Map.Entry) entry).getKey()), compCanvas.toJson());
                }
                jsonObject.put("canvas", canvasJson);
            }
			if (captureData != null) jsonObject.put("capture_data", captureData.toJson());
			if (automation != null) jsonObject.put("automation", automation.toJson());
			// step_uuid is always written. A null stepUuid drops the key from the JSON object,
			// which JSONObject does for a null value.
			jsonObject.put("step_uuid", stepUuid);
			// nextStepId wins over nextStepMap. The map is written only when no single next step
			// is set.
			if (nextStepId != null) {
				jsonObject.put("next_step_id", nextStepId);
			} else if (nextStepMap != null){
				Object value;
				JSONObject nextStepJson = new JSONObject();
				for(Object entry : nextStepMap.entrySet()){
					String key = (String) ((Map.Entry) entry).getKey();
					value = ((Map.Entry) entry).getValue();
					nextStepJson.put(key, value);
				}
				jsonObject.put("next_step_map", nextStepJson);
			}

			if (connectedCampaign != null) {
                jsonObject.put("connected_campaign", connectedCampaign);
            }

			if (stepDisplayText != null) {
                jsonObject.put("stepDisplayText", stepDisplayText);
            }
            if (connectedCls != null) {
                jsonObject.put("connectedCls", connectedCls);
            }

            // This unboxes startPointSegmentId, so the field must not be null here, unlike in
            // hasStartPoint.
            if (startPointSegmentId > -1) {
                jsonObject.put("startPointSegmentId", startPointSegmentId);
            }
            if (startPointRepresentativeString != null) {
                jsonObject.put("startPointRepresentativeString", startPointRepresentativeString);
            }

		}
		catch (Exception ex) {
			SdkLogger.error(ex.getMessage() + "");
		}
		return jsonObject;
	}

	//region - parsing JSON
    public final void parseComponents(JSONObject jsonObject) {
        // The list is reset even when the JSON has no components. Any tooltip component sets
        // tooltipEnabled, which is never cleared here.
        components = new ArrayList<>();
        JSONObject componentsJson = jsonObject.optJSONObject("components");
        if (componentsJson == null || componentsJson.length() == 0) return;

        Iterator componentIterator = componentsJson.keys();
        while (componentIterator.hasNext()) {
            String elementKey = (String) componentIterator.next();
            try {
                OverlayElement overlay = new OverlayElement(componentsJson.getJSONObject(elementKey));
                if (overlay.getType() == ElementType.COMPONENT_TYPE_TOOLTIP) {
                    tooltipEnabled = true;
                }
                components.add(overlay);
            }
            catch (Exception e) {
                SdkLogger.error("Can't add component object from JSON - "+e.getMessage());
            }
        }
	}

	public final void parseCanvas(JSONObject jSONObject) {
	    canvas = new HashMap();
        JSONObject canvasJson = jSONObject.optJSONObject("canvas");
        if (canvasJson == null || canvasJson.length() == 0) return;

        List canvasElementsIds = new ArrayList();
        Iterator canvasIterator = canvasJson.keys();
        while (canvasIterator.hasNext()) {
            String elementKey = (String) canvasIterator.next();
            if (elementKey != null) {
                canvasElementsIds.add(elementKey);
            }
        }
        // Keys are sorted with the ViewUtils comparator before insertion, because the order of
        // keys in a JSONObject is not defined. Keys that are not integers are logged and skipped.
        Collections.sort(canvasElementsIds, ViewUtils.keyComparator());
        Iterator elementsIterator = canvasElementsIds.iterator();
        while (elementsIterator.hasNext()) {
            String elementKey = (String) elementsIterator.next();
            try {
                Integer canvasId = Integer.valueOf(elementKey);
                ComponentCanvas compCanvas = new ComponentCanvas(canvasJson.getJSONObject(elementKey),getPromotionId(), elementKey);
                canvas.put(canvasId, compCanvas);
            }
            catch (Exception e) {
                SdkLogger.error("Can't add canvas object from JSON - "+e.getMessage());
            }
        }
	}

    public int getAutomationDelay() {
	    return (automation != null) ? automation.getDelay() : 0;
    }

    //endregion

    //region - backward compatibility of content model
    public final void parseLegacyModel(JSONObject jsonObject) {
		try {
            components = new ArrayList<>();
            canvas = new HashMap<>();

			// split legacy model to widgets, style & backcover
			JSONObject style = jsonObject.optJSONObject("style");
			List widgetsList = new ArrayList();
			JSONObject widgetsJson = jsonObject.optJSONObject("widgets");
			if (widgetsJson != null && widgetsJson.length() != 0) {
                List widgetsIds = new ArrayList();
                Iterator widgetIterator = widgetsJson.keys();
                while (widgetIterator.hasNext()) {
                    String widgetKey = (String) widgetIterator.next();
                    if (widgetKey != null) {
                        widgetsIds.add(widgetKey);
                    }
                }
                Collections.sort(widgetsIds, ViewUtils.keyComparator());
                Iterator elementsIterator = widgetsIds.iterator();
                while (elementsIterator.hasNext()) {
                    String elementKey = (String) elementsIterator.next();
                    try {
                        widgetsList.add(ItemFactory.createItem(widgetsJson.getJSONObject(elementKey), getPromotionId()));
                    }
                    catch (Exception e) {
                        SdkLogger.error("Can't add widget object from JSON - "+e.getMessage());
                    }
                }
			}

			// After sorting, the first widget is taken as the backcover candidate. It is used only
			// when its type is "mask", and it also stays in the content widget list.
			ContentElement backCover = (widgetsList.isEmpty()) ? null : (ContentElement) widgetsList.get(0);
			ViewStyle viewStyle = ViewStyleParser.parseStyle(style);

			long backcoverElementId = 0;
			ComponentCanvas backcoverCanvas = null;
			if (viewStyle.isEnabled()) {
                ElementType type = ElementType.COMPONENT_TYPE_BACKCOVER;
                JSONObject canvasJson = new JSONObject();
                // A mask backcover is tied to the step's elementId and uses the mask widget's JSON
                // as its canvas. A plain backcover gets id 0 and empty canvas JSON.
                if (backCover != null && backCover.getType().equals("mask")) {
                    backcoverElementId = elementId;
                    type = ElementType.COMPONENT_TYPE_MASK;
                    canvasJson = backCover.toJson();
                }
                backcoverCanvas = new ComponentCanvas(canvasJson, null, 0);
                OverlayElement overlayElement = new OverlayElement(backcoverElementId, type, 0, false);
                components.add(overlayElement);
                canvas.put(0, backcoverCanvas);
            }
            OverlayElement overlayElement2 = new OverlayElement(elementId, ElementType.COMPONENT_TYPE_PROMOTION, (backcoverCanvas == null ? 0 : 1), false);
            ComponentCanvas compCanvas = new ComponentCanvas(style, widgetsList, 0);
            components.add(overlayElement2);
            canvas.put((backcoverCanvas == null ? 0 : 1), compCanvas);

            backcoverCta = jsonObject.optString("backcover_cta");

        }
		catch (Exception ex) {
            SdkLogger.error("Parse to new model failed with exception: " + ex.getMessage());
		}
	}
	//endregion

	//region - get JSON methods
	public JSONObject getPromotionJson() {
	    // Returns the style of the first visible promotion or tooltip component's canvas. It
	    // returns null when there is none, or when that canvas id is not in the map.
	    int contentElementId = -1;
        for(Object component : components){
            OverlayElement combinedOverlay = (OverlayElement) component;
            if ((combinedOverlay.getType() == ElementType.COMPONENT_TYPE_PROMOTION) || (combinedOverlay.getType() == ElementType.COMPONENT_TYPE_TOOLTIP)) {
                if (combinedOverlay.isVisible()) {
                    contentElementId = combinedOverlay.getCanvasId();
                    break;
                }
            }
        }
        ComponentCanvas tempCanvas = (ComponentCanvas) canvas.get(contentElementId);
        if (contentElementId != -1 && tempCanvas != null) {
            return tempCanvas.getStyle();
        }
        return null;
	}

	public List getPromotionWidgets() {
	    // Unlike getPromotionJson, visibility is not checked here. The first promotion or tooltip
	    // component that has a canvas wins.
	    for(Object component : components){
            OverlayElement combinedOverlay = (OverlayElement) component;
            ComponentCanvas tempCanvas = (ComponentCanvas) canvas.get(combinedOverlay.getCanvasId());
            if (tempCanvas != null) {
                if (combinedOverlay.getType() == ElementType.COMPONENT_TYPE_PROMOTION ||
                        combinedOverlay.getType() == ElementType.COMPONENT_TYPE_TOOLTIP) {
                    return tempCanvas.getWidgets();
                }
            }
        }
        return null;
	}

	public JSONObject getActionData() {
		return actionData;
	}

	public String getGroupId() {
		return groupId;
	}

    public String getValidation() {
        return validation;
    }

    public String getViewId() {
        return viewId;
    }

	public StepElement getElement() {
		// The emptiness check avoids a lookup, but a non-empty map with no entry under elementId
		// still returns null.
		if (!elements.isEmpty()) {
			return (StepElement) elements.get(elementId);
		}
		return null;
	}

	public String getFilterId() {
		return filterId;
	}

	public String getFilterView() {
		return filterView;
	}

	public JSONArray getStepActions() {
		return stepActions;
	}

	public int getState() {
		return state;
	}

    /**
     * Explicit step text wins. Otherwise this returns the first non-empty text widget from the
     * promotion or tooltip canvases, or an empty string, and never null.
     */
    public String getDisplayText() {
        try {
            if (!TextUtils.isEmpty(getText())) return getText();
            for(Object component : getComponents()){
                OverlayElement combinedOverlay = (OverlayElement) component;
                if (combinedOverlay.getType() != ElementType.COMPONENT_TYPE_TOOLTIP &&
                        combinedOverlay.getType() != ElementType.COMPONENT_TYPE_PROMOTION) continue;
                int canvasId = combinedOverlay.getCanvasId();
                ComponentCanvas tempCanvas = (ComponentCanvas) getCanvas().get(canvasId);
                if (tempCanvas == null) continue;
                List widgets = tempCanvas.getWidgets();
                if (widgets == null) continue;
                for(Object item : widgets){
                    ContentElement widget = (ContentElement) item;
                    if (widget.getType().equals("text")) {
                        if (!TextUtils.isEmpty(widget.getText())) return widget.getText();
                    }
                }
            }
        }
        catch (Exception e) {
            SdkLogger.error("" + e.getMessage());
        }
        return "";
    }

	public String getConnectedCampaign() {
		return connectedCampaign;
	}

	public IconSpec getTrigger2() {
		// The trigger is parsed from connectedCampaign on first call and cached. A null result is
		// parsed again on the next call.
		if (trigger == null && connectedCampaign != null) {
			trigger = TriggerParser.parse(connectedCampaign);
		}
		return trigger;
	}

	public HashMap<Integer, ComponentCanvas> getCanvas() {
	    return canvas;
    }

    public List getComponents() {
	    return components;
    }

    public String getBackcoverCta() {
        return backcoverCta;
    }

	public String getText() {
		return text;
	}

	public final ContentElement findTextWidget() {
		for(Object component : getComponents()){
            OverlayElement combinedOverlay = (OverlayElement) component;
            if (combinedOverlay.getType() != ElementType.COMPONENT_TYPE_TOOLTIP &&
                    combinedOverlay.getType() != ElementType.COMPONENT_TYPE_PROMOTION) continue;
            int canvasId = combinedOverlay.getCanvasId();
            ComponentCanvas tempCanvas = (ComponentCanvas) getCanvas().get(canvasId);
            if (tempCanvas == null) continue;
            List widgets = tempCanvas.getWidgets();
            if (widgets == null) continue;
            for(Object item : widgets){
                ContentElement widget = (ContentElement) item;
                if (widget.getType().equals("text")) {
                    if (!TextUtils.isEmpty(widget.getText())) return widget;
                }
            }
        }
        return null;
	}

	public int getStepType() {
		return stepType;
	}

	public void setStepType(int stepType) {
		this.stepType = stepType;
	}

	public final void clearWidgetStates(HashMap canvasHashMap) {
        for(Object entry : canvasHashMap.entrySet()){
            if (((ComponentCanvas) ((Map.Entry) entry).getValue()).getWidgets() != null) {
                for (int i = 0; i < ((ComponentCanvas) ((Map.Entry) entry).getValue()).getWidgets().size(); i++) {
                    ((ContentElement) ((ComponentCanvas) ((Map.Entry) entry).getValue()).getWidgets().get(i)).clearTranslatableFields();
                }
            }
        }
    }

	public Integer getStepUuid() {
		return stepUuid;
	}
	public Integer getNextStepId() {
		return nextStepId;
	}

	public HashMap getNextStepMap() {
		return nextStepMap;
	}

	/**
	 * Keys are kept as strings. A missing or -1 value maps to null, so the key still exists with
	 * no target step.
	 */
	public final void parseNextStepMap(JSONObject json) {
		try {
			JSONObject nextStepMapJson = json.optJSONObject("next_step_map");
			if (nextStepMapJson != null) {
				Integer value;
				if (nextStepMap == null) {
					nextStepMap = new HashMap();
				}

				Iterator nextStepIterator = nextStepMapJson.keys();
				while (nextStepIterator.hasNext()) {
					String key = (String) nextStepIterator.next();
					int step = nextStepMapJson.optInt(key,-1);
					if (step != -1) {
						value = step;
					} else {
						value = null;
					}
					nextStepMap.put(key, value);
				}
			}
		} catch (Exception ex) {
			SdkLogger.error("failed tp parse Next Step Map " + ex.getMessage());
		}
	}
	//endregion
}
