/*
 * Builds and binds rows for a list of promotions, drawing each row in code, and narrows the list
 * by text, by type, by published state and by label. The constructor makes the displayed list, the
 * text-filter result and the type-filter result one shared list object, the one the caller passed
 * in. allPromotions keeps a fixed copy, and searchBase holds the set that text search runs over.
 * filterByTypes rebuilds the shared list from allPromotions and then resets searchBase to that
 * result, so a later filterByText searches only within the chosen types. The integer mode picks
 * which parts a row has: a status dot and type label, a checkbox, or a button.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionClass;
import abbi.io.abbisdk.model.WMPromotionObject;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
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
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Each filter edits the shared list in place and calls notifyDataSetChanged, so the list view
 * redraws from getCount and getView.
 */
public class PromotionAdapter extends BaseAdapter {

    /**
     * The list that getCount, getItem and getView read; it is the same object the caller passed
     * in, so filtering changes the caller's list too.
     */
    public ArrayList<WMPromotionObject> promotions;
    /**
     * Same object as promotions; filterByText clears and refills it.
     */
    public ArrayList<WMPromotionObject> visiblePromotions;
    /**
     * Same object as promotions; filterByTypes clears and refills it.
     */
    public ArrayList<WMPromotionObject> filteredPromotions;
    /**
     * A copy taken at construction and not changed here; it is the full set that type filtering
     * starts from.
     */
    public ArrayList<WMPromotionObject> allPromotions;
    /**
     * Base for text search: first a copy of every promotion, then replaced by each filterByTypes
     * result.
     */
    public ArrayList<WMPromotionObject> searchBase;
    public Context context;
    /**
     * Views of the row being built or bound. createRowView points them at a new row's views, and
     * getView looks them up again on a recycled row, so they only hold for the current getView
     * call.
     */
    public TextView titleView;
    public TextView typeView;
    public ImageView imageView;
    public CheckBox checkBox;
    public Button showButton;
    /**
     * Picks the row layout: 4 drops the dot and type label, 2 and 4 add a checkbox, 1 and 2 show
     * the promotion class, and 6 and 7 add a button.
     */
    public int mode = 0;
    /**
     * Checkbox states keyed by promotion id, read by getView in modes 2 and 4; the map is held by
     * reference, so changes made by its owner show on the next redraw.
     */
    public final HashMap<String, Boolean> checkedStates;

    public PromotionAdapter(Context context, ArrayList<WMPromotionObject> promotions, int mode, HashMap<String, Boolean> checkedStates) {
        this.context = context;
        this.promotions = promotions;
        this.visiblePromotions = promotions;
        this.filteredPromotions = promotions;
        // These are copies, unlike the three aliases above, so clearing the shared list in a
        // filter does not lose the full set.
        this.allPromotions = new ArrayList<>(visiblePromotions);
        this.searchBase = new ArrayList<>(visiblePromotions);
        this.mode = mode;
        this.checkedStates = checkedStates;
    }

    @Override
    public int getCount() {
        return promotions.size();
    }

