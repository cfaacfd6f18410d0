/*
 * Builds Android view trees for promotion content. createView picks a builder from the group's
 * type; the builders create containers, apply the style parsed from the group, and hand each child
 * back to PromotionViewFactory.createView, so the tree is built recursively. Each builder reads
 * the layout params back after PromotionViewFactory.applyStyle and casts them to
 * RelativeLayout.LayoutParams, so it relies on that call to install that type. List-like groups
 * become a DividerRecyclerView with an adapter, and carousels become a pager.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

import org.json.JSONObject;

public abstract class PromotionViewFactory2 {
    /**
     * The widget must be a WidgetGroup. Any other type fails the cast; the exception is logged and
     * null is returned, as it is for any other exception raised while building.
     */
    public static View createView(Context context, WMPromotionObject promotionObject, ContentElement widget,
                           RelativeLayout.LayoutParams params, CtaListener listener) {
        View view = null;
        try {
            WidgetGroup group = (WidgetGroup) widget;
            ViewStyle style = ViewStyleParser.parseStyle(group.getStyle());
            // A null group type is mapped to "", which lands in the default branch. The types
            // "onboarding-list-item", "list-header" and "list-item" share one builder.
            switch (group.getGroupType() != null ? group.getGroupType() : "") {
                case "list":
                    view = createListView(context, promotionObject, group, params, listener, style);
                    break;
                case "onboarding-list":
                    view = createOnboardingList(context, promotionObject, group, params, listener, style);
                    break;
                case "survey-item":
                    view = createSurveyItem(context, promotionObject, group, params, listener, style);
                    break;
                case "carousel":
                    view = createCarousel(context, promotionObject, group, params, listener, style);
                    break;
                case "onboarding-list-item":
                case "list-header":
                case "list-item":
                    view = createListItemView(context, promotionObject, group, params, listener, style);
                    break;
                default:
                    RelativeLayout contentLayout = new RelativeLayout(context);
                    PromotionViewFactory.applyStyle(contentLayout, params, style);
                    List<ContentElement> children = group.getWidgets();
                    if (children != null) {
                        for (ContentElement w : children) {
                            // Every child is given the container's own params object, not a copy
                            // of it.
                            final RelativeLayout.LayoutParams childParams = (RelativeLayout.LayoutParams)
                                                                            contentLayout.getLayoutParams();
                            contentLayout.addView(PromotionViewFactory.createView(context,
                                                                                  promotionObject, w, childParams, listener));
                        }
                    }
                    view = contentLayout;
            }
        } catch (Exception ex) {
            SdkLogger.error(ex.getMessage());
        }
        return view;
    }

    /**
     * The group must also be an IndicatorStyle. A failed cast is not caught here but propagates to
     * createView, which logs it and returns null. The pager is added even when there are no
     * widgets; in that case it simply gets no adapter.
     */
    public static View createCarousel(Context context, WMPromotionObject promotionObject, WidgetGroup widgetGroup,
                                       RelativeLayout.LayoutParams params, CtaListener listener,
                                       final ViewStyle style) {
        RelativeLayout contentLayout = new RelativeLayout(context);
        PromotionViewFactory.applyStyle(contentLayout, params, style);
        IndicatorStyle indicatorStyle = (IndicatorStyle) widgetGroup;
        final ViewPager viewPager = new PromotionTabPager(context, promotionObject.getDirection(), indicatorStyle, listener);
        contentLayout.addView(viewPager);
        if (indicatorStyle.getWidgets() != null) {
            final PagerAdapter2 promotionAdapter = new PagerAdapter2(context, indicatorStyle.getWidgets(), promotionObject,
                                                                     (RelativeLayout.LayoutParams) contentLayout.getLayoutParams(),
                                                                     listener, promotionObject.getDirection());
            viewPager.setAdapter(promotionAdapter);
        }
        return contentLayout;
    }

    /**
     * Divider and scrollbar setup sit in a catch of Throwable, so a failure there, such as a null
     * direction, is logged and the list is still styled and returned. With "rtl" the scrollbar
     * goes on the left; with any other direction it goes on the right.
     */
    public static View createListView(Context context, WMPromotionObject promotionObject,
                                       WidgetGroup group, RelativeLayout.LayoutParams params,
                                       CtaListener listener, final ViewStyle style) {
        final DividerRecyclerView dividerRecyclerView = new DividerRecyclerView(context);
        try {
            if (style.getBorder() != null)
                dividerRecyclerView.setDivider(style.getBorder());

            dividerRecyclerView.setVerticalScrollBarEnabled(true);
            dividerRecyclerView.setVerticalScrollbarPosition(promotionObject.getDirection().equals("rtl")
                                                             ? View.SCROLLBAR_POSITION_LEFT
                                                             : View.SCROLLBAR_POSITION_RIGHT);
        } catch (Throwable e) {
            SdkLogger.error(e.getMessage());
        }
        PromotionViewFactory.applyStyle(dividerRecyclerView, params, style);
        if (group.getWidgets() != null) {
            // The adapter receives the params that applyStyle left on the recycler view.
            final PromotionAdapter2 promotionAdapter = new PromotionAdapter2(context, group.getWidgets(),
                                                                             promotionObject, (RelativeLayout.LayoutParams) dividerRecyclerView
                                                                                     .getLayoutParams(),
                                                                             listener);
            dividerRecyclerView.setAdapter(promotionAdapter);
        }
        return dividerRecyclerView;
    }

    /**
     * The container's margins are zeroed after styling, so the row's own margins are dropped. Each
     * child is styled twice: once inside PromotionViewFactory.createView and again here with its
     * own parsed style. Children that come back null are skipped, whereas the default and survey
     * branches add them without a check.
     */
    public static View createListItemView(Context context, WMPromotionObject promotionObject,
                                           WidgetGroup group, RelativeLayout.LayoutParams params,
                                           CtaListener listener, final ViewStyle style) {
        RelativeLayout contentLayout = new RelativeLayout(context);
        PromotionViewFactory.applyStyle(contentLayout, params, style);
        final RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        contentParams.setMargins(0, 0, 0, 0);
        contentLayout.setLayoutParams(contentParams);
        List<ContentElement> children = group.getWidgets();
        if (children != null) {
            for (ContentElement w : children) {
                ViewStyle childStyle = ViewStyleParser.parseStyle(w.getStyle());
                final RelativeLayout.LayoutParams childParams = (RelativeLayout.LayoutParams)
                                                                contentLayout.getLayoutParams();
                final View child = PromotionViewFactory.createView(context, promotionObject, w, childParams, listener);
                if (child != null) {
                    PromotionViewFactory.applyStyle(child, (RelativeLayout.LayoutParams) contentLayout.getLayoutParams(),
                                                    childStyle);
                    contentLayout.addView(child);
                }
            }
        }
        return contentLayout;
    }

    /**
     * Reads "show", "showText" and "bar_offset" from the group's "progressBar" style. A null style
     * or a missing object leaves all three off or 0. The text is added before the bar, and the
     * list is placed below the bar if there is one, below the text if there is not, and with no
     * rule when there is neither.
     */
    public static View createOnboardingList(Context context, WMPromotionObject promotionObject,
                                             WidgetGroup group, RelativeLayout.LayoutParams params, CtaListener listener,
                                             final ViewStyle style) {
        RelativeLayout contentLayout = new RelativeLayout(context);
        PromotionViewFactory.applyStyle(contentLayout, params, style);

        final RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        contentLayout.setLayoutParams(contentParams);

        ProgressBar pb = null;
        TextView tv = null;

        boolean shouldShowProgressBar = false;
        boolean shouldShowProgressText = false;
        int topPadding = 0;
        try {
            JSONObject progressBar = group.getStyle().optJSONObject("progressBar");
            if (progressBar != null) {
                shouldShowProgressBar = progressBar.optBoolean("show");
                shouldShowProgressText = progressBar.optBoolean("showText");
                topPadding = progressBar.optInt("bar_offset");
            }
        } catch (Exception ex) {
            SdkLogger.error("failed to get progress Bar params " + ex.getMessage());
        }

        if (shouldShowProgressText) {
            tv = new TextView(context);
            // Fixed ids are needed so that the RelativeLayout.BELOW rules further down can refer
            // to these views.
            tv.setId(R.id.abbi_walk_onBoarding_text);
            contentLayout.addView(tv);
        }

        if (shouldShowProgressBar) {
            pb = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            pb.setId(R.id.abbi_walk_onBoarding_progressBar);
            contentLayout.addView(pb);
        }

        // These params are given to the list, not to the progress bar. topMargin is set to
        // bar_offset, so a value of 20 pushes the list 20 pixels down.
        final RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        progressBarParams.topMargin = topPadding;

        if (pb != null)
            progressBarParams.addRule(RelativeLayout.BELOW, pb.getId());
        else if (tv != null) {
            progressBarParams.addRule(RelativeLayout.BELOW, tv.getId());
        }

        final DividerRecyclerView dividerRecyclerView = new DividerRecyclerView(context);
        try {
            if (style.getBorder() != null)
                dividerRecyclerView.setDivider(style.getBorder());

            dividerRecyclerView.setVerticalScrollBarEnabled(true);
            dividerRecyclerView.setVerticalScrollbarPosition(promotionObject.getDirection().equals("rtl")
                                                             ? View.SCROLLBAR_POSITION_LEFT
                                                             : View.SCROLLBAR_POSITION_RIGHT);
        } catch (Throwable e) {
            SdkLogger.error(e.getMessage());
        }
        PromotionViewFactory.applyStyle(dividerRecyclerView, params, style);
        if (group.getWidgets() != null) {
            JSONObject style1 = group.getStyle();
            // The adapter gets the progress text and bar, either of which may be null, and the
            // group style. Its params are read before setLayoutParams replaces them with
            // progressBarParams.
            final OnboardingListAdapter onboardingList = new OnboardingListAdapter(context, group.getWidgets(),
                                                                                   promotionObject, (RelativeLayout.LayoutParams) dividerRecyclerView
                                                                                           .getLayoutParams(),
                                                                                   listener, tv, pb, style1);

            dividerRecyclerView.setAdapter(onboardingList);
        }
        dividerRecyclerView.setLayoutParams(progressBarParams);
        contentLayout.addView(dividerRecyclerView);
        return contentLayout;
    }

    /**
     * Rating fields are given the survey item's CTA id before they are built, so a rating belongs
     * to the item's CTA; all other children keep their own ids.
     */
    public static View createSurveyItem(Context context, WMPromotionObject promotionObject,
                                         WidgetGroup group, RelativeLayout.LayoutParams params,
                                         CtaListener listener, final ViewStyle style) {
        RelativeLayout contentLayout = new RelativeLayout(context);
        PromotionViewFactory.applyStyle(contentLayout, params, style);
        List<ContentElement> children = group.getWidgets();
        if (children != null) {
            for (ContentElement w : children) {
                if (w instanceof RatingField) {
                    w.setCtaId(group.getCtaId());
                }
                final RelativeLayout.LayoutParams childParams = (RelativeLayout.LayoutParams)
                                                                contentLayout.getLayoutParams();
                contentLayout.addView(PromotionViewFactory.createView(context, promotionObject, w, childParams, listener));
            }
        }
        return contentLayout;
    }
}
