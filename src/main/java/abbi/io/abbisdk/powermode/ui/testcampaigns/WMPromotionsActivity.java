/*
 * Power-mode screen whose layout is chosen once in onCreate from the intent's state: campaign
 * lists inside a filter drawer (preview or simulate), an app-info fragment, or element and screen
 * tabs. Fragments report taps and checks back through the listener interfaces, and a final choice
 * becomes a BroadcastRegistry event followed by finish, with the chosen flag telling onDestroy not
 * to send the leave event too. On recreation the FragmentManager restores the fragments, so the
 * build methods look them up by container id before adding new ones.
 */
package abbi.io.abbisdk.powermode.ui.testcampaigns;

import abbi.io.abbisdk.AppInfoFragment;
import abbi.io.abbisdk.BroadcastRegistry;
import abbi.io.abbisdk.ItemEntry;
import abbi.io.abbisdk.MainPagerAdapter;
import abbi.io.abbisdk.PowerModeFragment;
import abbi.io.abbisdk.PowerModeListFragment;
import abbi.io.abbisdk.PowerModeListener;
import abbi.io.abbisdk.R;
import abbi.io.abbisdk.ScreenObject;
import abbi.io.abbisdk.SdkConstants;
import abbi.io.abbisdk.SdkLogger;
import abbi.io.abbisdk.SelectionListener;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import android.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

/**
 * Full-screen power-mode lists, opened by PowerModeMenu, ScreenElementsLoader and the preview
 * screen with the extras "activity_state" and "is_allow_to_edit":
 * 1 campaigns to preview (one tap picks one), 2 campaigns and goals to simulate (checked, then
 * SIMULATE), 3 app info, 5 captured elements and screens. A choice is broadcast to the power-mode
 * screen and closes the activity; leaving without one broadcasts BUS_KEY_PROMOTION_ACTIVITY_GONE.
 */
