/*
 * Builds, entirely in code, a white vertical layout holding a ListView of label and value rows
 * that describe the app, device, session and SDK, followed by action rows. onCreate runs
 * createRootLayout, buildInfoItems (which also creates the ListView and adds it to the root) and
 * setupListView in that order, and onCreateView then hands back the prepared root. The fragment
 * passes itself to the SettingsAdapter as the listener, so its callbacks handle row actions. The
 * sync and log actions broadcast a key or store a flag and then finish the hosting activity, while
 * the header click swaps in a UserAttributesFragment.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

public class AppInfoFragment extends Fragment implements SettingsActionListener {

    public Context context;
    public LinearLayout rootLayout;
    public ListView listView;
    /**
     * Rows in display order, each a Pair of label and value. Nothing here clears the list, so a
     * second buildInfoItems call would append every row again.
     */
    public ArrayList<Pair> infoItems = new ArrayList();

    public AppInfoFragment() {
    }

    @Override
    public void onSync() {
        // Broadcasts the sync key with no payload, then closes the host; finish is skipped when
        // the fragment is detached and getActivity returns null.
        BroadcastRegistry.getInstance().broadcast("walkme.sdk.KEY_SYNC_APP", null);
        Activity activity = getActivity();
        if(activity != null)
            activity.finish();
    }

    @Override
    public void onTrackLogs() {
        // Storing true here makes the next buildInfoItems show the send-tracked-logs row instead
        // of the start-tracking row; logs are flushed and an SDK flag set before the host closes.
        PromoStorage.getInstance().putRawValue("WalkMeUser", "debug_from_pm", true);
        SdkLogger.flushLogs();
        ABBI.setFlag(1739);

        Activity activity = getActivity();
        if(activity != null)
            activity.finish();
    }

    @Override
    public void onHeaderClick() {
        try {
            // getActivity is called again on each use, so both null checks are needed
            // before the transaction is built.
            if(getActivity() != null && getActivity().getSupportFragmentManager() != null){
                FragmentTransaction fragmentTransaction = this.getActivity().getSupportFragmentManager().beginTransaction();
                // The first two animations play for this replace, the last two when the back stack
                // entry is popped.
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.animator.fade_in, android.R.animator.fade_out);
                String tag = "";
                // Because the transaction is added to the back stack, back navigation returns to
                // this fragment.
                fragmentTransaction.replace(R.id.abbi_walk_power_mode_main_activity_layout, new UserAttributesFragment(), tag).addToBackStack(null).commit();
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    @Override
    public void onSendLogs() {
        // Storing false reverts the log row to its start-tracking text for the next build, then
        // the send-logs key is broadcast.
        PromoStorage.getInstance().putRawValue("WalkMeUser", "debug_from_pm", false);
        BroadcastRegistry.getInstance().broadcast("walkme.sdk.KEY_SEND_LOGS", null);
        Activity activity = getActivity();
        if(activity != null)
            activity.finish();
    }

    /**
     * Reads the context field, so it must run after that field is set, as onCreate does. The root
     * is sized to fill its parent.
     */
    public final void createRootLayout(){
        this.rootLayout = new LinearLayout(context);
        this.rootLayout.setOrientation(LinearLayout.VERTICAL);
        this.rootLayout.setBackgroundColor(Color.WHITE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.rootLayout.setLayoutParams(params);

    }

    /**
     * Row order is fixed; four rows are optional: logs enabled, hybrid app type, a non-PRODUCTION
     * environment and a non-empty app user ID. An exception from any getter stops the remaining
     * rows and also skips addListViewToRoot, leaving listView null so setupListView attaches
     * nothing.
     */
    public final void buildInfoItems(){
        //load data now
        try {
            UserData userData = UserData.getInstance();
            infoItems.add(new Pair("App name", userData.getAppName()));
            infoItems.add(new Pair("App version", userData.getAppVersion()));

            infoItems.add(new Pair("SDK version", userData.getSdkVersion()));
            if(SdkLogger.isDebugEnabled()) {
                infoItems.add(new Pair("Logs Enabled", "True"));
            }

            if(SdkConfig.isDebugMode()) {
                infoItems.add(new Pair("App Type Hybrid", "True"));
            }

            // A null environment throws here, and the list ends with the rows already added.
            if(!ApiClient.getEnvironment().equals("PRODUCTION")) {
                infoItems.add(new Pair("Environment", ApiClient.getEnvironment()));
            }

            infoItems.add(new Pair("OS version", "Android " + userData.getOsVersion()));
            infoItems.add(new Pair("Device type", userData.getDeviceType()));
            String network = userData.getNetworkType();
            // Only the value "3G" is relabelled "Cellular"; other network types are shown as
            // returned.
            if(network.equals("3G")){
                network = "Cellular";
            }
            infoItems.add(new Pair("Network", network));
            infoItems.add(new Pair("Timezone", userData.getTimezone()));

            if(!TextUtils.isEmpty(userData.getAppUserId())) {
                infoItems.add(new Pair("App User ID", userData.getAppUserId()));
            }

            infoItems.add(new Pair("Acmeguide ID", userData.getWalkMeId()));
            infoItems.add(new Pair("Session ID", userData.getSessionId()));

            infoItems.add(new Pair("Locale", userData.getLocale()));
            infoItems.add(new Pair("Content Language", userData.getContentLanguage()));
            infoItems.add(new Pair("App key", SdkConfig.getApiKey()));
            infoItems.add(new Pair("Number of sessions", userData.getSessionCount()));
            infoItems.add(new Pair("User Attributes", ""));

            infoItems.add(new Pair("separator", ""));

            // A missing value gives null and is treated as not tracking; a stored value that is
            // not a Boolean throws here and ends the build.
            Boolean tracking = (Boolean) PromoStorage.getInstance().getRawValue("WalkMeUser", "debug_from_pm");
            if(tracking != null && tracking) {
                infoItems.add(new Pair("Acmeguide Logs", "Send tracked logs to Acmeguide Support"));
            }else{
                infoItems.add(new Pair("Acmeguide Logs", "Start Tracking SDK Logs"));
            }

            infoItems.add(new Pair("Sync app", "Sync app version assets"));

            // The ListView is created only after every row has been added.
            addListViewToRoot();

        } catch (Exception e) {
            SdkLogger.error(e.getLocalizedMessage());
        }
    }

    /**
     * The fragment itself is the adapter's listener. If listView is null, the adapter is built but
     * never shown. The divider height is in pixels.
     */
    public final void setupListView(){
        SettingsAdapter adapter =  new SettingsAdapter(context, infoItems, this);

        if(listView != null) {
            listView.setAdapter(adapter);
            listView.setDivider(new ColorDrawable(Color.parseColor(SdkConstants.dividerColor)));
            listView.setDividerHeight(2);
        }
    }

    /**
     * Without a root, the ListView is created but never attached to any layout.
     */
    public final void addListViewToRoot(){
        this.listView = new ListView(context);
        if(rootLayout != null)
            this.rootLayout.addView(this.listView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The steps depend on each other in this order: context, root, rows and list, then
        // adapter. An exception aborts the later steps, including the title.
        try {
            this.context = getActivity();
            createRootLayout();
            buildInfoItems();
            setupListView();
            if(getActivity() instanceof WMPromotionsActivity) {
                ((WMPromotionsActivity)getActivity()).setTitleText("App Info");
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If onCreate failed before the root existed, a blank View is returned so the fragment
        // still has a view.
        if(this.rootLayout != null)
            return this.rootLayout;

        return new View(getContext());
    }

    @Override
    public void onResume() {
        // Setting the title on every resume, not only in onCreate, restores it whenever this
        // fragment becomes active again, such as after returning from the user attributes screen.
        super.onResume();
        try {
            if(getActivity() instanceof WMPromotionsActivity) {
                ((WMPromotionsActivity)getActivity()).setTitleText("App Info");
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }
}
