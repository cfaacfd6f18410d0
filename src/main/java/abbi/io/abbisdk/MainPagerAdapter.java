/*
 * Supplies a two-page tabbed pager: page 0 is an element list and page 1 a step list. Each page is
 * built fresh with a Bundle carrying a "state" code, and only the second page also receives the
 * edit permission flag.
 */
package abbi.io.abbisdk;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * Titles are indexed by position, so their order must match the branches of getItem and the
     * count returned by getCount.
     */
    public String[] titles = {"ELEMENTS", "SCREENS"};
    public boolean allowToEdit;

    public MainPagerAdapter(FragmentManager fm, boolean allowToEdit) {
        super(fm);
        this.allowToEdit = allowToEdit;
    }

    @Override
    public SearchResultsFragment getItem(int position) {
        SearchResultsFragment theFragment;
        Bundle args = new Bundle();
        int state;
        // Any position other than 0 yields the second page; the pager asks only for 0 and 1
        // because getCount returns 2.
        if (position == 0) {
            theFragment = new ItemListFragment();
            state = 6;
        } else {
            theFragment = new StepListFragment();
            args.putBoolean("isAllowToEdit", allowToEdit);
            state = 7;
        }
        // The state value is 6 for the first page and 7 for the second.
        args.putInt("state", state);
        theFragment.setArguments(args);
        return theFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
