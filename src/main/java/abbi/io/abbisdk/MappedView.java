/*
 * Describes a single Android view so it can be found again later: its numeric id, resource entry
 * name, class name, index in its parent and list type. It is built either from a live view or from
 * JSON written by toJson, and lists are converted with fromJsonArray and toJsonArray. findInView
 * resolves the description against a view tree by searching for both the numeric id and the id
 * looked up from idName, then choosing between the two results by class and child index;
 * findInActivityOrFragment picks which tree to search. equals compares two descriptions field by
 * field, with relaxed rules for the child index.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MappedView
{
    // 0 - the view id resolves back to the view, 1 - the id can't be relied on.
    public int suspectType;

    // list type of the element; 10 and 20 are the special list types.
    public int listType;

    // index of the view within its parent; -1 means the index is ignored.
    public int indexOfChild;

    // once a valid ID is initialized, parse it as follows:
    //      * idName - corresponded with the view ID
    //      * className - corresponded with the class of the view
    public String idName;
    /**
     * Raw id from View.getId, kept even when it is not trusted; findInView always searches by it.
     */
    public int viewId;
    /**
     * Canonical class name, which is null for anonymous and local classes.
     */
    public String viewClassName;
    /**
     * When true, findInActivityOrFragment searches only the front window while a dialog shows, and
     * otherwise finds nothing.
     */
    public boolean fromCurrentScreen = false;

    /**
     * -1 marks the child index as unknown; equals then matches any index and findInView skips the
     * index test.
     */
    public MappedView(View view) {
        this(view, -1);
    }

    public MappedView(View view, int indexOfChild) {
        // the id is only trusted when searching it from the root finds this very view.
        this.viewId = view.getId();
        // The id is trusted only if it is set, searching from the root returns this same view, and
        // it is above 1000; otherwise idName stays null and suspectType is 1. findInView runs
        // before idName is set, so only the numeric id is searched. Example: two siblings share id
        // 2001; the root search returns the first, so the second is marked suspect.
        if (viewId != View.NO_ID && findInView(view.getRootView()) == view && viewId > 1000) {
            this.suspectType = 0;
            idName = getResourceName(view.getContext(), viewId);
        } else {
            suspectType = 1;
        }
        this.indexOfChild = indexOfChild;

        viewClassName = view.getClass().getCanonicalName();
    }

    @SuppressWarnings("WeakerAccess")
    public MappedView(JSONObject jsonObject) {

        // Missing keys get defaults: listType -1, indexOfChild 0, idName an empty string, id
        // NO_ID.
        listType = jsonObject.optInt("listType", -1);
        indexOfChild = jsonObject.optInt("indexOfChild", 0);
        idName = jsonObject.optString("idName", "");
        viewId = jsonObject.optInt("id", View.NO_ID);
        // Evaluated after viewId is read, so a missing suspectType defaults to 0 when an id is
        // stored and to 1 otherwise.
        suspectType = jsonObject.optInt("suspectType", viewId != View.NO_ID ? 0 : 1);
        // Null when absent, which makes Class.forName in findInView throw, so the name-based
        // result is returned there.
        viewClassName = jsonObject.optString("viewClassCanonicalName", null);


        SdkLogger.debug("findViewById() initialized MappedView with data: %s", this.toString());
    }

    /**
     * Resolves an id entry name first in the app's resources and, when that gives 0, in the system
     * resources. A null name or a failed lookup gives -1; a name found in neither gives 0.
     */
    public static int findIdByName(Context context, String idName) {
        int id = -1;
        try {
            if (idName == null) {
                SdkLogger.debug("resource name returned null. stopping.");
                // The throw lands in the catch below, which returns -1.
                throw new NullPointerException("ID name is null.");
            }
            id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
            if (id == 0) {
                id = Resources.getSystem().getIdentifier(idName, "id", context.getPackageName());
            }
        } catch (Exception ex) {
            SdkLogger.error("ERR  getResourceInt , Couldn't find id of resource name");
            id = -1;
        }
        return id;
    }

    /**
     * Returns the entry part of the resource name, or an empty string when the lookup throws.
     */
    public static String getResourceName(Context context, int id) {
        String nameStr = "";
        try {
            nameStr = context.getResources().getResourceEntryName(id);
        } catch (Exception ex) {
            SdkLogger.error("ERR getResourceName ,Couldn't find id of resource name" + ex.getLocalizedMessage());
        }
        return nameStr;
    }

    /**
     * Stops at the first bad entry and returns the views parsed so far, so a failure shortens the
     * list rather than emptying it.
     */
    public static List<MappedView> fromJsonArray(JSONArray jsonArray) {
        List<MappedView> views = new ArrayList<>();
        try {
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject jsonObject = jsonArray.getJSONObject(index);
                views.add(new MappedView(jsonObject));
            }
        } catch (Exception ex) {
            SdkLogger.error("failed " + ex.getMessage());
        }
        return views;
    }

    /**
     * On failure returns the entries written so far, as fromJsonArray does.
     */
    public static JSONArray toJsonArray(List<MappedView> views) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (MappedView view : views) {
                jsonArray.put(view.toJson());
            }
        } catch (Exception ex) {
            SdkLogger.error("failed " + ex.getMessage());
        }
        return jsonArray;
    }

    /**
     * The search is limited to dialogs: when no dialog is shown this returns null even if the view
     * exists in the activity.
     */
    public View findInCurrentScreen() {
        final View topMostView = ViewUtils.getFrontRootView();
        // Elements recorded on a dialog are searched in the front window only while a dialog shows.
        return ViewUtils.isDialogShown() && topMostView != null ? findInView(topMostView) : null;
    }

    public View findInActivity(Activity activity) {
        final View activityRootView = ViewUtils.getRootView(activity);
        return activityRootView != null ? findInView(activityRootView) : null;
    }

    /**
     * A null activity gives null. Outside current-screen mode the fragment's tree is tried first
     * and the activity root second, so a match in the fragment wins over a same-id view elsewhere.
     */
    public View findInActivityOrFragment(Activity activity, Fragment fragment) {
        if (activity == null) return null;

        View resultView;

        if (fromCurrentScreen) {
            // search only in the current screen.
            resultView = findInCurrentScreen();
        } else {
            // first, try to search via the fragment's view.
            if (fragment != null && fragment.getView() != null) {
                resultView = findInView(fragment.getView());
                if (resultView != null) return resultView;
            }
            // if failed, try to search via the activityRootView view.
            resultView = findInActivity(activity);
        }


        return resultView;
    }

    /**
     * Finds the corresponding view according to set rules.
     *
     * @param view - view to scan
     * @return target view
     */
    public View findInView(final View view) {
        // Finds two candidates: one by the stored numeric id, falling back to the current
        // activity's decor view, and one by resolving idName to an id in this tree. If only one
        // exists it is returned, and if both are the same view it is returned; when they differ
        // the class and index rules below choose. Any outer exception gives null.
        try {
            View viewFromInt = view.findViewById(viewId);
            View viewFromString = null;

            if (idName != null) {
                try {
                    int viewId = findIdByName(view.getContext(), idName);
                    // A name that resolves to -1 yields no view, since findViewById returns null
                    // for NO_ID.
                    viewFromString = view.findViewById(viewId);
                } catch (Exception ex) {
                    SdkLogger.debug("ERR findViewById(getResourceInt " + ex.getLocalizedMessage());
                }
            }

            // if the id wasn't found in the given view, try the
            // decor view of the current activity.
            if (viewFromInt == null) {
                // The decor fallback applies only to the numeric id, so a tree without the id can
                // still return a view from elsewhere in the current activity.
                SdkLogger.debug("findViewById()  viewFromInt is null try getDecorView");
                Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
                if (activity != null) {
                    View decor = activity.getWindow().peekDecorView();
                    if (decor != null) {
                        viewFromInt = decor.findViewById(viewId);
                    }
                }
            }

            if (viewFromInt == null) {
                SdkLogger.debug("findViewById() viewFromInt is null.");
                return viewFromString;
            } else if (viewFromString == null) {
                SdkLogger.debug("findViewById() viewFromInt and viewFromString are null.");
                return viewFromInt;
            } else if (viewFromInt == viewFromString) {
                SdkLogger.debug("findViewById() both view options are the same. found view: %s", viewFromString.toString());
                return viewFromInt;
            } else {
                // if only the string view has the recorded class, return it
                // if only the int view has the recorded class, return it
                // if both have it, check indexOfChild:
                // if the string view has the right index of child, return it
                // else if the int view has it, return the int view
                // else return the string view
                // if both are wrong, return the string view
                try {
                    // Class.forName needs the recorded name to be loadable; a null or unknown name
                    // throws, and the catch returns the name-based result.
                    Class recorded = Class.forName(viewClassName);
                    boolean classMatchString = recorded.isAssignableFrom(viewFromString.getClass());
                    boolean classMatchInt = recorded.isAssignableFrom(viewFromInt.getClass());

                    SdkLogger.debug("findViewById() both types of views were found with different view pointers. string-view class: %s, int-view class: %s. recorded view class: %s",
                            viewFromString.getClass().getCanonicalName(), viewFromInt.getClass().getCanonicalName(), viewClassName);
                    if (classMatchString) {
                        if (!classMatchInt) {
                            SdkLogger.debug("findViewById() view-string has the same class, view-int doesn't.");
                            return viewFromString;
                        } else {
                            SdkLogger.debug("findViewById() both views had the same classes. searching via index");
                            // An unknown index of -1 skips the index test and keeps the name-based
                            // result.
                            if (this.indexOfChild == -1) return viewFromString;
                            // Example: recorded index 2, name-based view at index 0 and id-based
                            // view at index 2; the first test fails and the second passes, so the
                            // id-based view is returned.
                            if (viewFromString.getParent() instanceof ViewGroup &&
                                    ((ViewGroup) viewFromString.getParent()).indexOfChild(viewFromString) == this.indexOfChild) {
                                SdkLogger.debug("findViewById() view-string has the right index of %s", this.indexOfChild);
                                return viewFromString;
                            } else if (viewFromInt.getParent() instanceof ViewGroup &&
                                    ((ViewGroup) viewFromInt.getParent()).indexOfChild(viewFromInt) == this.indexOfChild) {
                                SdkLogger.debug("findViewById() view-int has the right index of", this.indexOfChild);
                                return viewFromInt;
                            } else {
                                SdkLogger.debug("findViewById() no view had the right index. returning default view-string.");
                                return viewFromString;
                            }
                        }

                    } else {
                        if (classMatchInt) {
                            SdkLogger.debug("findViewById() view-int has the right class.");
                            return viewFromInt;
                        } else {
                            SdkLogger.debug("findViewById() both views have the wrong type of class. returning view-string");
                            return viewFromString;
                        }
                    }

                } catch (Exception ex) {
                    SdkLogger.error("Failed to get proper view in findViewById#1. error: %s", ex.getMessage());
                    return viewFromString;
                }
            }
        } catch (Exception ex) {
            SdkLogger.error("Failed to get proper view in findViewById#2. error: %s", ex.getMessage());
            return null;
        }
    }

    public void setFromCurrentScreen(boolean fromCurrentScreen) {
        this.fromCurrentScreen = fromCurrentScreen;
    }

    /**
     * Compares only the numeric id, whether or not it is trusted.
     */
    public boolean matchesId(int id) {
        return id == viewId;
    }

    public String getViewClassName(){
        return viewClassName;
    }

    public void setType(int listType){
        this.listType = listType;
    }

    public int getIndexOfChild(){
        return indexOfChild;
    }

    public int getListType(){
        return listType;
    }

    /**
     * Only list types 10 and 20 count as collections, and for them equals ignores the child index.
     */
    public final boolean isCollection(){
        return listType == 20 || listType == 10;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MappedView)) return false;

        MappedView other = (MappedView) o;
        // Views match only when numeric id, suspect type, list type and class name are equal and
        // idName is non-null and equal; the child indexes must also agree unless the list type is
        // a collection or either index is -1. Since list types must already be equal, the
        // collection test gives the same answer from both sides. Example: both id 5, type 0, list
        // type 10, name "row", indexes 1 and 3: they match.
        boolean match = viewId == other.viewId &&
                suspectType == other.suspectType &&
                listType == other.listType &&
                (this.isCollection() || this.indexOfChild == other.indexOfChild || other.indexOfChild == -1 || this.indexOfChild == -1) && // index of child is ignored for the special list types.
                idName != null && // a view without an ID name never matches.
                idName.equals(other.idName) && // match ID names.
                (viewClassName == null ? other.viewClassName == null : viewClassName.equals(other.viewClassName)); // match class names.

        return match;
    }

    /**
     * Trusted means suspectType 0, which the live-view constructor sets only after the id resolves
     * back to the view.
     */
    public final boolean hasId() {
        return suspectType == 0;
    }

    /**
     * The keys written here are the ones the JSON constructor reads, so a round trip restores
     * every field except fromCurrentScreen. put with a null value leaves the key out, so a null
     * idName reads back as an empty string and a null class name as null.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("suspectType", suspectType);
            jsonObject.put("listType", listType);
            jsonObject.put("indexOfChild", indexOfChild);
            jsonObject.put("idName", idName);
            jsonObject.put("id", viewId);
            jsonObject.put("viewClassCanonicalName", viewClassName);

        } catch (Exception ex) {
            SdkLogger.error("failed to create json object " + ex.getMessage());
        }
        return jsonObject;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return "MappedView{" +
                "type=" + suspectType +
                ", listType=" + listType +
                ", indexOfChild=" + indexOfChild +
                ", id=" + viewId +
                ", idName='" + idName + '\'' +
                ", className='" + viewClassName + '\'' +
                '}';
    }
}
