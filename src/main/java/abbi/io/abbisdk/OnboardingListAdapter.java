/*
 * Builds the cells of an onboarding checklist and styles the progress text and bar shown with it.
 * The constructor reads progress styling from the progressBar object of the sub-promotion JSON. It
 * counts items whose group type is onboarding-list-item as the total, and asks GoalsManager
 * whether each item's completionGoal was reached to build one completed flag per item. It then
 * styles the text and bar from these counts. Later, onCreateViewHolder reads the flags to give
 * completed cells a done look: struck-through, faded text, a done icon and an accessibility label.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * An expansion of the standard promotion adapter that also styles 2 additional views - progress bar and progress text.
 * The adapter also obtains data from the component in order to style these additional views
 */
public class OnboardingListAdapter extends PromotionAdapter2 {
    /**
     * Copies of the constructor arguments, kept for use when cells are created.
     */
    public Context context2;
    public WMPromotionObject promotion2;
    public RelativeLayout.LayoutParams layoutParams2;
    public CtaListener callback2;
    public List items2;
    /**
     * Holds one Boolean per item, in the same order as items2.
     */
    public List completedFlags;
    /**
     * totalItems and completedItems feed the percentage text and the progress bar's max and
     * progress.
     */
    public int totalItems = 0;
    public int completedItems = 0;

    public OnboardingListAdapter(Context context,
                                 List items,
                                 WMPromotionObject promotion,
                                 RelativeLayout.LayoutParams layoutParams,
                                 CtaListener callback,
                                 TextView progressText,
                                 ProgressBar progressBar,
                                 JSONObject subPromotionJSON) {
        super(context, items, promotion, layoutParams, callback);
        this.context2 = context;
        this.promotion2 = promotion;
        this.layoutParams2 = layoutParams;
        this.callback2 = callback;
        this.items2 = items;
        // The size sets only the initial capacity; the list is filled below with add(i, ...), one
        // entry per item index.
        completedFlags = new ArrayList(items2.size());

        // progress bar styling params
        String backgroundColor = "#C2EDD1";
        String barColor = "#00A132";
        String barHeight = "8px";

        // text styling params
        String color = "#000000";
        String fontSize = "16px";
        String fontFamily = "";

        // A failure while reading is logged; values read before it and the remaining defaults are
        // used.
        try {
            JSONObject progressBarJSON = subPromotionJSON.optJSONObject("progressBar");
            // When progressBar is present, a missing colour or bar height keeps the default above;
            // other missing text fields become the empty string.
            if (progressBarJSON != null) {
                backgroundColor = progressBarJSON.optString("background-color", backgroundColor);
                barColor = progressBarJSON.optString("color", barColor);
                barHeight = progressBarJSON.optString("height", barHeight);

                JSONObject progressTextJSON = progressBarJSON.optJSONObject("textProperties");
                if (progressTextJSON != null) {
                    color = progressTextJSON.optString("color", color);
                    fontSize = progressTextJSON.optString("font-size");
                    fontFamily = progressTextJSON.optString("font-family");
                }
            }
        } catch (Exception e) {
            SdkLogger.error("failed to get progress Bar params "+e.getMessage());
        }

        // get total items
        if (items2 != null) {
            for (int i = 0; i< items2.size(); i++) {
                String groupType = null;
                // Only WidgetGroup items carry a group type, so other items never count toward the
                // total.
                if (items2.get(i) instanceof WidgetGroup && ((WidgetGroup)items2.get(i)).getGroupType() != null) {
                    groupType = ((WidgetGroup)items2.get(i)).getGroupType();
                }

                if (groupType != null && groupType.equals("onboarding-list-item")) {
                    totalItems++;
                }
            }
        }

        // populate completed items
        if (items2 != null) {
            for (int i = 0; i < items2.size(); i++) {
                JSONObject style = null;
                // Every non-null item is cast to ContentElement here, so the items must be
                // ContentElement instances.
                if (items2.get(i) != null && ((ContentElement)items2.get(i)).getStyle() != null) {
                    style = ((ContentElement)items2.get(i)).getStyle();
                }

                if (style != null) {
                    // get completion goal from style
                    String completionGoal = style.optString("completionGoal", "");
                    // An item counts as completed when at least one goal matches its
                    // completionGoal. An item without a style is flagged as not completed, so flags
                    // stay aligned with items.
                    if (GoalsManager.getInstance().countMatchingGoals(completionGoal ,
                            "any",
                            null,
                            null,
                            null) > 0) {
                        // Calling add(i, ...) when the list size is i acts as an append, which
                        // keeps index i aligned with items2.
                        completedFlags.add(i, true);

                        // report the reached goal for this item
                        String objRuleId = null;
                        if (items2.get(i) != null && ((ContentElement)items2.get(i)).getUuid() != null) {
                            objRuleId = ((ContentElement)items2.get(i)).getUuid();
                        }
                        if (objRuleId != null) {
                            // The goal event is sent only when the item has a uuid, but the item
                            // counts as completed either way.
                            GoalsManager.getInstance().sendObGoalEvent(promotion2.getPromotionId(), completionGoal, objRuleId);
                        }

                        // Any item with a matched goal is counted here, not only
                        // onboarding-list-item groups.
                        completedItems++;
                    } else {
                        completedFlags.add(i, false);
                    }
                } else {
                    completedFlags.add(i, false);
                }
            }
        }

        // progress text
        if (progressText != null) {
            // The text is styled only after both counts are known, because the percentage uses
            // them.
            styleProgressText(context, progressText, color, fontSize, fontFamily);
        }


        // progress bar
        if (progressBar != null) {
            // progressText is passed so the bar can be laid out below it.
            styleProgressBar(progressBar, progressText, backgroundColor, barColor, barHeight);
        }
    }

