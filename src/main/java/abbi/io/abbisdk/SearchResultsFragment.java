/*
 * Shows a list of items, or a centered hint when there are none, inside a white vertical
 * container. createContainer must run before the first refreshView, which builds the views on its
 * first call and switches which of them is visible. A power-user-mode broadcast schedules a
 * refresh on the main thread, and search text is passed to the adapter as a filter.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.List;

public class SearchResultsFragment extends Fragment implements BroadcastListener, SearchView.OnQueryTextListener, androidx.appcompat.widget.SearchView.OnQueryTextListener {

    // Vars
    public PowerModeListener listener;
    public Context context;
    public List items;
    public LinearLayout container;
    public TextView emptyView;
    public ListView listView;
    public PromotionListAdapter adapter;
    public HashMap extras = new HashMap();

    // Init
    public void setupViews() {
        // MARK: Empty
        emptyView = new TextView(context);
        emptyView.setText("\nNothing here yet");
        emptyView.setTextSize(20f);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextColor(Color.parseColor(SdkConstants.hintColor));

        // MARK: List
        listView = new ListView(context);
        listView.setDivider(new ColorDrawable(Color.parseColor(SdkConstants.dividerColor)));
        // setDividerHeight takes pixels, so this divider is 2 px on every screen density.
        listView.setDividerHeight(2);

        // Without a container the views are built but never attached, and refreshView rebuilds
        // them only while listView is null.
        if (container != null) {
            container.addView(emptyView);
            container.addView(listView);
        }
    }

    @Override
    public void onBroadcast(String action, Bundle userInfo) {
        // A null action throws NullPointerException from the string switch, and any other action
        // is ignored.
        switch (action) {
            case "walkme.sdk.START_POWER_USER_MODE":
                // Posting to the main looper runs refreshView on the UI thread, whichever thread
                // delivered the broadcast.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new RefreshRunnable(this));
                break;
            default:
                break;
        }
    }

    public void createContainer() {
        // MARK: Container
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(params);
    }

    public void refreshView() {
        // The empty and list views are built once, so a later refresh keeps the list's adapter and
        // click listener.
        if (listView == null) {
            this.setupViews();
        }
        // Null and empty lists are handled alike: only the hint is shown.
        if (this.items == null || this.items.isEmpty()) {
            if (listView != null) {
                listView.setVisibility(View.GONE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (listView != null) {
                listView.setVisibility(View.VISIBLE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fragments are attached before onCreate runs, so the host activity is available here.
        this.context = this.getActivity();
        if (this.getArguments() != null) {
            this.getArguments().getInt("state");
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true marks the submit as handled, so the SearchView takes no default action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (adapter != null) {
            // TextUtils.isEmpty is also true for null, so the adapter receives "" and never null.
            if (TextUtils.isEmpty(newText)) {
                adapter.filter("");
            } else {
                adapter.filter(newText);
            }
        }

        return true;
    }
}
