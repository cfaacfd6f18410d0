package abbi.io.abbisdk;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Locates the view described by a step's {@link ElementDescription} inside the live view hierarchy
 * of an activity, looking into fragments, lists and plain view paths.
 */
public class ElementFinder extends BaseTask {
    /**
     * Resolved by findView before the path walk, so lookups are scoped to this fragment when the
     * step names one.
     */
    public Fragment fragment;
    /**
     * Guards against posting a second ScrollToPosition while one is pending; ScrollToPosition
     * resets it after scrolling.
     */
    public boolean scrollRequested;
    public boolean allowScroll;

    //root view from which search will be started
    public WeakReference<Activity> activityRef;
    public Campaign dataHolder;

    public View foundView;

    /**
     * The search runs eagerly here, so foundView is set once construction returns; any exception
     * leaves it null instead of propagating.
     */
    public ElementFinder(Activity activity, Campaign data, boolean canScroll) {
        activityRef = new WeakReference<>(activity);
        this.scrollRequested = false;
        this.dataHolder = data;
        this.allowScroll = canScroll;

        SdkLogger.verbose("JsonToView() starting search for: %s", data.getData() != null ? dataHolder.getData().toString() : "");
        try {
            foundView = findView();
        } catch (Exception e) {
            SdkLogger.error("JsonToView() error: %s", e.getMessage());
        }
    }

    public static boolean setScrollRequested(ElementFinder finder, boolean scrollRequested) {
        finder.scrollRequested = scrollRequested;
        return scrollRequested;
    }


    /**
     * Primary entry point of the search.
     * <p>
     * Resolves the fragment, then searches either inside a list or along the plain view path,
     * and finally checks the found view against the configured text pattern.
     * </p>
     */
    public final View findView() {
        // The activity is held weakly and may already be collected; without a live activity
        // nothing can be searched.
        if (activityRef.get() == null) {
            SdkLogger.debug("calcFindView() stopped. activity reference returned null. data: %s",
                    dataHolder.getData() != null ? dataHolder.getData().toString() : "");
            return null;
        }

        View foundView = null;
        ElementDescription wrapper = dataHolder.getData();

        if (wrapper == null || wrapper.getPath() == null || wrapper.getPath().isEmpty()) {
            SdkLogger.debug("calcFindView() stopped. wrapper is empty or null. data: %s",
                    wrapper != null ? wrapper.toString() : "");
            return null;
        }

        this.fragment = findFragment();
        // With no matching fragment, the search only goes ahead when the current activity's
        // canonical name equals the recorded one, unless the flags say to ignore the screen.
        if (fragment == null && (dataHolder.getFeFlags() == null || !dataHolder.getFeFlags().isIgnoreScreen())
                && !((Activity)activityRef.get()).getClass().getCanonicalName().equals(wrapper.getActivityName())) {
            SdkLogger.warn("calcFindView() View had no fragment/activity. data: %s", wrapper.toString());
            return null;
        }

        //build the view hierarchy and dive in
        if (dataHolder.getData() != null && dataHolder.getData().hasListIndex()) { //if step is on a ListView
            foundView = findViewOfList();
        } else {
            foundView = findViewByPath();
        }

        //make sure the view is not empty and make sure it has the correct text
        if (!matchesPattern(foundView)) {
            foundView = null;
        }

        return foundView;
    }

    /**
     * Finds the list row first and then walks the rest of the path inside that row; a missing row
     * ends the search with null.
     */
    public final View findInGroup(ViewGroup list) {
        View foundView;
        //find item, inflating as needed
        foundView = findItem(list);
        if (foundView == null) {
            ElementDescription wrapper = dataHolder.getData();
            if (wrapper != null) {
                SdkLogger.warn("Couldn't find item at position %s inside of list. data: %s",
                        wrapper.getViewPositionInList(), wrapper.toString());
            } else {
                SdkLogger.warn("Couldn't find item at position inside of list." +
                        " elementDescription is null");
            }
            return null;
        }

        //dive towards the end of the path
        foundView = JsonParser.findInItem(foundView,dataHolder.getData());

        return foundView;
    }

