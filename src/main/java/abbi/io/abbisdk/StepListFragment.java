/*
 * Shows PromotionRegistry's archived items in a list that is built entirely in onCreate. onCreate
 * reads the edit flag from the arguments and loads the items. It then builds the container and
 * wires the adapter, the divider and, only when editing is allowed, the row click listener. The
 * host must implement PowerModeListener, and onCreateView returns the prebuilt container.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.HashMap;

public class StepListFragment extends SearchResultsFragment {
    public boolean allowToEdit;

    /**
     * Created with the fragment, before allowToEdit is known; it is attached to the list only in
     * setupListView, and only when editing is allowed.
     */
    public AdapterView.OnItemClickListener itemClickListener = new StepItemClickListener(this);

    /**
     * When items is null no new adapter is made, so any earlier one is kept. When listView is null
     * nothing is configured.
     */
    public final void setupListView() {
        if (items != null) {
            adapter = new WalkPowerModeAdapter2(context, items, allowToEdit);
        }

        if (listView != null) {

            if (adapter != null) {
                listView.setAdapter(adapter);
            }

            // The divider height of 2 is in pixels.
            listView.setDivider(new ColorDrawable(Color.parseColor(SdkConstants.dividerColor)));
            listView.setDividerHeight(2);

            if (allowToEdit) {
                listView.setOnItemClickListener(itemClickListener);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;

        try {
            // A host that is not a PowerModeListener fails attachment with a ClassCastException
            // whose message includes the host's toString.
            listener = (PowerModeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    /**
     * Does the same work as the Activity overload, for callers that attach with a Context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        try {
            listener = (PowerModeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
        this.extras = new HashMap<>();
        // Arguments must be set before onCreate, because getArguments() is dereferenced directly;
        // a missing "isAllowToEdit" reads as false.
        getArguments().getInt("state");
        this.allowToEdit = getArguments().getBoolean("isAllowToEdit");

        this.items = PromotionRegistry.getInstance().getArchivedItems();

        createContainer();
        refreshView();
        // setupListView runs after items and allowToEdit are assigned above, since it reads both.
        setupListView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Falls back to an empty View when no container was built.
        return this.container != null ? this.container : new View(getContext());
    }
}
