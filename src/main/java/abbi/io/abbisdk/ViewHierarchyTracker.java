/*
 * Describes a touched view as an ElementDescription, all inside the constructor.
 * inspectParentView2 walks up the parents and appends one MappedView per ancestor to pathNodes. It
 * stops at the root, at a BottomNavigationView, or at a list or RecyclerView that has an id, and
 * returns a position in that container or -1. updatePath or findLastMatchIndex then trims the
 * path. findFragmentForActivity searches fragments for the trimmed path's last node, so trimming
 * must come first.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.internal.BaselineLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class ViewHierarchyTracker extends BaseTask {
    public final ElementDescription tracker;
    public List pathNodes = new ArrayList();
    public ViewHierarchyTracker(View view, Activity currentActivity, boolean isAndroidTextView) {

        // Node 0 is the touched view, unless the bottom-navigation case drops it; the loops below
        // start at 1 to skip it.
        MappedView viewNode = new MappedView(view);
        this.pathNodes.add(viewNode);

        int lastAdapterViewIndex = inspectParentView2(view);
        int activeNodeIndex = -1;
        if (isAndroidTextView) {
            activeNodeIndex = updatePath(viewNode, lastAdapterViewIndex);
        } else {
            activeNodeIndex = findLastMatchIndex();
        }

        // Begin extracting info
        Fragment findInFragment = findFragmentForActivity(currentActivity);
        String resourceId = ViewUtils.getTextRecursive(new WeakReference<>(view));
        int onTouchDialogTagSet = R.id.abbi_CaptureViewsMapperAndTouchListener_onTouch_isOnDialog;
        boolean isOnTheDialog = false;
        // The tag must hold an Integer. A value of 2 marks the view as on a dialog outright, and
        // another positive value counts only when the root is in a dialog fragment. An absent tag,
        // or a value of 0 or below, leaves it false.
        if(view.getTag(onTouchDialogTagSet)!=null) {
            int isOnDialog = (int)view.getTag(onTouchDialogTagSet);
            View root  ;
            if(isOnDialog>0) {
                root = view.getRootView();
                if ( isOnDialog == 2 || ViewUtils.isInDialogFragment(root) ) {
                    isOnTheDialog = true ;
                }
            }
        }
        tracker = new ElementDescription(currentActivity, findInFragment, pathNodes , activeNodeIndex,  lastAdapterViewIndex, resourceId, isOnTheDialog);
    }
    /**
     * Remembers the last collection node seen from node 1 upward. At the first later node with an
     * id, it cuts pathNodes to end there and returns that collection's index. Example: [view, row,
     * RecyclerView, frame with id, ...] keeps four nodes and returns 2. With no such node, the
     * path stays whole and the last collection index, or -1, is returned.
     */
    public final int findLastMatchIndex() {
        int finalOptionToCheck = -1;
        for(int i=1; i<this.pathNodes.size(); i++) {
            MappedView node = (MappedView)this.pathNodes.get(i);
            if((node.isCollection())) {
                finalOptionToCheck = i;
                continue;
            }
            if((finalOptionToCheck!=-1) && (node.hasId())) {
                this.pathNodes = this.pathNodes.subList(0, i+1);
                return finalOptionToCheck;
            }
        }
        return finalOptionToCheck;
    }

    /**
     * Decides whether climbing stops here. In a DropDownListView, or for a collection node with an
     * id and a known position, the position is returned. A collection node without an id keeps
     * climbing and returns what an outer container yields; any other case returns -1. Example: an
     * id-less RecyclerView inside a ListView with an id, at row 1, yields 1.
     */
    public final int resolveAdapterPosition(int lastAdapterViewPosition, MappedView lastNode, ViewGroup view){
        /*Inside a DropDownListView the adapter position is used as is*/
        String dropDownListView = "DropDownListView";
        String simpleName = view.getClass().toString();
        if(simpleName.contains(dropDownListView)){
            return lastAdapterViewPosition;
        }
        if((lastNode.isCollection()) && (lastAdapterViewPosition!=-1) && (lastNode.hasId())) {
            return lastAdapterViewPosition;
        } else if((!lastNode.hasId()) && (lastNode.isCollection())) {
            int index;
            index = inspectParentView2(view);
            return index;
        } else {
            return -1;
        }
    }
    /**
     * Without a container position, a view with an id keeps a one-node path. A view without an id
     * is cut at its first ancestor with one, so [text, layout with id, frame] becomes [text,
     * layout with id]; both cases return -1.
     */
    public final int updatePath(MappedView node, int adapterIndex) {
        boolean foundAdapterView = adapterIndex!=-1;
        if(node.hasId()) {
            if(!foundAdapterView) {
                this.pathNodes.clear();
                this.pathNodes.add(node);
                adapterIndex = -1;
            } else {
                adapterIndex = this.findLastMatchIndex();
            }
        } else {
            if(!foundAdapterView) {
                for(int i = 1; i < this.pathNodes.size(); ++i) {
                    if(((MappedView)this.pathNodes.get(i)).hasId()) {
                        this.pathNodes = this.pathNodes.subList(0, i + 1);
                        break;
                    }
                }
                adapterIndex = -1;
            } else {
                adapterIndex = this.findLastMatchIndex();
            }
        }
        return adapterIndex;
    }

    /**
     * Each level appends the parent with the child's index, so pathNodes runs from the view toward
     * the root; a view without a ViewGroup parent adds nothing and returns -1.
     */
    public final int inspectParentView2(View rootView) {
        ViewParent parent = rootView.getParent();
        int index = -1;
        if(!(parent instanceof ViewGroup)) {
            return index;
        }

        ViewGroup viewGroup = (ViewGroup) parent;
        index = viewGroup.indexOfChild(rootView);
        MappedView parentViewNode = new MappedView(viewGroup, index);
        this.pathNodes.add(parentViewNode);

        // Check if the parent view is AdapterView (like ListView etc)
        if(viewGroup instanceof AdapterView) {
            parentViewNode.setType(10);
            AdapterView listView = (AdapterView) viewGroup;

            int lastAdapterViewPosition = listView.getPositionForView(rootView);
            return resolveAdapterPosition(lastAdapterViewPosition,parentViewNode,viewGroup);
        }

        // Check if parent is RecyclerView
        if( RecyclerView.class.isAssignableFrom(viewGroup.getClass()) ) {
            try {
                parentViewNode.setType(20);
                int lastAdapterViewPosition = lookupChildPosition(rootView, viewGroup);
                SdkLogger.debug("inspectParentView() position of view inside recycler-adapter: %s", lastAdapterViewPosition);
                return resolveAdapterPosition(lastAdapterViewPosition,parentViewNode,viewGroup);
            } catch(Exception e) {
                // After a reflection failure control falls through to the recursive call, so the
                // walk continues past the RecyclerView.
                SdkLogger.error("inspectParentView() reflection error: " + e.getMessage());
            }
        } else if (BottomNavigationView.class.isAssignableFrom(viewGroup.getClass())) {
            parentViewNode.setType(30);
            // When the touched view is not a BaselineLayout but its parent is, the touched view is
            // dropped so the path starts at the BaselineLayout.
            if (!BaselineLayout.class.getCanonicalName().equals(((MappedView) pathNodes.get(0)).getViewClassName())
                    && BaselineLayout.class.getCanonicalName().equals(((MappedView) pathNodes.get(1)).getViewClassName())) {
                pathNodes.remove(0);
            }
            // This is the index of the ancestor directly under the BottomNavigationView, not an
            // adapter position.
            return viewGroup.indexOfChild(rootView);
        }

        // Continue with the next ancestor
        index = inspectParentView2(viewGroup);
        return index;
    }

    /**
     * Reflection exceptions reach the catch in inspectParentView2.
     */
    public final int lookupChildPosition(View rootView, ViewGroup viewGroup) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class cls = viewGroup.getClass();

        // NOTE: this is getChildLayoutPosition() and NOT getLayoutPosition()
        Method layoutPosMethod = cls.getMethod("getChildLayoutPosition", View.class);

        int lastAdapterViewPosition = (Integer) layoutPosMethod.invoke(viewGroup,rootView);
        return lastAdapterViewPosition;
    }

    /**
     * If the current activity is a FragmentActivity then we look for the last element of the current path
     * in each fragment's view, and return the first fragment that contains it.
     */
    public final Fragment findFragmentForActivity(Activity currentActivity) {
        // Support-library fragments are checked in list order, and those without a view are
        // skipped.
        if(currentActivity instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity)currentActivity;
            FragmentManager fm = activity.getSupportFragmentManager();
            List<Fragment> fragments = fm.getFragments();
            if(fragments != null && fragments.size() > 0) {
                // Get the last element in current view tree
                MappedView lastNode = (MappedView)pathNodes.get(pathNodes.size()-1);
                for(int i=0; i<fragments.size(); i++) {
                    Fragment fragment = fragments.get(i);
                    if((fragment != null) && (fragment.getView() != null)) {
                        View foundView = lastNode.findInView(fragment.getView());
                        if (foundView != null) {
                            return fragment;
                        }
                    }
                }
            }
        }
        return null;
    }

    public ElementDescription getTracker() {
        return tracker;
    }
}