    /**
     * RecyclerView is reached through reflection, so the public method and the public itemView
     * field are looked up by name at runtime.
     */
    public final View findInRecycler(ViewGroup list, int position) {
        View foundView = null;

        try {
            Method findViewHolderForAdapterPositionMethod = list.getClass().getMethod("findViewHolderForAdapterPosition", int.class);
            findViewHolderForAdapterPositionMethod.setAccessible(true);

            Object holder = findViewHolderForAdapterPositionMethod.invoke(list,position);

            if(holder != null) {
                Field itemViewField = holder.getClass().getField("itemView");
                if(itemViewField != null) foundView = (View) (itemViewField.get(holder));
            }

            ElementDescription wrapper = dataHolder.getData();
            // The holder at the position may show other content than recorded; unless text
            // matching is turned off, a view with the recorded text is searched for instead.
            if ((dataHolder.getFeFlags() == null || dataHolder.getFeFlags().getNativeConfig() == null ||
                    !dataHolder.getFeFlags().getNativeConfig().isIgnoreText()) && wrapper != null && !TextUtils.isEmpty(wrapper.getText())
                    && !ViewUtils.containsText(foundView, wrapper.getText())) {
                View viewByText = ViewUtils.findViewByText(wrapper.getText(), list);

                if(viewByText != null) foundView = viewByText;
            }

            //if item is not within visible bounds and it was not inflated,
            // need to fetch it with scroll.
            if ((foundView == null)) {
                //scroll item into view
                if (allowScroll) scrollRecyclerTo(list, position);
            }

        } catch (Exception e) {
            SdkLogger.error("Error while trying to access RecyclerView via Reflection. error: %s", e.getMessage());
            foundView = null;
        }

        return foundView;
    }

    public final View findInAdapterView(AdapterView list, int position) {

        // The view at the position may be a recycled row with other content, so it is checked
        // against the recorded text.
        View foundView = ViewUtils.getViewAtPosition(position,list);
        //the view at the position might not be the expected one. Sanity check by text
        if ((dataHolder.getFeFlags() == null || dataHolder.getFeFlags().getNativeConfig() == null ||
                !dataHolder.getFeFlags().getNativeConfig().isIgnoreText()) && dataHolder.getData() != null && !TextUtils.isEmpty(dataHolder.getData().getText())
                && !ViewUtils.containsText(foundView, dataHolder.getData().getText())) {
            View viewByText = ViewUtils.findViewByText(dataHolder.getData().getText(), list);

            if(viewByText != null) foundView = viewByText;
        }

        if (foundView != null) {
            //view found this way
        } else if (list.getSelectedItemPosition() == position) {
            foundView = list.getSelectedView();
        } else {
            //this view is out of bounds. scroll it into view
            if (!scrollRequested && allowScroll && activityRef.get() != null) {
                scrollRequested = true;
                ((Activity)activityRef.get()).runOnUiThread(new ScrollToPosition(this, list, position));
            }
        }

        return foundView;
    }

    /**
     * Null always fails the check; with no regex configured, any non-null view passes. The regex
     * must match the whole text.
     */
    public final boolean matchesPattern(View foundView) {
        if (foundView == null) {
            return false;
        } else if ( (dataHolder.getFeFlags() != null && dataHolder.getFeFlags().getNativeConfig() != null)) {
            NativeConfig fEMethod = dataHolder.getFeFlags().getNativeConfig();
            if (!TextUtils.isEmpty(fEMethod.getTextMatchRegex())) {
                //the view's text must match the configured regex pattern
                String viewText = ViewUtils.getTextRecursive(new WeakReference<>(foundView));

                Pattern pattern = Pattern.compile(fEMethod.getTextMatchRegex());
                return pattern.matcher(viewText).matches();
            }
        }

        return true;
    }


