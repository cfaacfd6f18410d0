/*
 * Builds a right-side filter drawer for the test-campaign list: the caller's container becomes the
 * drawer's main content and a white ListView panel slides over it. At construction it counts
 * registry promotions by type, publish status and label, turns the counts into display pairs and
 * binds them to a FilterListAdapter. Row clicks go to FilterItemClickListener, which edits
 * selectedFilters. FilterDrawerListener hands that list to the FilterChangeListener when the
 * drawer closes.
 */
package abbi.io.abbisdk.powermode.ui.testcampaigns;

import abbi.io.abbisdk.PromotionRegistry;
import abbi.io.abbisdk.SdkLogger;
import abbi.io.abbisdk.CampaignLabel;
import abbi.io.abbisdk.model.WMPromotionObject;
import abbi.io.abbisdk.FilterListAdapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Pair;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;

public class CampaignFilterDrawer {
    public FilterListAdapter adapter;
    public FilterChangeListener listener;
    /**
     * Display rows as Pairs of a tag or colour string and a label text that ends in a count in
     * parentheses; row order fixes click positions, and position 0 must stay the clear button.
     */
    public ArrayList items = new ArrayList();
    /**
     * Both listeners are built during field initialisation and only store this reference; they
     * read the drawer's fields later, when events arrive.
     */
    public AdapterView.OnItemClickListener itemClickListener = new FilterItemClickListener(CampaignFilterDrawer.this);
    public DrawerLayout.DrawerListener drawerListener = new FilterDrawerListener(CampaignFilterDrawer.this);
    public Context context;
    /**
     * Names of the checked filters, each being a row's text without its count (for example
     * "Survey"); handed to the listener when the drawer closes.
     */
    public ArrayList selectedFilters;
    public DrawerLayout drawer;
    public ListView listView;

    public CampaignFilterDrawer(Context context, LinearLayout mContainer) {
        this.context = context;
        selectedFilters = new ArrayList();

        drawer = new DrawerLayout(this.context);

        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT);
        // Right gravity makes the child that uses these params the drawer panel that slides in
        // from the right edge.
        params.gravity = Gravity.RIGHT;

        listView = new ListView(this.context);
        listView.setBackgroundColor(Color.WHITE);
        LinearLayout bg = new LinearLayout(this.context);
        // Clickable so touches on the open panel are consumed and do not fall through to the
        // content underneath.
        bg.setClickable(true);
        bg.setLayoutParams(params);
        bg.addView(listView, params);
        bg.setOrientation(LinearLayout.VERTICAL);

        // DrawerLayout treats the child without horizontal gravity as main content, so the
        // container is added first and the panel second.
        drawer.addView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        drawer.addView(bg,params);
        drawer.addDrawerListener(drawerListener);