    /**
     * Builds the cell for one item through PromotionViewFactory, using itemType as the item's
     * index into items2 and completedFlags. For a completed item whose view is a RelativeLayout
     * with a CtaButton as its first child, the button is restyled; any other view is returned as
     * built.
     */
    @Override
    public PromotionCellViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
        View view = PromotionViewFactory.createView(
                context2,
                promotion2,
                (ContentElement) items2.get(itemType),
                layoutParams2,
                callback2
        );

        // The stored flag is a boxed Boolean, and this cast unboxes it.
        if ((boolean)completedFlags.get(itemType)) {
            if (view instanceof RelativeLayout && ((RelativeLayout) view).getChildAt(0) instanceof CtaButton)  {
                CtaButton buttonView = (CtaButton) ((RelativeLayout) view).getChildAt(0);

                try {
                    CharSequence text = buttonView.getText();
                    // The SpannableString wraps the current text so one span can cover all of it.
                    SpannableString doneText = new SpannableString(text);
                    ViewStyle doneStyle = null;
                    if (items2 != null && items2.get(itemType) instanceof DoneStyledPromotion) {
                        doneStyle = ((DoneStyledPromotion) items2.get(itemType)).getDoneStyle();
                    }
                    // strike through unless the done style turns it off
                    if (doneStyle == null || doneStyle.hasStrikethrough()) {
                        doneText.setSpan(new StrikethroughSpan(),0,doneText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    buttonView.setText(doneText);

                    ViewStyle btnNew = null;
                    if (items2 != null && items2.get(itemType) instanceof DoneStyledPromotion) {
                        btnNew = ((DoneStyledPromotion) items2.get(itemType)).getDoneStyle();
                    }

                    // phi defaults to 0.5 and is replaced by the done style's getAspectRatio value
                    // when there is one; it goes to ViewUtils.withAlpha to fade the text colour.
                    float phi = 0.5f;
                    if (btnNew != null && btnNew.getAspectRatio() != null) {
                        phi = btnNew.getAspectRatio();
                    }

                    int textColor = buttonView.getCurrentTextColor();
                    int newColor = ViewUtils.withAlpha(textColor, phi);
                    buttonView.setTextColor(newColor);
                } catch (Exception e) {
                    SdkLogger.error("failed to get done params "+e.getMessage());
                }

                try {
                    JSONObject doneStyle = null;
                    if (items2 != null) {
                        // A group takes its icon settings from the icon object in its first
                        // widget's style; any other item uses its own style.
                        if (items2.get(itemType) instanceof WidgetGroup) {
                                WidgetGroup props = (WidgetGroup) items2.get(itemType);
                                if (props.getWidgets() != null && props.getWidgets().size() > 0) {
                                    if (((ContentElement) props.getWidgets().get(0)).getStyle() != null) {
                                        doneStyle = ((ContentElement) props.getWidgets().get(0)).getStyle().optJSONObject("icon");
                                    }
                                }
                        } else if (items2.get(itemType) != null && ((ContentElement) items2.get(itemType)).getStyle() != null) {
                            doneStyle = ((ContentElement)items2.get(itemType)).getStyle().optJSONObject("icon");
                        }
                    }

                    if (doneStyle != null) {
                        String doneUrl = doneStyle.optString("doneUrl");
                        // DoneIconTarget sets the loaded bitmap as the button's icon.
                        DoneIconTarget target = new DoneIconTarget(this, buttonView);
                        AssetImageCache.getInstance().loadImage(doneUrl, target);

                        // add accessibility label if exists
                        if (items2.get(itemType) instanceof WidgetGroup &&
                                ((WidgetGroup) items2.get(itemType)).getWidgets() != null &&
                                ((WidgetGroup) items2.get(itemType)).getWidgets().size() > 0) {
                            // The translated label from the first widget wins, and the icon JSON's
                            // doneAccessibilityLabel is the fallback; if both are empty, the
                            // description is left unchanged.
                            String descriptionLabel = LanguageManager.getInstance().translateKey(
                                   ((ContentElement)((WidgetGroup) items2.get(itemType)).getWidgets().get(0)).getTranslatableFields(),
                                    "doneAccessibilityLabel"
                            );

                            if (TextUtils.isEmpty(descriptionLabel)) {
                                descriptionLabel = doneStyle.optString("doneAccessibilityLabel");
                            }

                            if (!TextUtils.isEmpty(descriptionLabel)) {
                                buttonView.setContentDescription(descriptionLabel);
                            }

                        }
                    }
                } catch (Exception e) {
                    SdkLogger.error("failed to get new img "+e.getMessage());
                }
            }
        }

        return new PromotionCellViewHolder(view);
    }

    /**
     * Centres the text horizontally, shows the completed percentage, and applies colour, size and
     * font.
     */
    public final void styleProgressText(Context context, TextView progressText, String color, String fontSize, String fontFamily) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        progressText.setLayoutParams(params);
        // Integer division rounds down, so 2 of 3 shows 66%. A total of zero shows 0%.
        int percentComplete = totalItems > 0 ? (completedItems * 100) / totalItems : 0;
        progressText.setText("Completed " + percentComplete + "%");

        // Color.parseColor throws IllegalArgumentException on a colour it cannot parse; this call
        // is not inside a try, so the exception leaves the method.
        progressText.setTextColor(Color.parseColor(color));

        // A size string such as 16px is parsed by JsonParser.parseSize, scaled by
        // ViewUtils.scaleFontSize and applied in sp units.
        int fontSizeInt = JsonParser.parseSize("fontSize", fontSize, 1);
        fontSizeInt = ViewUtils.scaleFontSize(fontSizeInt);
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeInt);