    /**
     * Locates the item at the stored position inside an {@link AdapterView} or a RecyclerView,
     * depending on the list type recorded in the path.
     */
    public final View findItem(ViewGroup list) {
        View viewItem = null;

        ElementDescription wrapper = dataHolder.getData();
        if (wrapper == null || wrapper.getPath() == null) {
            return null;
        }

        // The path entry at the list index records whether the list is an AdapterView (10) or a
        // RecyclerView (20); other values log an error and return null.
        MappedView viewListItem = wrapper.getPath().get(wrapper.getIndexOfListInPath());
        int listType = viewListItem.getListType();
        int globalPosition = wrapper.getViewPositionInList();

        if (listType == 10) {
            viewItem = findInAdapterView((AdapterView) list, globalPosition);

        } else if (listType == 20) {
            viewItem = findInRecycler(list, globalPosition);
        } else {
            SdkLogger.error("getItemAtPosition: not handled listType received: " + listType);
        }

        return viewItem;
    }

    /**
     * Finds the list container of the path.
     * <p>
     * The list is looked up by id, as a drop down list, or by walking down the path from the
     * id-matched views above it.
     * </p>
     */
    public final ViewGroup findListView() {
        ViewGroup listView = null;
        ElementDescription wrapper = dataHolder.getData();
        if (wrapper == null) return null;
        List<MappedView> path = wrapper.getPath();
        if (path == null) return null;

        MappedView viewListItem = path.get(wrapper.getIndexOfListInPath());
        if (viewListItem.hasId()) {
            viewListItem.setFromCurrentScreen(wrapper.isOnDialog());
            View foundViewById = viewListItem.findInActivityOrFragment((Activity)activityRef.get(), fragment);
            if (foundViewById instanceof ViewGroup) {
                listView = (ViewGroup) foundViewById;
            }
        }

        // Spinner drop-down lists live in a popup window rather than the activity, so they are
        // searched there when the id lookup failed.
        if (listView == null && viewListItem.getViewClassName() != null && viewListItem.getViewClassName().endsWith("DropDownListView")) { //support for list in spinners..
            try {
                viewListItem.setFromCurrentScreen(true);
                View potentialList = null;
                if (activityRef.get() != null) {
                    potentialList = viewListItem.findInActivityOrFragment((Activity)activityRef.get(), fragment);
                }
                if (potentialList != null) {
                    listView = (ViewGroup) potentialList;
                } else if (ViewUtils.hasDropDownList()) {
                    ViewGroup windowRootLayout = (ViewGroup) ViewUtils.findDialogRoot();
                    if (windowRootLayout != null) {
                        ViewGroup listCandidate = (ViewGroup) windowRootLayout.getChildAt(0);
                        if (listCandidate != null) {
                            List<MappedView> viewPath = wrapper.getPath();
                            if (viewPath != null) {
                                //get the index of the first child after the actual listView
                                int childIndex = (wrapper.getIndexOfListInPath() == viewPath.size() - 1) ? 0 : viewPath.get(wrapper.getIndexOfListInPath() + 1).getIndexOfChild();
                                // Walks from the root-end of the path down towards the list, each
                                // step taking the stored child index; the result is kept only if
                                // it is a DropDownListView.
                                for (int i = viewPath.size() - 1; i >= wrapper.getIndexOfListInPath(); i--) {
                                    listCandidate = (ViewGroup) listCandidate.getChildAt(childIndex);
                                    childIndex = viewPath.get(i).getIndexOfChild(); // move up the path until reaching the listView
                                }
                            }

                            if (listCandidate != null && listCandidate.getClass().toString().endsWith("DropDownListView")) {
                                listView = listCandidate;
                            }

                        }
                    }
                }
            } catch (Exception e) {
                SdkLogger.error(e.getMessage());
            }
        }

        if (listView == null) { //walk the path from the root down to the list

            View currentParent = null;
            MappedView currentWrapper = null;
            // Each id-matched entry restarts the walk from a fresh lookup; other entries step into
            // the stored child index. Entries at or below the list index are skipped.
            for (int i = path.size() - 1; i > wrapper.getIndexOfListInPath(); i--) {
                currentWrapper = path.get(i);
                if (currentWrapper.hasId()) {
                    currentWrapper.setFromCurrentScreen(wrapper.isOnDialog());
                    if (activityRef.get() != null) {
                        currentParent = currentWrapper.findInActivity((Activity)activityRef.get());
                    }
                } else if (currentParent != null) {
                    currentParent = ((ViewGroup) currentParent).getChildAt(path.get(i + 1).getIndexOfChild());
                }
            }

            //dive inside to the child of the last visited path entry
            if (currentWrapper != null && currentParent != null) {
                // The loop stops one entry above the list, so one more child step reaches the list
                // itself.
                listView = (ViewGroup) ((ViewGroup) currentParent).getChildAt(currentWrapper.getIndexOfChild());
            }
        }

        return listView;
    }

