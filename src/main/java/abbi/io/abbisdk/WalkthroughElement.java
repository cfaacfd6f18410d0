/*
 * Captures a tapped native view or a web view element as one walkthrough step. Each constructor
 * builds the element description and records the current view id, action and label, then computes
 * the on-screen position and derives a readable screen name. The setters adjust the step's flags,
 * and toJson serialises everything with a CRC32 id over the element data. Any exception during
 * construction is logged and stops the remaining steps, leaving later fields at their defaults.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalkthroughElement {
    public ElementDescription elementNode;
    /**
     * These start as empty strings, so toJson still writes them when construction stops early.
     */
    public String viewId = "";
    public String description;
    public String action;
    public String label;
    public String positionJson = "";
    public boolean skippable;
    public boolean dismissOnAnyTap;
    public String viewName = "";
    public String swipeDirection;
    /**
     * Used only for swipe steps; toJson reports 100 minus this value as the sensitivity.
     */
    public int swipeThreshold;

    public WalkthroughElement(View view, Activity activity){
        try {

            elementNode = ViewInfoUtil.buildViewInfo(view, true);
            viewId = EventManager.getInstance().getCurrentView();
            // Editable text fields are recorded as input, and every other view as a click.
            action = view instanceof EditText ? "input" : "click";
            label = ViewUtils.getViewText(view);

            computePosition(view, activity);
            // Must follow the viewId assignment, since the screen name falls back to a form of
            // viewId.
            resolveScreenName(activity);
        } catch (Exception e){
            SdkLogger.error("failed to create WalkthroughElement " + e.getMessage());
        }
    }

    public WalkthroughElement(WebView view, Activity activity, ElementDescriptor descriptor, String action, String label){

        try {

            elementNode = ViewInfoUtil.buildViewInfo(view, true);

            // A null descriptor throws here, after elementNode is built, so viewId, action, label,
            // position and screen name stay at their defaults.
            description = descriptor.getDesc();
            if (elementNode != null){
                elementNode.setWebElementDescription(descriptor);
            }
            viewId = EventManager.getInstance().getCurrentView();
            this.action = action;
            this.label = label;
            computePosition(view, activity);
            resolveScreenName(activity);
        } catch (Exception e){
            SdkLogger.error("failed to build WT element " + e.getMessage());

        }
    }

    public String getAction() {
        return action;
    }

    /**
     * Inserts a space between a lowercase letter and an uppercase letter that follows it:
     * "UserProfile" becomes "User Profile", while runs of capitals stay joined.
     */
    public final String splitCamelCase(String s) {
        return s.replaceAll(
                "(\\p{Ll})(\\p{Lu})",
                "$1 $2");
    }

    public void setSwipeThreshold(int swipeThreshold) {
        this.swipeThreshold = swipeThreshold;
    }

    public final void resolveScreenName(Activity activity) {
        try {
            String actionBarTitle = "";
            // Throwable is caught so that any failure in the action-bar lookup still falls back to
            // the view id.
            try {
                if (activity instanceof AppCompatActivity) {
                    AppCompatActivity compatActivity = (AppCompatActivity) activity;
                    ActionBar actionBar = compatActivity.getSupportActionBar();
                    if (actionBar != null && actionBar.getTitle() != null) {
                        actionBarTitle = actionBar.getTitle().toString();
                    }
                } else {
                    // A null platform title throws here and is caught, leaving the title empty so
                    // the view id is used.
                    android.app.ActionBar actionBar = activity.getActionBar();
                    if (actionBar != null) {
                        actionBarTitle = actionBar.getTitle().toString();
                    }
                }
            } catch (Throwable t) {
                SdkLogger.error(t.toString());
            }
            if (actionBarTitle.isEmpty()) {
                // Every occurrence of either suffix is removed before splitting:
                // "UserProfileFragment" gives "User Profile".
                viewName =  splitCamelCase(viewId.replace("Activity", "")
                        .replace("Fragment", ""));
            } else {
                viewName = actionBarTitle;
            }
        } catch (Exception e) {
            SdkLogger.error(e.toString());
        }
    }

    public final void computePosition(View view, Activity activity) {
        try {
            ViewHighlight highlight = new ViewHighlight(activity, view);
            // Screen size, element size and top-left corner from ViewHighlight are stored as a
            // JSON string, not as an object.
            JSONObject position = new JSONObject();

            position.put("screenWidth", highlight.getScreenWidth());
            position.put("screenHeight", highlight.getScreenHeight());

            position.put("elementWidth", highlight.getWidth());
            position.put("elementHeight", highlight.getHeight());

            position.put("x", highlight.getLeft());
            position.put("y", highlight.getTop());

            // On failure, positionJson keeps its earlier value, which is empty for a new element.
            positionJson = position.toString();

        }catch (Exception e){
            SdkLogger.error(e.getMessage());
        }
    }

    public void setDismissOnAnyTap(boolean dismissOnAnyTap) {
        this.dismissOnAnyTap = dismissOnAnyTap;
    }

    public ElementDescription getElementNode() {
        return elementNode;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }

    public String getPosition() {
        return positionJson;
    }

    public void setSwipeDirection(String direction) {
        this.swipeDirection = direction;
    }

    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        try {

            if (elementNode != null){
                JSONObject nodeJson = elementNode.toJson();
                // org.json drops a key put with null, so native elements, whose description is
                // never set, carry no web_element_description.
                nodeJson.put("web_element_description", description);
                String artifactData = nodeJson.toString();

                json.put("artifact_data", artifactData);
                // The id is derived from the serialised data, so elements with identical
                // descriptions share an id.
                json.put("artifact_id", Crc32Hasher.computeCrc32(artifactData));
                boolean isEmptyName = label == null || label.equals("");

                if (isEmptyName){
                    // fall back to the first non-empty id name along the view path
                    JSONArray path = nodeJson.optJSONArray("path");

                    // The field itself is overwritten, so the fallback persists into later toJson
                    // and toString calls; when the path has entries but none has an idName, the
                    // label becomes empty.
                    if (path != null && path.length() > 0) {

                        for (int i = 0; i < path.length(); i++) {

                            String idName = path.getJSONObject(i).optString("idName");
                            if (idName != null && !idName.isEmpty()) {
                                label = idName;
                                break;
                            } else {
                                label = "";
                            }
                        }
                    }
                }
                // artifact_label is written only when an element description exists.
                json.put("artifact_label", label);

            }

            json.put("view_id", viewId);
            json.put("view_name", viewName);

            json.put("action", action);
            json.put("position", positionJson);


            json.put("type", "element");
            if (elementNode != null){
                json.put("is_hybrid", elementNode.hasWebElementDescription());
            }
            json.put("skippable", skippable);
            json.put("dismiss_on_any_tap", dismissOnAnyTap);

            if ("swipe".equals(action)) {
                json.put("swipe_direction", swipeDirection);
                // For example, a threshold of 30 is sent as the string "70".
                json.put("swipe_sensitivity", Integer.toString(100 - swipeThreshold));
            }

        } catch (Exception e){

            // A failure keeps the keys written so far, so the returned object may be partial.
            SdkLogger.error("failed to create json object " + e.getMessage());
        }

       return json;
    }

    @Override
    public String toString() {
        return "WalkthroughElement{" +
                "mElementJson=" + elementNode +
                ", mElementLabel='" + label + '\'' +
                ", mCurrentScreen='" + viewId + '\'' +
                ", mAction='" + action + '\'' +
                ", mPosition='" + positionJson + '\'' +
                '}';
    }
}