public class WMPromotionsActivity extends AppCompatActivity implements PowerModeListener, SelectionListener,
        FilterChangeListener, SearchView.OnQueryTextListener {
    /**
     * Values of the "activity_state" extra, also passed to PowerModeFragment as its "state"
     * argument; an unknown value gets the preview layout.
     */
    public static final int STATE_PREVIEW = 1;
    public static final int STATE_SIMULATE = 2;
    public static final int STATE_APP_INFO = 3;
    public static final int STATE_CAPTURED_ITEMS = 5;

    private static final int MENU_SEARCH = 1;
    private static final int MENU_FILTER = 2;
    private static final int MENU_SIMULATE = 3;

    public int activityState;
    public boolean allowToEdit;
    /**
     * Set by choose before finish so onDestroy can tell a made choice from the user simply
     * leaving.
     */
    public boolean chosen = false;
    /**
     * Checked campaigns plus checked goals; kept only in the simulate state, where it enables the
     * Simulate item.
     */
    public int selectedCount = 0;
    public PowerModeFragment campaignsFragment;
    public PowerModeListFragment goalsFragment;
    public CampaignFilterDrawer filterDrawer;
    /**
     * Id of the goals container, made at first build and saved across recreation so the restored
     * goals fragment finds its container again.
     */
    private int goalsContainerId = View.NO_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras mean preview with editing off.
        activityState = getIntent().getIntExtra("activity_state", STATE_PREVIEW);
        allowToEdit = getIntent().getBooleanExtra("is_allow_to_edit", false);
        if (savedInstanceState != null) {
            goalsContainerId = savedInstanceState.getInt("goals_container_id", View.NO_ID);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        switch (activityState) {
            case STATE_SIMULATE:
                setTitleText("Simulate");
                buildCampaignLists(true);
                break;
            case STATE_APP_INFO:
                FrameLayout container = new FrameLayout(this);
                container.setId(R.id.abbi_walk_power_mode_main_activity_layout);
                container.setBackgroundColor(Color.WHITE);
                setContentView(container);
                // On recreation the FragmentManager has already re-added AppInfoFragment to the
                // container with this same id, so adding it again would show two.
                if (savedInstanceState == null) {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.abbi_walk_power_mode_main_activity_layout, new AppInfoFragment()).commit();
                }
                break;
            case STATE_CAPTURED_ITEMS:
                setTitleText("Captured Items");
                buildCapturedItems();
                break;
            default:
                setTitleText("Preview Campaign");
                buildCampaignLists(false);
                break;
        }
    }

    /**
     * The campaigns list inside the filter drawer; for a simulation the goals list is stacked
     * under it.
     */
    public final void buildCampaignLists(boolean withGoals) {
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);

        FrameLayout campaigns = new FrameLayout(this);
        campaigns.setId(R.id.abbi_walk_power_mode_main_activity_layout);
        // A restored campaigns fragment is found by the fixed container id and kept; its selection
        // listener is set again so it reports to this activity instance.
        Fragment restoredCampaigns = getSupportFragmentManager().findFragmentById(R.id.abbi_walk_power_mode_main_activity_layout);
        if (restoredCampaigns instanceof PowerModeFragment) {
            campaignsFragment = (PowerModeFragment) restoredCampaigns;
        } else {
            Bundle args = new Bundle();
            args.putInt("state", activityState);
            campaignsFragment = new PowerModeFragment();
            campaignsFragment.setArguments(args);
        }
        campaignsFragment.setSelectionListener(this);

        if (withGoals) {
            content.addView(createHeader("Campaigns"));
            // Height 0 with weight 1 for both lists splits the space left by the headers evenly
            // between campaigns and goals.
            content.addView(campaigns, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            content.addView(createHeader("Goals"));
            FrameLayout goals = new FrameLayout(this);
            // generateViewId gives a new number each call, so the saved id is reused; otherwise
            // the restored goals fragment would have no container with its id.
            goals.setId(goalsContainerId != View.NO_ID ? goalsContainerId : View.generateViewId());
            goalsContainerId = goals.getId();
            content.addView(goals, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            Fragment restoredGoals = getSupportFragmentManager().findFragmentById(goals.getId());
            if (restoredGoals instanceof PowerModeListFragment) {
                goalsFragment = (PowerModeListFragment) restoredGoals;
                goalsFragment.setListener(this);
            } else {
                goalsFragment = new PowerModeListFragment();
                goalsFragment.setListener(this);
                // commit runs the transaction later, after setContentView below has put the
                // containers in the view tree.
                getSupportFragmentManager().beginTransaction().add(goals.getId(), goalsFragment).commit();
            }
        } else {
            content.addView(campaigns, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Only a newly made campaigns fragment is added; a restored one is already in the
        // FragmentManager.
        if (campaignsFragment != restoredCampaigns) {
            getSupportFragmentManager().beginTransaction().add(campaigns.getId(), campaignsFragment).commit();
        }

        // The drawer wraps the content and becomes the activity's whole view; filter choices come
        // back through onFiltersChanged.
        filterDrawer = new CampaignFilterDrawer(this, content);
        filterDrawer.setListener(this);
        setContentView(filterDrawer.getDrawer());
    }

    public final TextView createHeader(String text) {
        TextView header = new TextView(this);
        // 10dp in pixels: at density 3 the padding is 30px on each side.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        header.setPadding(padding, padding, padding, padding);
        header.setText(text);
        header.setTextSize(14);
        header.setTextColor(Color.parseColor(SdkConstants.hintColor));
        header.setBackgroundColor(Color.parseColor(SdkConstants.dividerColor));
        return header;
    }

    /**
     * Two tabs, ELEMENTS and SCREENS (MainPagerAdapter).
     */
    public final void buildCapturedItems() {
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setId(R.id.abbi_walk_power_mode_main_activity_layout);
        content.setBackgroundColor(Color.WHITE);

        TabLayout tabs = new TabLayout(this);
        ViewPager pager = new ViewPager(this);
        // ViewPager needs a view id for its fragment pages to be kept and restored.
        pager.setId(R.id.abbi_walk_power_mode_pager);
        pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), allowToEdit));
        tabs.setupWithViewPager(pager);

        content.addView(tabs, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        content.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(content);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The app-info screen gets no search, filter or simulate items.
        if (activityState == STATE_APP_INFO) {
            return super.onCreateOptionsMenu(menu);
        }
        MenuItem search = menu.add(Menu.NONE, MENU_SEARCH, 0, "Search");
        // The action bar's themed context makes the SearchView match the bar's colors.
        SearchView searchView = new SearchView(getSupportActionBar() != null ? getSupportActionBar().getThemedContext() : this);
        searchView.setOnQueryTextListener(this);
        search.setActionView(searchView);
        search.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // filterDrawer exists only for the campaign lists, so the captured-items tabs get search
        // without Filter.
        if (filterDrawer != null) {
            menu.add(Menu.NONE, MENU_FILTER, 1, "Filter").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (activityState == STATE_SIMULATE) {
            // invalidateOptionsMenu rebuilds the menu after each selection change, so this item
            // turns enabled once selectedCount is above 0.
            menu.add(Menu.NONE, MENU_SIMULATE, 2, "Simulate")
                    .setEnabled(selectedCount > 0)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow acts like back, which finishes without a choice, so onDestroy sends
                // the leave event.
                onBackPressed();
                return true;
            case MENU_FILTER:
                // MENU_FILTER is only added when filterDrawer was built, so it is not null here;
                // the drawer opens from the right edge.
                if (filterDrawer.getDrawer().isDrawerOpen(Gravity.RIGHT)) {
                    filterDrawer.getDrawer().closeDrawer(Gravity.RIGHT);
                } else {
                    filterDrawer.getDrawer().openDrawer(Gravity.RIGHT);
                }
                return true;
            case MENU_SIMULATE:
                submitSimulation();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The search text goes to every list shown.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        // Every fragment that implements the query listener, including pages of the captured-items
        // tabs, filters itself; the others are skipped.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SearchView.OnQueryTextListener) {
                ((SearchView.OnQueryTextListener) fragment).onQueryTextChange(newText);
            }
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true marks the submit as handled so the SearchView does nothing more;
        // filtering already happens while typing.
        return true;
    }

    @Override
    public void onFiltersChanged(ArrayList selectedFilterItems) {
        if (campaignsFragment != null) {
            // The raw list is copied into a typed list for the campaigns fragment.
            campaignsFragment.updateCampaigns(new ArrayList<String>(selectedFilterItems));
        }
    }

    @Override
    public void onSelectionChanged(int selectedCount) {
        if (activityState == STATE_SIMULATE) {
            // The count passed in is not used; the total is read again from both fragments, e.g. 2
            // checked campaigns and 1 checked goal give 3 and enable Simulate.
            this.selectedCount = (campaignsFragment != null ? campaignsFragment.getSelectedPromotionIds().length : 0)
                    + (goalsFragment != null ? goalsFragment.getSelectedIds().length : 0);
            invalidateOptionsMenu();
        }
    }

    /**
     * State 1: the tapped campaign is previewed.
     */
    @Override
    public void onPromotionIdsChanged(String[] promotionIds) {
        // In every other state nothing is sent here; a simulation goes out only through
        // submitSimulation.
        if (activityState != STATE_PREVIEW) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putInt("state", STATE_PREVIEW);
        extras.putStringArray("promotions", promotionIds);
        choose("walkme.sdk.BUS_KEY_PROMOTION_CHOSEN", extras);
    }

    public final void submitSimulation() {
        Bundle extras = new Bundle();
        extras.putInt("state", STATE_SIMULATE);
        // A missing fragment sends an empty array rather than null, so the receiver always finds
        // both keys filled.
        extras.putStringArray("promotions", campaignsFragment != null ? campaignsFragment.getSelectedPromotionIds() : new String[0]);
        extras.putLongArray("goals", goalsFragment != null ? goalsFragment.getSelectedIds() : new long[0]);
        choose("walkme.sdk.BUS_KEY_PROMOTION_CHOSEN", extras);
    }

    /**
     * ELEMENTS tab: the element is shown on the app's screen.
     */
    @Override
    public void onPromotionSelected(ItemEntry item) {
        Bundle extras = new Bundle();
        extras.putString("element", item.getName());
        choose("walkme.sdk.BUS_KEY_SHOW_ELEMENT_CHOSEN", extras);
    }

    /**
     * SCREENS tab (rows tap only with edit rights): the screen is re-captured from the app's
     * current screen.
     */
    @Override
    public void onGoalSelected(ScreenObject goal) {
        // Without edit rights, or with no screen, a tap on a SCREENS row does nothing.
        if (!allowToEdit || goal == null) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("screen", goal.getName());
        choose("walkme.sdk.BUS_KEY_RECAPTURE_SCREEN_CHOSEN", extras);
    }

    public final void choose(String event, Bundle extras) {
        // chosen is set before finish so that onDestroy, which runs later, does not also broadcast
        // BUS_KEY_PROMOTION_ACTIVITY_GONE.
        chosen = true;
        BroadcastRegistry.getInstance().broadcast(event, extras);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can give the goals container the same id after recreation.
        outState.putInt("goals_container_id", goalsContainerId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // isFinishing is false when the activity is destroyed only to be recreated, as on a
            // configuration change, so the leave event goes out only when it really closes without
            // a choice.
            if (isFinishing() && !chosen) {
                BroadcastRegistry.getInstance().broadcast("walkme.sdk.BUS_KEY_PROMOTION_ACTIVITY_GONE", null);
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }
}