    public final void scrollRecyclerTo(ViewGroup list, int position) throws IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        Method smoothScrollToPositionMethod = list.getClass().getMethod("smoothScrollToPosition",int.class);
        smoothScrollToPositionMethod.setAccessible(true);
        smoothScrollToPositionMethod.invoke(list,position);
    }

    /**
     * Returns the first attached support fragment that is an instance of the recorded class; null
     * when there is no name, the class is missing, or the activity is not a FragmentActivity.
     */
    public final Fragment findFragment() {
        Fragment fragment = null;
        ElementDescription wrapper = dataHolder.getData();
        if (wrapper != null && wrapper.getFragmentName() != null && !wrapper.getFragmentName().isEmpty()) {
            if (activityRef.get() instanceof FragmentActivity) {
                Class<?> fragmentClass;
                try {
                    fragmentClass = Class.forName(wrapper.getFragmentName());
                } catch (ClassNotFoundException ex) {
                    SdkLogger.error("calcFindView() failed to find fragment named %s. error: %s",
                            wrapper.getFragmentName(), ex.getMessage());
                    return null;
                }

                List<Fragment> fragments = ((FragmentActivity)activityRef.get()).getSupportFragmentManager().getFragments();
                if (fragments != null && !fragments.isEmpty()) {
                    for (Fragment f : fragments) {
                        if (fragmentClass.isInstance(f)) {
                            fragment = f;
                            break;
                        }
                    }
                }
            }
        }
        return fragment;
    }

    public final View findViewOfList() {
        View view = null;
        ViewGroup list = findListView();
        if (list != null) {
            SdkLogger.debug("findViewOfList() found list. diving in.");
            view = findInGroup(list);
        } else {
            SdkLogger.debug("findViewOfList() couldn't find list instance. data: %s",
                    dataHolder.getData() != null ? dataHolder.getData().toString() : "");
        }
        return view;
    }

    public final View findViewByPath() {
        View view = null;
        if (activityRef.get() != null && dataHolder.getData() != null
                && dataHolder.getData().getPath() != null) {

            //path is from root backwards to descendent. so it's descendent + ancestors
            int currentHierarchyLevel = dataHolder.getData().getPath().size() - 1;
            MappedView currentViewRepresentation = dataHolder.getData().getPath().get(currentHierarchyLevel);
            currentViewRepresentation.setFromCurrentScreen(dataHolder.getData().isOnDialog());

            view = currentViewRepresentation.findInActivityOrFragment((Activity)activityRef.get(), fragment);
            if (currentHierarchyLevel == 0) {
                return view;
            }

            while (currentHierarchyLevel > 0) {
                currentViewRepresentation = dataHolder.getData().getPath().get(currentHierarchyLevel);

                // Reaching a non-group before level 0 stops the walk, and that intermediate view
                // is returned, not null.
                if (view instanceof ViewGroup) {
                    view = ((ViewGroup) view).getChildAt(currentViewRepresentation.getIndexOfChild());
                } else {
                    break;
                }

                currentHierarchyLevel--;
            }
        }
        return view;
    }

    public final View getFoundView() {
        return foundView;
    }
}
