package abbi.io.abbisdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PowerModeListFragment extends SearchResultsFragment {
    public SelectionListener listener4;
    /**
     * Clicks go through PowerModeListItemClickListener, which is given this fragment.
     */
    public AdapterView.OnItemClickListener itemClickListener = new PowerModeListItemClickListener(this);

    public static SelectionListener getListener(PowerModeListFragment fragment) {
        return fragment.listener4;
    }

    public void setListener(SelectionListener listener) {
        this.listener4 = listener;
    }

    public long[] getSelectedIds() {
        ArrayList<Long> selected = new ArrayList();
        Iterator entryIterator = extras.entrySet().iterator();

        // Skips entries whose value is false; when the iterator runs out, it copies the collected
        // ids into a primitive array in iteration order.
        while(true) {
            Map.Entry map;
            do {
                if (!entryIterator.hasNext()) {
                    int size = selected.size();
                    long[] res = new long[size];

                    for(int i = 0; i < size; ++i) {
                        res[i] = (Long)selected.get(i);
                    }

                    return res;
                }

                map = (Map.Entry)entryIterator.next();
            } while(!(Boolean)map.getValue());

            selected.add((Long)map.getKey());
        }
    }

    public HashMap getSelectionMap() {
        HashMap<Long, String> map = new HashMap();
        if (this.items != null) {
            Iterator itemIterator = this.items.iterator();

            while(itemIterator.hasNext()) {
                ScreenObject step = (ScreenObject)itemIterator.next();
                // Each item name must parse as a long; a name that does not parse throws
                // NumberFormatException out of this method.
                map.put(Long.parseLong(step.getName()), step.getLabel());
            }
        }

        HashMap<Long, String> selected = new HashMap();
        Iterator entryIterator = extras.entrySet().iterator();

        while(entryIterator.hasNext()) {
            Map.Entry entry = (Map.Entry)entryIterator.next();
            if ((Boolean)entry.getValue()) {
                // A checked id with no matching item maps to a null label.
                selected.put((Long)entry.getKey(), (String)map.get(entry.getKey()));
            }
        }

        return selected;
    }

    public final void setupAdapter() {
        if (this.items != null) {
            // The adapter is built only when items exist, but the list still gets the click
            // listener without one.
            this.adapter = new WalkPowerModeAdapter(this.context, this.items, extras);
        }

        if (this.listView != null) {
            if (this.adapter != null) {
                this.listView.setAdapter(this.adapter);
            }

            this.listView.setOnItemClickListener(this.itemClickListener);
        }

    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;

        try {
            // A host of the wrong type fails at once with a ClassCastException naming the host.
            this.listener = (PowerModeListener)activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        try {
            this.listener = (PowerModeListener)context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Items are loaded before setupAdapter runs, because it builds the adapter only when items
        // is non-null.
        this.items = PromotionRegistry.getInstance().getPendingItems();
        this.createContainer();
        this.refreshView();
        this.setupAdapter();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A placeholder View is returned when no container was built, so this never returns null.
        return this.container == null ? new View(this.getContext()) : this.container;
    }
}
