/*
 * Base list adapter for choosing screen objects, which builds each row's views in code, loads an
 * icon per row from the asset cache and filters by search text. items and filteredItems are one
 * list object, so filter rewrites what getCount and getItem return. allItems is a snapshot taken
 * at construction, and every filter run starts from it. Because BaseAdapter's getView is not
 * implemented here, subclasses supply it and use the row builders and view fields.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.CompoundButtonCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public abstract class PromotionListAdapter extends BaseAdapter {

    /**
     * Same list object as items, so filter clears and refills it in place.
     */
    public List filteredItems;
    public Context context;
    /**
     * This is also the caller's own list, so filtering changes the list that was passed in.
     */
    public List items;
    /**
     * Copied once in the constructor, so later changes to items are not seen by filter.
     */
    public List allItems;
    public HashMap extras;
    /**
     * These view fields are overwritten by each createRowView or createButtonRow call, so they
     * always point to the most recently built row.
     */
    public ImageView imageView;
    public TextView titleView;
    public TextView typeView;
    public CheckBox checkBox;
    public Button showButton;
    public PromotionListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        this.filteredItems=items;
        this.allItems =new ArrayList(filteredItems);

    }

    /**
     * Builds a card with an icon holder and a title/type column on the left and a checkbox on the
     * right. Descendant focus is blocked, and the title and checkbox are made non-focusable and
     * non-clickable, so taps reach the list row and the checkbox is set only from code.
     */
    public RelativeLayout createRowView() {
        int margins = 5;
        // Margins are given in dp and converted to pixels for the current screen density.
        int rowMargins = ViewUtils.dpToPx(margins);
        RelativeLayout card = new RelativeLayout(context);
        card.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Horizontal padding is 7 raw pixels, while vertical padding is 5 dp converted to pixels.
        card.setPadding(7, rowMargins, 7, rowMargins);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout imageHolder = new LinearLayout(context);
        LinearLayout.LayoutParams imageHolderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int imageMargins = ViewUtils.dpToPx(15);
        imageHolder.setPadding(imageMargins, imageMargins, imageMargins, imageMargins);
        imageHolderParams.gravity = Gravity.CENTER;
        imageHolder.setLayoutParams(imageHolderParams);
        imageView = new ImageView(context);
        imageView.setId(R.id.abbi_walk_power_mode_image_view);
        imageHolder.addView(imageView);
        LinearLayout titleHolder = new LinearLayout(context);
        ViewGroup.LayoutParams titleHolderParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleHolder.setOrientation(LinearLayout.VERTICAL);
        titleHolder.setPadding(rowMargins, 0, rowMargins, 0);
        titleHolder.setLayoutParams(titleHolderParams);
        titleView = new TextView(context);
        titleView.setFocusable(false);
        titleView.setFocusableInTouchMode(false);
        titleView.setClickable(false);
        titleView.setId(R.id.abbi_walk_power_mode_promotion_title_row_list);
        titleView.setText("title");

        // The layout-direction call is wrapped so that a failure is only logged and the row is
        // still built.
        try {
            ViewCompat.setLayoutDirection(titleView, ViewCompat.LAYOUT_DIRECTION_LTR);
        } catch (Throwable ex) {
            SdkLogger.error(ex.getMessage());
        }

        titleView.setTextColor(Color.parseColor(SdkConstants.darkTextColor));
        titleView.setTextSize(20);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(titleParams);
        titleHolder.addView(titleView);


        typeView = new TextView(context);
        typeView.setId(R.id.abbi_walk_power_mode_promotion_type_row_list);
        // Half the row margin separates the type line from the title.
        typeView.setPadding(0, rowMargins / 2, 0, 0);
        typeView.setText("type");
        typeView.setTextColor(Color.parseColor(SdkConstants.shadowColor));
        typeView.setTextSize(12);
        RelativeLayout.LayoutParams typeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        typeParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.abbi_walk_power_mode_promotion_title_row_list);
        typeView.setLayoutParams(typeParams);
        titleHolder.addView(typeView);

        row.addView(imageHolder);
        row.addView(titleHolder);
        row.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        try {
            card.setLayoutDirection(ViewCompat.LAYOUT_DIRECTION_LTR);
            card.setTextDirection(View.TEXT_DIRECTION_LTR);
        } catch (Throwable ex) {
            SdkLogger.error(ex.getMessage());
        }

        // The row is placed left of the checkbox by id so long titles stop before it;
        // RelativeLayout resolves this by id among the card's children, so adding the checkbox
        // later does not matter.
        cardParams.addRule(RelativeLayout.LEFT_OF, R.id.abbi_walk_power_mode_check_box_view);
        cardParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        row.setLayoutParams(cardParams);
        // Margins set after setLayoutParams still apply, because the row holds this same params
        // object.
        cardParams.setMargins(0, 0, rowMargins, 0);
        card.addView(row);
        checkBox = new CheckBox(context);
        checkBox.setGravity(Gravity.CENTER);
        checkBox.setId(R.id.abbi_walk_power_mode_check_box_view);
        checkBox.setPadding(rowMargins, rowMargins, rowMargins * 2, rowMargins);
        RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        checkBoxParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        checkBox.setLayoutParams(checkBoxParams);
        checkBox.setFocusable(false);
        checkBox.setFocusableInTouchMode(false);
        checkBox.setClickable(false);

        // A leading minus marks a state that must be absent, so the first entry matches unchecked
        // boxes (disabled color) and the second matches checked boxes (highlight color).
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };

        int[] checkboxColors = new int[]{
                Color.parseColor(SdkConstants.disabledColor),
                Color.parseColor(SdkConstants.highlightColor)
        };
        ColorStateList colorStateList = new ColorStateList(states, checkboxColors);
        // CompoundButtonCompat applies the tint list on older platform versions as well.
        CompoundButtonCompat.setButtonTintList(checkBox, colorStateList);

        card.addView(checkBox);

        return card;
    }

    public void loadImage(ImageView imageView,Boolean isScreenObject) {
        // Picks the visible icon for screen objects and the invisible one otherwise; the bitmap
        // arrives through PromotionImageTarget's onBitmapLoaded.
        ImageViewTarget target = new PromotionImageTarget(this,imageView);
        String iconPath=isScreenObject?IconPaths.visibleIconPath:IconPaths.invisibleIconPath;
        AssetImageCache.getInstance().loadImage(iconPath, target);
    }

    public  void filter(String charText) {
        // The query is lower-cased with the default locale; an empty query brings back every item
        // from allItems.
        charText = charText.toLowerCase(Locale.getDefault());
        List newList = new ArrayList();
        if (charText.length() == 0) {
            newList.addAll(allItems);
        } else {
            // Every item must be a ScreenObject, or the assignment in the loop throws
            // ClassCastException.
            Iterator<ScreenObject> iterator = allItems.iterator();
            while (iterator.hasNext()) {
                ScreenObject element = iterator.next();
                String label=element.getLabel()!=null?element.getLabel():"";
                // Labels match without regard to case, with a null label treated as empty text;
                // names are compared as they are against the lowered query. For example, "Log"
                // becomes "log" and matches the label "Login button".
                if (label.toLowerCase(Locale.getDefault())
                        .contains(charText) ||
                        String.valueOf(element.getName()).contains(charText)) {
                    newList.add(element);
                }
            }
        }
        // Only a changed result rewrites the shared list and posts a redraw to the main looper, so
        // repeating the same query causes no refresh.
        if(!newList.equals(filteredItems)) {
            filteredItems.clear();
            filteredItems.addAll(newList);
            new Handler(Looper.getMainLooper()).post(new NotifyDataSetChangedTask(this));
        }
    }


    /**
     * Filled circle 23 dp wide and high in the given color; Color.parseColor throws
     * IllegalArgumentException for a string it cannot parse.
     */
    public GradientDrawable createDot(String color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        int dotSize = 23;
        int circleSize = ViewUtils.dpToPx(dotSize);
        gradientDrawable.setSize(circleSize, circleSize);
        gradientDrawable.setColor(Color.parseColor(color));
        return gradientDrawable;
    }

    /**
     * Same card layout as createRowView, but with a single title line and a "Show" button on the
     * right in place of the checkbox. The button is added before the row, and the row's LEFT_OF
     * rule keeps the text clear of it.
     */
    public RelativeLayout createButtonRow() {
        int margins=5;
        int rowMargins=ViewUtils.dpToPx(margins);
        RelativeLayout card = new RelativeLayout(context);
        card.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        card.setPadding(7, rowMargins, 7, rowMargins);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout imageHolder = new LinearLayout(context);
        LinearLayout.LayoutParams imageHolderParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int imageMargins=ViewUtils.dpToPx(15);
        imageHolder.setPadding(imageMargins, imageMargins, imageMargins, imageMargins);
        imageHolderParams.gravity= Gravity.CENTER;
        imageHolder.setLayoutParams(imageHolderParams);
        imageView = new ImageView(context);
        imageView.setId(R.id.abbi_walk_power_mode_image_view);
        imageHolder.addView(imageView);
        LinearLayout titleHolder = new LinearLayout(context);
        ViewGroup.LayoutParams titleHolderParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleHolder.setOrientation(LinearLayout.VERTICAL);
        titleHolder.setPadding(rowMargins, 0, rowMargins, 0);
        titleHolder.setLayoutParams(titleHolderParams);
        titleView = new TextView(context);
        titleView.setFocusable(false);
        titleView.setFocusableInTouchMode(false);
        titleView.setClickable(false);
        titleView.setId(R.id.abbi_walk_power_mode_promotion_title_row_list);
        titleView.setText("promotion title");

        try {
            ViewCompat.setLayoutDirection(titleView, ViewCompat.LAYOUT_DIRECTION_LTR);
        } catch (Throwable ex) {
            SdkLogger.error(ex.getMessage());
        }

        titleView.setTextColor(Color.parseColor(SdkConstants.darkTextColor));
        titleView.setTextSize(SdkConstants.defaultCount);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(titleParams);
        titleHolder.addView(titleView);
        row.addView(imageHolder);
        row.addView(titleHolder);
        row.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        try {
            card.setLayoutDirection(ViewCompat.LAYOUT_DIRECTION_LTR);
            card.setTextDirection(View.TEXT_DIRECTION_LTR);
        } catch (Throwable ex) {
            SdkLogger.error(ex.getMessage());
        }

        cardParams.addRule(RelativeLayout.LEFT_OF, R.id.abbi_walk_power_mode_show_button_view);
        cardParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        row.setLayoutParams(cardParams);
        cardParams.setMargins(0, 0, rowMargins, 0);
        showButton = new Button(context);
        showButton.setBackgroundColor(Color.TRANSPARENT);
        showButton.setGravity(Gravity.CENTER);
        showButton.setTextColor(Color.parseColor(SdkConstants.primaryColor));
        showButton.setId(R.id.abbi_walk_power_mode_show_button_view);
        showButton.setPadding(rowMargins, rowMargins, rowMargins * 2, rowMargins);
        RelativeLayout.LayoutParams showButtonParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        showButtonParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        showButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        showButton.setLayoutParams(showButtonParams);
        showButton.setFocusable(false);
        showButton.setFocusableInTouchMode(false);
        showButton.setClickable(false);
        showButton.setText("Show");
        showButton.setTextSize(SdkConstants.defaultCount);
        card.addView(showButton);
        card.addView(row);
        return card;

    }
    @Override
    public int getCount() {
        // Counts items, which after filter holds the filtered results.
        return items.size();
    }
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Uses the item's name parsed as a long, or -1 when the name is null; a name that is not a
        // number makes parseLong throw NumberFormatException.
        return ((ScreenObject) items.get(position)).getName()!=null? Long.parseLong(((ScreenObject) items.get(position)).getName()):-1;
    }
}
