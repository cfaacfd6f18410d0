/*
 * Also lets callers replace the path with an override, or encode a list or tab position into it.
 * refreshScreenPath recomputes it from whichever activity ActivityTracker2 reports as current. The
 * list and tab setters and refreshScreenPath all write screenPath, so the last one called wins.
 * buildScreenPath then reads screenPath, host and useHost, unless an override is set.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.app.FragmentManager;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

/**
 * Builds the SDK screen path from the current activity, its visible fragment
 * and, if enabled, the host. Starts as "AB_START".
 */
public final class ScreenPathTracker {

    public String screenPath = "AB_START";
    /**
     * A non-empty override replaces the whole path, host suffix included.
     */
    public String overridePath;
    public String host;
    /**
     * The host suffix is added only when this is true and host is non-empty.
     */
    public boolean useHost = false;

    /**
     * Path is comprised of screen path (including report the view number for ListView and TabbedView Layouts,
     * and if needed the hostName.
     *
     * @return SDK Screen Path
     */
    public String buildScreenPath() {
        // Example: screenPath "MainActivity", host "shop", useHost true and no override gives
        // "MainActivity|www|shop". Setting the override "Checkout" gives "Checkout".
        return TextUtils.isEmpty(overridePath)?
                (screenPath + (!TextUtils.isEmpty(host) && useHost ? "|www|" + host : "")):overridePath;
    }

    public final String getVisibleFragmentName(Activity activity) {
        // Returns an empty string when no visible fragment is found or lookup fails, and callers
        // test for that.
        String tag = "";
        try {
            if (activity instanceof FragmentActivity) {
                androidx.fragment.app.FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
                List<Fragment> fragments = fm.getFragments();
                if (fragments != null && fragments.size() > 0) {
                    // The loop does not stop early, so when several fragments are visible the last
                    // one in the list names the screen.
                    for (Fragment f : fragments) {
                        if (f != null && f.getUserVisibleHint() && f.isVisible()) {
                            tag = f.getClass().getSimpleName();
                        }
                    }
                }
            } else {
                // Without androidx fragments, only the first back-stack entry (index 0) is used,
                // not the top one.
                FragmentManager fm = activity.getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    FragmentManager.BackStackEntry r = fm.getBackStackEntryAt(0);
                    // Entries named ABCaptureViewFragment or ABPromotionFragment are left out of
                    // the name.
                    if (!r.getName().contentEquals("ABCaptureViewFragment") && !r.getName().contentEquals("ABPromotionFragment")) {
                        tag = r.getName();
                    }
                }
            }
        } catch (Throwable e) {
            SdkLogger.error("===ERR getVisibleFragmentName " + e.getLocalizedMessage());
        }

        return tag;
    }

    public void setListViewPath(int currPosition, Activity activity) {
        if(activity != null) {
            try {
                String activityName = activity.getClass().getSimpleName();
                String fragmentName = this.getVisibleFragmentName(activity);
                // Example: MainActivity at list position 3 with HomeFragment visible gives
                // "MainActivity/ListLayout#3/HomeFragment"; with no fragment it gives
                // "MainActivity/ListLayout#3".
                StringBuilder sb = new StringBuilder();
                sb.append(activityName);
                sb.append("/ListLayout");
                sb.append("#");
                sb.append(currPosition);
                if(!fragmentName.contentEquals("")) {
                    sb.append("/");
                    sb.append(fragmentName);
                }

                screenPath = sb.toString();
            } catch (Exception ex) {
                SdkLogger.error("===ERR setCurrViewPathListRecyclerActivity " + ex.getLocalizedMessage());
            }
        }
    }

    /**
     * The argument must be non-null, since it is unboxed into the primitive field.
     */
    public void setUseHost (Boolean useHost) {
        this.useHost = useHost;
    }
    public void setHost (String host) {
        this.host = host;
    }

    /**
     * Returns null when there is no current activity or the lookup throws, and refreshScreenPath
     * relies on that.
     */
    public final String getCurrentScreenFullPath() {
        String fullPath = null;
        try {
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
            if(activity != null) {
                String ActivityName = activity.getClass().getSimpleName();
                String FragmentName = this.getVisibleFragmentName(activity);
                StringBuilder sb = new StringBuilder();
                sb.append(ActivityName);
                if(!FragmentName.contentEquals("")) {
                    // Example: MainActivity with HomeFragment gives "MainActivity#HomeFragment".
                    // This uses a single "#", unlike the list and tab forms.
                    sb.append("#");
                    sb.append(FragmentName);
                }

                fullPath = sb.toString();
            }
        } catch (Exception ex) {
            SdkLogger.error("===ERR getCurrentScreenFullPath " + ex.getLocalizedMessage());
        }

        return fullPath;
    }


    public void setTabViewPath(int selectedTabPosition, Activity activity) {
        if(activity != null) {
            try {
                String ActivityName = activity.getClass().getSimpleName();
                String FragmentName = this.getVisibleFragmentName(activity);
                StringBuilder sb = new StringBuilder();
                sb.append(ActivityName);
                sb.append("/TabLayout");
                sb.append("#");
                // Example: tab 1 of MainActivity with no fragment gives
                // "MainActivity/TabLayout#1".
                sb.append(selectedTabPosition);
                if(!FragmentName.contentEquals("")) {
                    sb.append("/");
                    sb.append(FragmentName);
                }

                screenPath = sb.toString();
            } catch (Exception ex) {
                SdkLogger.error("===ERR setCurrViewPathTabbedActivity " + ex.getLocalizedMessage());
            }
        }
    }

    public void setOverridePath(String overridePath) {
        this.overridePath = overridePath;
    }

    public String getOverridePath() {
        return overridePath;
    }

    public void refreshScreenPath () {
        String absPath = getCurrentScreenFullPath();
        // A null result keeps the previous path, so a missing activity never replaces it with an
        // empty value.
        if (absPath != null) {
            screenPath = absPath;
        }
    }

    /**
     * Gives the same string as buildScreenPath, so logging the tracker shows the effective path.
     */
    @Override
    public String toString() {
        return buildScreenPath();
    }
}
