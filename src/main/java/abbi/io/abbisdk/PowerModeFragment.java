/*
 * Shows the promotions copied from PromotionRegistry as a selectable, searchable list built in
 * code. A vertical LinearLayout holds a "No Campaigns" TextView above a ListView, and only one of
 * the two is visible at a time. onCreate builds the container, then the child views, then the
 * PromotionAdapter, and onCreateView hands back that container. The selectedIds map is shared with
 * the adapter and with PromotionItemClickListener, which reach the fragment's fields through the
 * static accessors. Search text filters the adapter, and the power-user start broadcast refreshes
 * visibility on the main thread.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PowerModeFragment extends Fragment implements BroadcastListener,
        androidx.appcompat.widget.SearchView.OnQueryTextListener, SearchView.OnQueryTextListener {

    public LinearLayout container;
    public ListView listView;
    public TextView emptyView;
    public ArrayList<WMPromotionObject> campaigns;
    public HashMap<String, Boolean> selectedIds;
    /**
     * Built at field initialisation with this fragment, so clicks read this instance's campaigns
     * and selectedIds.
     */
    public AdapterView.OnItemClickListener itemClickListener = new PromotionItemClickListener(this);
    public PowerModeListener listener;
    /**
     * Read from the "state" argument, and 0 when there are no arguments; the click listener acts
     * on 1 and 2.
     */
    public int powerModeState;
    public Context context;
    public PromotionAdapter adapter;
    public SelectionListener selectionListener;

    public static void refreshLayout(PowerModeFragment fragment) {
        fragment.refreshVisibility();
    }

    public static ArrayList<WMPromotionObject> getCampaigns(PowerModeFragment fragment) {
        return fragment.campaigns;
    }

    public static HashMap<String, Boolean> getSelectedIds(PowerModeFragment fragment) {
        return fragment.selectedIds;
    }

    public static int getPowerModeState(PowerModeFragment fragment) {
        return fragment.powerModeState;
    }

    public static PowerModeListener getListener(PowerModeFragment fragment) {
        return fragment.listener;
    }

    public static SelectionListener getSelectionListener(PowerModeFragment fragment) {
        return fragment.selectionListener;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public void onBroadcast(String intentAction, Bundle extras) {
        switch (intentAction) {
            case "walkme.sdk.START_POWER_USER_MODE":
                // refreshVisibility touches views, so the work is posted to the main looper
                // instead of running in place.
                new Handler(Looper.getMainLooper()).post(new ListLayoutRunnable(this));
                break;
        }
    }

    /**
     * Passes the filter drawer's selected names to the adapter.
     */
    public void updateCampaigns(ArrayList<String> campaignsModified) {
        // Ignored until setupAdapter has created the adapter.
        if (adapter != null) {
            adapter.filterByTypes(campaignsModified);
        }
    }

    /**
     * Returns only entries whose value is true, in HashMap iteration order rather than list order.
     * selectedIds must exist, so call this after onCreate.
     */
    public String[] getSelectedPromotionIds() {
        ArrayList<String> results = new ArrayList<>();
        for (Map.Entry<String, Boolean> pair : selectedIds.entrySet()) {
            if (pair.getValue()) {
                results.add(pair.getKey());
            }
        }

        String [] selectedIds = new String[results.size()];
        for (int i = 0; i< selectedIds.length; i++) {
            selectedIds[i] = results.get(i);
        }

        return selectedIds;
    }

    /**
     * Each call creates a new empty view and list view and adds them to the container.
     * refreshVisibility therefore calls it only while no list view exists.
     */
    public final void buildListViews() {
        emptyView = new TextView(context);
        emptyView.setText("\nNo Campaigns");
        emptyView.setTextSize(20);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextColor(Color.parseColor(SdkConstants.hintColor));
        listView = new ListView(context);

        // Update layout
        if(container != null) {
            // The empty view is added first, so it sits above the list. With no container, the
            // views are created but never attached.
            container.addView(emptyView);
            container.addView(listView);
        }
    }

    public final void buildContainer() {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(params);
    }

    public final void refreshVisibility(){
        // Builds the list views on first use only.
        if (listView == null) {
            buildListViews();
        }
        // A null or empty campaigns list shows the empty view. Otherwise the list is shown and the
        // adapter, if any, is refreshed.
        if(campaigns == null || campaigns.isEmpty()) {
            if(listView != null) {
                listView.setVisibility(View.GONE);
            }
            if(emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else{
            if(listView != null) {
                listView.setVisibility(View.VISIBLE);
            }
            if(emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public final void setupAdapter() {
        if (campaigns != null) {
            // The adapter gets the same selectedIds map, so selections are shared. Without
            // campaigns no adapter is made, and filtering and search do nothing.
            adapter = new PromotionAdapter(getActivity(), campaigns, this.powerModeState, this.selectedIds);
            if (listView != null) {
                listView.setAdapter(adapter);
                listView.setDivider(new ColorDrawable(Color.parseColor(SdkConstants.dividerColor)));
                listView.setDividerHeight(2);
                listView.setOnItemClickListener(itemClickListener);
                listView.setId(R.id.abbi_walk_power_mode_layout);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        try {
            // A host that does not implement PowerModeListener fails here with a
            // ClassCastException.
            this.listener = (PowerModeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            this.listener = (PowerModeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the context set in onAttach with the hosting activity.
        this.context = getActivity();
        this.selectedIds = new HashMap<>();

        if (PromotionRegistry.getInstance().getPromotions() != null) {
            // Copied so later registry changes do not alter the shown list; left null when the
            // registry has none.
            this.campaigns = new ArrayList<>(PromotionRegistry.getInstance().getPromotions());
        }
        if (getArguments() != null) {
            this.powerModeState = getArguments().getInt("state");
        }
        // Order matters: the container must exist before refreshVisibility builds the child views,
        // or they are never added to it, and listView must exist before setupAdapter attaches the
        // adapter. On this first refresh the adapter is still null, so only visibility is set.
        buildContainer();
        refreshVisibility();
        setupAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A blank View stands in only if the container was never built.
        return this.container == null ? new View(getContext()) : this.container;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (adapter == null) {
            return true;
        }
        // Null or empty text clears the filter with ""; returning true marks the query as handled.
        if (TextUtils.isEmpty(newText)) {
            adapter.filterByText("");
        } else {
            adapter.filterByText(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting does nothing extra, since filtering already follows each text change.
        return true;
    }
}
