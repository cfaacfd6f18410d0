/*
 * Wires the promotion list into the inherited list view. onAttach stores the host as context and
 * listener. onCreate loads items from PromotionRegistry, builds and refreshes the container, then
 * attaches the adapter and ItemClickListener. onCreateView returns the container.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Presents a list of items that the user can select. The attached context must implement the
 * selection listener.
 */
public class ItemListFragment extends SearchResultsFragment {

    /**
     * Built with the fragment itself, so clicks see the current items and listener.
     */
    public AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

    public final void setupAdapter() {
        // With null items no new adapter is made and any earlier one stays; the click listener is
        // attached whenever the list view exists.
        if(items!=null) {
            adapter = new PowerModeListAdapter(context, items);
        }
        if(listView!=null) {
            if (adapter != null) listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
        }
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        try {
            // A host that does not implement PowerModeListener fails at attach time with a
            // ClassCastException naming it.
            listener = (PowerModeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            listener = (PowerModeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = PromotionRegistry.getInstance().getItems();

        createContainer();
        refreshView();

        setupAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Never returns null: an empty View stands in when no container was built.
        return this.container != null ? this.container : new View(getContext());
    }
}