        // Items must be filled before setUpListView builds the adapter over them.
        populateFilterItems();
        setUpListView();
    }

    public DrawerLayout getDrawer() {
        return drawer;
    }

    public ArrayList getSelectedFilters() {
        return selectedFilters;
    }

    public ListView getListView() {
        return listView;
    }

    public FilterListAdapter getAdapter() {
        return adapter;
    }

    public ArrayList getItems() {
        return items;
    }

    public FilterChangeListener getListener() {
        return listener;
    }

    public void setListener(FilterChangeListener listener) {
        this.listener = listener;
    }

    // Counter slots: 0 walk-thru, 1 shoutout, 2 launcher, 3 survey, 4 smart walk-thru, 5 published, 6 not published
    public final int[] countCampaigns() {
        // Each non-null promotion is counted once in slot 5 or 6 by isActive, and once more in a
        // type slot. NATIVE_SURVEY and SURVEY share slot 3, and a null class or an unlisted class
        // counts only toward status. For example, an active walk-thru plus an inactive survey
        // gives {1,0,0,1,0,1,1}.
        ArrayList wmPromotionObjects = PromotionRegistry.getInstance().getPromotions();
        if (wmPromotionObjects == null) return new int[]{0, 0, 0, 0, 0, 0, 0};

        final int[] counter = new int[7];
        for (WMPromotionObject wm : (ArrayList<WMPromotionObject>) wmPromotionObjects) {
            if (wm != null) {
                if (wm.isActive()) counter[5]++;
                else counter[6]++;

                if (wm.getCls() != null) {
                    switch (wm.getCls()) {
                        case WALKTHROUGH:
                            counter[0]++;
                            break;

                        case PROMOTION:
                            counter[1]++;
                            break;

                        case LAUNCHER:
                            counter[2]++;
                            break;

                        case NATIVE_SURVEY:
                        case SURVEY:
                            counter[3]++;
                            break;

                        case SWT:
                            counter[4]++;
                            break;
                    }
                }
            }
        }

        return counter;
    }

    /**
     * For each label index, counts the promotions whose label list contains that label's id parsed
     * as a long. The result is indexed like labels and is all zero when the registry returns null;
     * a non-numeric id throws NumberFormatException to the caller.
     */
    public final int[] countLabelUsage(ArrayList labels) {
        final int[] counter = new int[labels.size()];
        ArrayList wmPromotionObjects = PromotionRegistry.getInstance().getPromotions();
        if (wmPromotionObjects == null) return counter;
        for (WMPromotionObject wm : (ArrayList<WMPromotionObject>) wmPromotionObjects) {
            for (int i = 0; i < labels.size(); i++) {
                if (wm.getLabels() != null && wm.getLabels().contains(Long.parseLong(((CampaignLabel) labels.get(i)).getId())))
                    counter[i]++;

            }
        }

        return counter;
    }

    public final void populateFilterItems() {
        try {
            // Row order is the positional contract with FilterItemClickListener: position 0 is the
            // clear button, "Title" rows are section headers, and the other rows carry a count in
            // parentheses that the click handler strips.
            Pair clear = new Pair("Button", "Clear filters");
            items.add(clear);

            Pair types = new Pair("Title", "Campaign Types");
            items.add(types);

            final int[] counters = countCampaigns();

            final Pair walkThrough = new Pair("WalkThru", "Walk-Thru (" + counters[0] + ")");
            items.add(walkThrough);

            final Pair shoutOut = new Pair("ShoutOut", "ShoutOut (" + counters[1] + ")");
            items.add(shoutOut);

            final Pair launcher = new Pair("Launcher", "Launcher (" + counters[2] + ")");
            items.add(launcher);

            final Pair survey = new Pair("Survey", "Survey (" + counters[3] + ")");
            items.add(survey);

            // The Smart Walk-Thru row is added only when at least one such campaign exists, which
            // shifts the position of every later row.
            if (counters[4] > 0) {
                final Pair swt = new Pair("SWT", "Smart Walk-Thru (" + counters[4] + ")");
                items.add(swt);
            }

            Pair status = new Pair("Title", "Campaign Status");
            items.add(status);

            // Status rows and label rows carry a colour string as the first element instead of a
            // type tag.
            final Pair published = new Pair("#FF00EB97", "Published (" + counters[5] + ")");
            items.add(published);

            final Pair notPublished = new Pair("#FFFF6060", "Not Published (" + counters[6] + ")");
            items.add(notPublished);

            // Entries from getCachedPromotions are read as CampaignLabel. Counting runs before the
            // header is added, so if counting throws, no label section appears at all.
            final ArrayList labels = PromotionRegistry.getInstance().getCachedPromotions();
            if (!labels.isEmpty()) {
                final int[] labelCounters = countLabelUsage(labels);
                Pair custom = new Pair("Title", "Custom Labels");
                items.add(custom);

                for (int i = 0; i < labels.size(); i++) {
                    Pair labelPair = new Pair(((CampaignLabel) labels.get(i)).getColor(), ((CampaignLabel) labels.get(i)).getName() + " (" + labelCounters[i] + ")");
                    items.add(labelPair);
                }
            }
        } catch (Exception ex) {
            // Any exception stops population and is only logged; rows already added stay, so the
            // list can be partial.
            SdkLogger.error(ex.getLocalizedMessage());
        }
    }

    public final void setUpListView() {
        adapter = new FilterListAdapter(context, items, selectedFilters);
        // The same click listener is given to both the adapter and the ListView.
        adapter.setItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
        listView.setDivider(new ColorDrawable(Color.WHITE));
        listView.setDividerHeight(2);
        listView.setOnItemClickListener(itemClickListener);
    }
}
