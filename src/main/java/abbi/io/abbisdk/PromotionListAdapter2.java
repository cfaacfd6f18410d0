/*
 * Adapts a list of string pairs to list rows. A pair whose first string is exactly "Public" or
 * "Private" and whose second is empty renders as a bold section header; any other pair renders as
 * a title over a smaller value line. Views are built in code on every getView call and convertView
 * is never reused. titleView, valueView and headerView always point at the views built most
 * recently.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;

public class PromotionListAdapter2 extends BaseAdapter {

    public Context context;
    /**
     * Each pair is (title, value) in display order, for example ("Public","") then
     * ("plan","basic") shows a header followed by one row.
     */
    public ArrayList<Pair<String,String>> items;
    public TextView titleView;
    public TextView valueView;
    public TextView headerView;

    /**
     * Builds a fresh header and stores it in headerView; the default text "Public" is replaced in
     * getView with the item's own first string.
     */
    public final TextView createHeaderView(){
        int padding_10dp = ViewUtils.toPixels(15);

        headerView = new TextView(context);
        headerView.setText("Public");
        headerView.setTextSize(SdkConstants.defaultCount);
        headerView.setId(R.id.abbi_walk_power_mode_list_header_view);
        headerView.setPadding(padding_10dp,padding_10dp,padding_10dp,padding_10dp);
        headerView.setTextColor(Color.BLACK);
        headerView.setTypeface(null, Typeface.BOLD);
        headerView.setBackgroundColor(Color.parseColor("#f6f6f6"));
        return headerView;
    }

    public final RelativeLayout createRowView(){
        int viewPadding = ViewUtils.toPixels(5);
        int leftRightPadding = ViewUtils.toPixels(8);

        RelativeLayout rootLayout;
        rootLayout = new RelativeLayout(context);
        // Blocking descendant focus, together with the non-focusable, non-clickable title below,
        // keeps focus and clicks on the list row rather than its children.
        rootLayout.setDescendantFocusability(RelativeLayout.FOCUS_BLOCK_DESCENDANTS);
        rootLayout.setPadding(leftRightPadding,viewPadding,leftRightPadding,viewPadding);

        LinearLayout childLinearLayout;

        childLinearLayout = new LinearLayout(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        childLinearLayout.setOrientation(LinearLayout.VERTICAL);
        childLinearLayout.setPadding(viewPadding, viewPadding, viewPadding, viewPadding);
        childLinearLayout.setLayoutParams(params);

        titleView = new TextView(context);
        titleView.setFocusable(false);
        titleView.setFocusableInTouchMode(false);
        titleView.setClickable(false);
        titleView.setId(R.id.abbi_walk_power_mode_promotion_title_row_list);
        titleView.setText("User Attributes title");
        try {
            // Forces left-to-right layout for the title; any Throwable is logged and the row is
            // still built.
            ViewCompat.setLayoutDirection(titleView,ViewCompat.LAYOUT_DIRECTION_LTR);
        }
        catch (Throwable th){
            SdkLogger.error(th.getMessage());
        }

        titleView.setTextColor(Color.parseColor(SdkConstants.darkTextColor));
        titleView.setTextSize(20);

        LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleView.setLayoutParams(titleTextParams);
        titleView.setTextAppearance(context,android.R.style.TextAppearance_Widget_TextView);

        childLinearLayout.addView(titleView);

        valueView = new TextView(context);
        valueView.setId(R.id.abbi_walk_power_mode_promotion_type_row_list);
        // The value sits half the row padding below the title; if toPixels(5) gave 11 pixels, the
        // gap would be 5, since integer division rounds down.
        valueView.setPadding(0, viewPadding / 2, 0, 0);
        valueView.setText("User Attributes value");
        valueView.setTextColor(Color.parseColor(SdkConstants.shadowColor));
        valueView.setTextSize(12);

        LinearLayout.LayoutParams subTitleTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        valueView.setLayoutParams(subTitleTextParams);

        childLinearLayout.addView(valueView);

        rootLayout.addView(childLinearLayout);

        return rootLayout;
    }

    public PromotionListAdapter2(Context context, ArrayList<Pair<String,String>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView = null;

        Pair<String,String> item = items.get(position);
        // Both conditions must hold: ("Public","x") becomes an ordinary row and ("Private","") a
        // header. A null first or second string throws here.
        if((item.first.equals("Public") || item.first.equals("Private")) && item.second.isEmpty()){
            rootView = createHeaderView();
            // findViewById on the header finds the header itself, because the root view carries
            // that id.
            headerView = rootView.findViewById(R.id.abbi_walk_power_mode_list_header_view);
            headerView.setText(item.first);
        }
        else {
            rootView = createRowView();
            titleView = rootView.findViewById(R.id.abbi_walk_power_mode_promotion_title_row_list);
            valueView = rootView.findViewById(R.id.abbi_walk_power_mode_promotion_type_row_list);

            if(titleView != null) {
                titleView.setText(item.first);
            }

            // If no value view is found, the row keeps its placeholder value text.
            if(valueView == null) {
                return rootView;
            }

            valueView.setText(item.second);
        }
        return  rootView;
    }
}