    @Override
    public Object getItem(int i) {
        return promotions.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are parsed as decimal numbers; a null or empty id gives 0, so several such rows
        // share id 0.
        return TextUtils.isEmpty(promotions.get(i).getPromotionId()) ? 0 : Long.parseLong(promotions.get(i).getPromotionId());
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Any failure while binding is logged, and the row is returned as far as it was filled.
        try {
            // A new row sets the view fields as it is built. On a recycled row they are looked up
            // by id, and any part that row lacks, such as a checkbox outside modes 2 and 4, comes
            // back null and is skipped below.
            if (view == null) {
                view = createRowView();
            } else {
                titleView = view.findViewById(R.id.abbi_walk_power_mode_promotion_title_row_list);
                typeView = view.findViewById(R.id.abbi_walk_power_mode_promotion_type_row_list);
                imageView = view.findViewById(R.id.abbi_walk_power_mode_image_view);
                checkBox = view.findViewById(R.id.abbi_walk_power_mode_check_box_view);
                showButton = view.findViewById(R.id.abbi_walk_power_mode_show_button_view);
            }

            WMPromotionObject promotion = promotions.get(i);
            if (promotion != null) {
                if (titleView != null) {
                    titleView.setText(promotion.getName());
                }

                if (mode != 4) {

                    // In other modes the type label keeps the placeholder text set when the row
                    // was built.
                    if (mode == 2 || mode == 1) {
                        if (promotion.getCls() != null && typeView != null) {
                            typeView.setText(promotion.getCls().getDisplayName());
                        }
                    }

                    if (imageView != null) {
                        // Active promotions get one dot color and inactive ones another.
                        if (promotion.isActive()) {
                            imageView.setImageDrawable(createDotDrawable("#FF00EB97"));
                        } else {
                            imageView.setImageDrawable(createDotDrawable("#FFFF6060"));
                        }
                    }
                }

                if (checkBox != null) {
                    if (mode == 2 || mode == 4) {
                        // The state is set on every bind, and is false when the id has no entry,
                        // because a recycled row still shows the previous promotion's check.
                        Boolean storedState = checkedStates.get(promotion.getPromotionId());
                        if (null != storedState) {
                            checkBox.setChecked(storedState);
                        } else {
                            checkBox.setChecked(false);
                        }
                    }
                }
            }
            if (null != showButton) {
                if ((mode == 6 || mode == 7)) {
                    showButton.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            SdkLogger.error("failed to getView " + e.getMessage());
        }

        return view;
    }

    /**
     * Returns a filled circle 23 dp across; Color.parseColor throws IllegalArgumentException on a
     * string it cannot read, such as one without the leading #.
     */
    public final GradientDrawable createDotDrawable(String color) {

        GradientDrawable dotDrawable = new GradientDrawable();
        dotDrawable.setShape(GradientDrawable.OVAL);
        int sizeInPixels = (ViewUtils.dpToPx(23));
        dotDrawable.setSize(sizeInPixels, sizeInPixels);
        dotDrawable.setColor(Color.parseColor(color));

        return dotDrawable;
    }

    /**
     * Builds one row: a horizontal strip at the start holds an optional dot and a vertical stack
     * of title and optional type label, with a checkbox or button pinned right depending on mode.
     * It also points the view fields at the new views, which getView then fills.
     */
    public final RelativeLayout createRowView() {
        RelativeLayout listRow;
        LinearLayout labelContainer;
        LinearLayout labelContainerLayout;
        LinearLayout imageViewContainer;

        ViewGroup.LayoutParams labelContainerParams;
        RelativeLayout.LayoutParams checkboxParams;
        RelativeLayout.LayoutParams typeViewParams;
        RelativeLayout.LayoutParams titleViewParams;
        RelativeLayout.LayoutParams labelContainerLayoutParams;
        LinearLayout.LayoutParams imageViewParams;
        labelContainerLayout = new LinearLayout(context);
        labelContainer = new LinearLayout(context);
        imageViewContainer = new LinearLayout(context);
        int padding = (ViewUtils.dpToPx(5));
        listRow = new RelativeLayout(context);
        // Children cannot take focus, so a tap reaches the list item itself rather than the
        // checkbox or button.
        listRow.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Side padding is 7 raw pixels, while top and bottom use the 5 dp value.
        listRow.setPadding(7, padding, 7, padding);
        labelContainerLayout.setOrientation(LinearLayout.HORIZONTAL);

        imageViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int imagePadding = (ViewUtils.dpToPx(15));
        imageViewContainer.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
        imageViewParams.gravity = Gravity.CENTER;
        imageViewContainer.setLayoutParams(imageViewParams);
        imageView = new ImageView(context);
        imageView.setId(R.id.abbi_walk_power_mode_image_view);
        imageViewContainer.addView(imageView);

        labelContainerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelContainer.setOrientation(LinearLayout.VERTICAL);
        labelContainer.setPadding(padding, 0, padding, 0);
        labelContainer.setLayoutParams(labelContainerParams);

        titleViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView = new TextView(context);
        titleView.setFocusable(false);
        titleView.setFocusableInTouchMode(false);
        titleView.setClickable(false);
        titleView.setId(R.id.abbi_walk_power_mode_promotion_title_row_list);
        titleView.setText("promotion title");
        // Layout direction is forced left-to-right; a failure here is only logged, so the row is
        // still built.
        try {
            ViewCompat.setLayoutDirection(titleView, ViewCompat.LAYOUT_DIRECTION_LTR);
        } catch (Throwable e) {
            SdkLogger.error(e.getMessage());
        }

        titleView.setTextColor(Color.parseColor(SdkConstants.darkTextColor));
        titleView.setTextSize(20);
        titleView.setLayoutParams(titleViewParams);
        labelContainer.addView(titleView);

        typeViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        typeView = new TextView(context);
        typeView.setId(R.id.abbi_walk_power_mode_promotion_type_row_list);
        typeView.setPadding(0, padding / 2, 0, 0);
        typeView.setText("promotion type");
        typeView.setTextColor(Color.parseColor(SdkConstants.shadowColor));
        typeView.setTextSize(12);
        typeView.setLayoutParams(typeViewParams);
        typeViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.abbi_walk_power_mode_promotion_title_row_list);

        // In mode 4 the type label and dot container are built but never attached, which is why
        // getView skips them in that mode.
        if (mode != 4) {
            labelContainer.addView(typeView);
        }
        if (mode != 4) {
            labelContainerLayout.addView(imageViewContainer);
        }
        labelContainerLayout.addView(labelContainer);
        labelContainerLayout.setGravity(Gravity.CENTER_VERTICAL);
        labelContainerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        try {
            listRow.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } catch (Throwable e) {
            SdkLogger.error(e.getMessage());
        }
        listRow.setTextDirection(View.TEXT_DIRECTION_LTR);

        // Keeps the labels from running under the checkbox, which sits at the right edge.
        labelContainerLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.abbi_walk_power_mode_check_box_view);
        labelContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        labelContainerLayout.setLayoutParams(labelContainerLayoutParams);

        labelContainerLayoutParams.setMargins(0, 0, padding, 0);
        listRow.addView(labelContainerLayout);

        if (mode == 2 || mode == 4) {
            checkBox = new CheckBox(context);
            checkBox.setGravity(Gravity.CENTER);
            checkBox.setId(R.id.abbi_walk_power_mode_check_box_view);
            checkBox.setPadding(padding, padding, padding * 2, padding);
            checkboxParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            checkboxParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            checkboxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            checkBox.setLayoutParams(checkboxParams);
            // The box cannot be toggled by touch; its state comes only from checkedStates in
            // getView.
            checkBox.setFocusable(false);
            checkBox.setFocusableInTouchMode(false);
            checkBox.setClickable(false);
            // Unchecked boxes take the disabled color and checked ones the highlight color.
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_checked},
                            new int[]{android.R.attr.state_checked}
                    },
                    new int[]{
                            Color.parseColor(SdkConstants.disabledColor),
                            Color.parseColor(SdkConstants.highlightColor)
                    }
            );

            CompoundButtonCompat.setButtonTintList(checkBox, colorStateList);

            listRow.addView(checkBox);
        }
        if (mode == 6 || mode == 7) {
            showButton = new Button(context);
            showButton.setBackgroundColor(Color.TRANSPARENT);
            showButton.setGravity(Gravity.CENTER);
            showButton.setId(R.id.abbi_walk_power_mode_show_button_view);
            showButton.setPadding(padding, padding, padding * 2, padding);
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            showButton.setLayoutParams(buttonParams);
            showButton.setFocusable(false);
            showButton.setFocusableInTouchMode(false);
            showButton.setClickable(false);
            // Mode 6 labels the button Recapture and mode 7 labels it Show.
            if (mode == 6) {
                showButton.setText("Recapture");
            } else {
                showButton.setText("Show");
            }

            listRow.addView(showButton);
        }
        return listRow;
    }

    /**
     * Keeps promotions whose label ids include labelId read as a long; promotions with no labels
     * are dropped. For labelId "12", a promotion labelled 12 and 40 is kept, and one labelled 40
     * alone is not. A non-numeric labelId throws NumberFormatException.
     */
    public final ArrayList<WMPromotionObject> filterByLabel(ArrayList<WMPromotionObject> listToFilterOn, String labelId) {
        ArrayList<WMPromotionObject> filteredByTypesListLabels = new ArrayList<>();
        for (WMPromotionObject promotion : listToFilterOn) {
            if (promotion.getLabels() != null) {
                if (promotion.getLabels().contains(Long.parseLong(labelId))) {
                    filteredByTypesListLabels.add(promotion);
                }
            }
        }
        return filteredByTypesListLabels;
    }

    /**
     * "Published" keeps active promotions and "Not Published" keeps inactive ones, so both
     * together keep all. Any other entry, including "Published by link", matches nothing here, so
     * types holding only that value yields an empty list.
     */
    public final ArrayList<WMPromotionObject> filterByPublished(ArrayList<WMPromotionObject> listToFilterOn, ArrayList<String> types) {
        ArrayList<WMPromotionObject> filteredByPublishedList = new ArrayList<>();
        for (WMPromotionObject promotion : listToFilterOn) {
            if ((types.contains("Published") && promotion.isActive())
                    || (types.contains("Not Published") && !promotion.isActive())) {
                filteredByPublishedList.add(promotion);
            }
        }
        return filteredByPublishedList;
    }

    /**
     * Matching on the name ignores case, using the default locale; the id is checked for the
     * lowered text as given. For "wel", a promotion named "Welcome Tour" matches. Empty text
     * restores the whole searchBase.
     */
    public void filterByText(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // Clearing this also empties promotions, since both name the same list, so the view shows
        // only what is added back.
        visiblePromotions.clear();
        if (charText.length() == 0) {
            visiblePromotions.addAll(searchBase);
        } else {
            for (WMPromotionObject promotion : searchBase) {
                if ((null != promotion.getName() && promotion.getName().toLowerCase(Locale.getDefault()).contains(charText))
                        || promotion.getPromotionId().contains(charText)) {
                    visiblePromotions.add(promotion);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Runs three stages in order: type, then published state, then label. Each stage runs only if
     * types names one of its values; otherwise it passes its input through. Example: ["Walk-Thru",
     * "Published"] keeps walk-thrus, then the active ones among them, and with no label name
     * matching, the result is the active walk-thrus.
     */
    public void filterByTypes(ArrayList<String> types) {
        try {
            ArrayList<WMPromotionObject> filteredByTypesList = new ArrayList<>();
            ArrayList<WMPromotionObject> filteredByPublishedList = new ArrayList<>();
            Set<WMPromotionObject> filteredByLabels = new HashSet<>();
            filteredPromotions.clear();
            // An empty selection shows every promotion.
            if (types.isEmpty()) {
                filteredPromotions.addAll(allPromotions);
            } else {
                if (types.contains("Smart Walk-Thru") || types.contains("Walk-Thru")
                        || types.contains("ShoutOut") || types.contains("Launcher")
                        || types.contains("Survey")) {
                    filteredByTypesList.addAll(filterByType(allPromotions, types));
                } else {
                    filteredByTypesList.addAll(allPromotions);
                }
                if (types.contains("Published") || types.contains("Published by link")
                        || types.contains("Not Published")) {
                    filteredByPublishedList.addAll(filterByPublished(filteredByTypesList, types));
                } else {
                    filteredByPublishedList.addAll(filteredByTypesList);
                }
                // Label names and ids come from PromotionRegistry; an entry in types that equals a
                // label name turns on label filtering.
                ArrayList<CampaignLabel> labelList = PromotionRegistry.getInstance().getCachedPromotions();

                if (!labelList.isEmpty()) {
                    boolean labelFilterApplied = false;
                    for (int i = 0; i < labelList.size(); i++) {
                        if (types.contains(labelList.get(i).getName())) {
                            // Matches from several labels are joined in a set, so a promotion with
                            // two selected labels appears once; the set does not keep list order.
                            filteredByLabels.addAll(filterByLabel(filteredByPublishedList, labelList.get(i).getId()));
                            labelFilterApplied = true;
                        }
                    }
                    if (labelFilterApplied) {
                        filteredPromotions.addAll(filteredByLabels);
                    } else {
                        filteredPromotions.addAll(filteredByPublishedList);
                    }
                } else {
                    filteredPromotions.addAll(filteredByPublishedList);
                }
            }
            // Search now runs within this result, and any earlier text filter is dropped because
            // the shared list was rebuilt from allPromotions.
            searchBase.clear();
            searchBase = new ArrayList<>(filteredPromotions);
            notifyDataSetChanged();
        } catch (Exception e) {
            // If a step throws after the clear, the shared list keeps what was added so far, and
            // searchBase is left unchanged.
            SdkLogger.error("failed to filter campaigns " + e.getMessage());
        }
    }

    /**
     * Keeps promotions whose class matches a selected type name; "Survey" accepts both
     * NATIVE_SURVEY and SURVEY, and promotions without a class are dropped.
     */
    public final ArrayList<WMPromotionObject> filterByType(ArrayList<WMPromotionObject> listToFilterOn, ArrayList<String> types) {
        ArrayList<WMPromotionObject> filteredByTypesList = new ArrayList<>();
        for (WMPromotionObject promotion : listToFilterOn) {
            if (promotion.getCls() != null) {
                if ((types.contains("Smart Walk-Thru") && promotion.getCls().equals(PromotionClass.SWT))
                        || (types.contains("Walk-Thru") && promotion.getCls().equals(PromotionClass.WALKTHROUGH))
                        || (types.contains("ShoutOut") && promotion.getCls().equals(PromotionClass.PROMOTION))
                        || (types.contains("Launcher") && promotion.getCls().equals(PromotionClass.LAUNCHER))
                        || (types.contains("Survey") && (promotion.getCls().equals(PromotionClass.NATIVE_SURVEY) || promotion.getCls().equals(PromotionClass.SURVEY)))) {

                    filteredByTypesList.add(promotion);
                }
            }
        }
        return filteredByTypesList;
    }

}
