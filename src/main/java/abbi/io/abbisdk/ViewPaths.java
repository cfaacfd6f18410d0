/*
 * Describes a view's place in its hierarchy as a NodePath by walking up through each ViewGroup
 * parent. Each level prepends a ViewKey and the plain child index, so both lists run from the top
 * down to the view. The walk stops at the first parent that is not a ViewGroup, so the topmost
 * ViewGroup is not recorded and a view without a ViewGroup parent yields empty lists.
 */
package abbi.io.abbisdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewPaths
{
    public static NodePath buildPath(View view)
    {
        NodePath focusedViewPath = null;
        List<ViewKey> viewKey = new ArrayList<>();
        List<Integer> paths = new ArrayList<>();

        View currentView = view;
        while (true) {
            if (!(currentView.getParent() instanceof ViewGroup)) {
                break;
            }
            ViewGroup currentViewParent = (ViewGroup) currentView.getParent();
            if (currentViewParent == null) {
                break;
            }

            String viewType = ViewUtils.getSimpleClassName(currentView.getClass());
            int id = currentView.getId();
            int children = 0;
            // For siblings TextView, Button, TextView where the view is the second TextView, this
            // counts 1 while the child index is 2.
            for (int i = 0; i < currentViewParent.getChildCount(); i++) {
                if (currentViewParent.getChildAt(i) == currentView) {
                    break;
                }
                if (ViewUtils.getSimpleClassName(currentViewParent.getChildAt(i).getClass()) != null && ViewUtils.getSimpleClassName(currentViewParent.getChildAt(i).getClass()).equalsIgnoreCase(viewType)) {
                    children ++;
                }
            }

            viewKey.add(0, new ViewKey(id, viewType, children));

            int currentViewIndexInParent = currentViewParent.indexOfChild(currentView);

            paths.add(0, currentViewIndexInParent);

            currentView = currentViewParent;
            if (currentView.getParent() == null || !(currentView.getParent() instanceof ViewGroup)) {
                break;
            }
        }

        focusedViewPath = new NodePath(viewKey, paths);
        return  focusedViewPath;
    }
}