        try {
            // An empty family keeps the default typeface, and a failed load is logged and also
            // keeps it.
            if (!TextUtils.isEmpty(fontFamily)) {
                progressText.setTypeface(FontCache.getInstance().loadTypeface(context, fontFamily));
            }
        } catch (Exception e) {
            SdkLogger.info("==ERR Failed to apply custom font [" + fontFamily + "] ==> Default Font" + e.getLocalizedMessage());
        }
    }

    /**
     * Lays the bar out at full width below the text, sets its height, scale and colours, and fills
     * it to completedItems out of totalItems.
     */
    public final void styleProgressBar(ProgressBar progressBar, TextView progressText, String backgroundColor, String barColor, String barHeight) {
        int height = JsonParser.parseSize("height", barHeight, 1);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                height
        );
        if (progressText != null) {
            params.addRule(RelativeLayout.BELOW, progressText.getId());
        }

        // The vertical scale is the parsed height over 14; if parseSize gives 8 for the default
        // 8px, the scale is 8/14, about 0.57.
        progressBar.setScaleY(JsonParser.parseSize("height", barHeight, 1) / 14f);
        progressBar.setLayoutParams(params);
        // With max equal to totalItems, each completed item fills one step of the bar.
        progressBar.setMax(totalItems);

        // The progress drawable must be a LayerDrawable with at least three layers; layer 0 is
        // tinted as the background and layer 2 as the bar.
        LayerDrawable progressBarDrawable = (LayerDrawable) progressBar.getProgressDrawable();
        Drawable background = progressBarDrawable.getDrawable(0);
        Drawable bar = progressBarDrawable.getDrawable(2);
        background.setColorFilter(Color.parseColor(backgroundColor), PorterDuff.Mode.SRC);
        bar.setColorFilter(Color.parseColor(barColor), PorterDuff.Mode.SRC_IN);

        // This adds to the current progress, and ProgressBar clamps the result to the range 0 to
        // max.
        progressBar.incrementProgressBy(completedItems);
    }
}
