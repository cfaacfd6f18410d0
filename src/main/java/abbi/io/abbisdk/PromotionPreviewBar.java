/*
 * Preview-mode bar shown on the surface. It swaps between a step-details panel (step number and
 * text) and a menu panel with refresh and stop entries. onStepChanged decides which is shown, and
 * the icon button opens a popup built by MenuClickListener from this bar's icon views. The helper
 * listener classes reach the bar's fields through the static accessors, so the popup, the listener
 * and both icons are shared state between them. The constructor must build both panels before
 * showPanel runs, since showPanel only moves the views it finds.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class PromotionPreviewBar extends PreviewSurface {
    public RelativeLayout container;
    public TextView stepNumberView, textView;
    /**
     * The popup currently open, or most recently opened; MenuClickListener replaces it on every
     * tap.
     */
    public PopupMenu menu;
    public ImageView firstIcon, secondIcon;
    public View divider;
    /**
     * Kept here as well as in the superclass so the listener classes can read it through
     * getListener.
     */
    public PreviewActions listener;
    public PromotionPreviewBar(Context c, WMPromotionObject object, PreviewActions listener, boolean isTablet) {
        super(c, object, listener, isTablet);
        this.listener = listener;
        // Entries for the always-present menu panel; each click listener gets this bar so it can
        // hide it and reach the listener.
        List<MenuItem2> menuItem2List = new ArrayList<>();
        menuItem2List.add(new MenuItem2("REFRESH CAMPAIGN", IconPaths.refreshPreviewIconPath, new RefreshClickListener(this)));
        menuItem2List.add(new MenuItem2("STOP PREVIEW",IconPaths.exitPreviewIconPath, new StopClickListener(this)));

        menuLayout = createMenu(c, menuItem2List);
        container = buildLayout(c);
        // Starts in menu mode: the details panel stays detached until a step is reported.
        showPanel(false);
        // Runs after the superclass constructor, which is expected to have made iconButton; if it
        // has not, no menu click is wired.
        attachClickListener();
        firstIcon = new ImageView(c);
        secondIcon = new ImageView(c);
        FirstIconCallback callback1 = new FirstIconCallback(this, firstIcon);
        // Icons load asynchronously into the image views. MenuClickListener copies their drawables
        // at click time, so a tap before loading finishes gets whatever has loaded so far.
        AssetImageCache.getInstance().loadImage(IconPaths.languageIconPath, callback1);
        SecondIconCallback callback2 = new SecondIconCallback(this, secondIcon);
        AssetImageCache.getInstance().loadImage(IconPaths.previewAnotherIconPath, callback2);

    }

    /**
     * Static accessors give the listener and icon classes a single way to read and replace the
     * bar's shared fields.
     */
    public static PreviewActions getListener(PromotionPreviewBar bar) {
        return bar.listener;
    }

    public static PopupMenu setMenu(PromotionPreviewBar bar, PopupMenu menu) {
        bar.menu = menu;
        return menu;
    }

    public static PopupMenu getMenu(PromotionPreviewBar bar) {
        return bar.menu;
    }

    public static ImageView getSecondIcon(PromotionPreviewBar bar) {
        return bar.secondIcon;
    }

    public static ImageView getFirstIcon(PromotionPreviewBar bar) {
        return bar.firstIcon;
    }

    @Override
    public void onStepChanged(int index, String text) {
        // Index -1 or null text means no current step. For example, (3, "Tap here") fills the
        // details and shows the bar, while (-1, "x") shows the menu panel.
        boolean barShown = (index != -1 && text != null);
        if (barShown) setStepDetails(index, text);
        showPanel(barShown);
    }

    @Override
    public void moveTo(Point newCords) {
        super.moveTo(newCords);
    }



    @Override
    public void dismissMenus() {
        // Hides the surface, then closes the popup; PopupMenuItemListener calls this before
        // running a chosen action.
        super.hide(false);
        if (menu != null) {
            menu.dismiss();
        }
    }

    @Override
    public void reset() {
        super.reset();
        // After the superclass reset, the bar goes back to the menu panel, as it was at
        // construction.
        showPanel(false);
    }

    @Override
    @NonNull
    public String getMainTitle() {
        return "PREVIEWING";
    }

    public final void setStepDetails(int index, String text) {
        // Returns quietly before buildLayout has run. The text views are null-checked separately
        // because each may not exist yet.
        if (container == null) {
            return;
        }
        if (stepNumberView != null) {
            // Example: index 7 shows as "7".
            stepNumberView.setText(String.format("%d",index));
        }
        if (textView != null) {
            textView.setText(text);
        }
    }

    public final void attachClickListener() {
        if (iconButton != null) {
            iconButton.setOnClickListener(new MenuClickListener(this));
        }
    }

    /** Shows either the step details bar or the menu view and removes the other one.
     * @param shouldShowBar
     */
    public final void showPanel(boolean shouldShowBar) {
        // Exactly one of the two panels is attached to contentLayout at a time.
        View showing = shouldShowBar? container: menuLayout;
        View removing =  shouldShowBar? menuLayout: container;
        // The outgoing panel is detached from whatever parent holds it, so it can be added again
        // later.
        if (removing != null && removing.getParent() != null) {
            ((ViewGroup)removing.getParent()).removeView(removing);
        }
        // Adding only when the panel has no parent avoids adding a view that is already attached,
        // which Android rejects.
        if(contentLayout != null && showing != null && showing.getParent() == null) {
            contentLayout.addView(showing);
        }
        if (iconButton != null) {
            // The icon button is hidden, not gone, while details show, so it keeps its place in
            // the layout.
            iconButton.setVisibility(shouldShowBar ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public final RelativeLayout buildLayout(Context context) {
        RelativeLayout promotionLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams;
        // Landscape uses a 240x64 dp box, vertically centred with a 48 dp right margin; portrait
        // uses a full-width 72 dp strip at the bottom. updateLayout repeats this geometry and must
        // match it.
        if (landscape) {
            layoutParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(240), ViewUtils.dpToPx(64));
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.rightMargin = ViewUtils.dpToPx(48);
        } else {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    ViewUtils.dpToPx(72));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        // Both orientations pin the panel to the parent's right edge.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        promotionLayout.setLayoutParams(layoutParams);

        RelativeLayout topContainer = new RelativeLayout(context);
        RelativeLayout bottomContainer = new RelativeLayout(context);

        TextView leftText1 = new TextView(context);
        leftText1.setText("STEP #:");
        leftText1.setTextColor(Color.parseColor("#aabed2"));
        leftText1.setTextSize(13);
        // Ids from the shared nextId counter let the RIGHT_OF and BELOW rules below find these
        // views.
        leftText1.setId(nextId++);
        int step1Id = leftText1.getId();

        // Labels are an 80 dp column with a 16 dp left margin, and values take 200 dp to their
        // right.
        RelativeLayout.LayoutParams leftTextParams1 = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(80), RelativeLayout.LayoutParams.MATCH_PARENT);
        leftTextParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        leftTextParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftTextParams1.leftMargin = ViewUtils.dpToPx(16);
        topContainer.addView(leftText1, leftTextParams1);

        TextView leftText2 = new TextView(context);
        leftText2.setText("TEXT:");
        leftText2.setTextColor(Color.parseColor("#aabed2"));
        leftText2.setTextSize(13);
        leftText2.setId(nextId++);
        int step2Id = leftText2.getId();
        // The same params object serves both labels, so a change to one label's params changes the
        // other too.
        bottomContainer.addView(leftText2, leftTextParams1);

        stepNumberView = new TextView(context);
        stepNumberView.setTextColor(Color.parseColor("#202225"));
        stepNumberView.setTextSize(15);
        RelativeLayout.LayoutParams rightParams1 = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(200), RelativeLayout.LayoutParams.MATCH_PARENT);
        rightParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rightParams1.addRule(RelativeLayout.RIGHT_OF, step1Id);
        topContainer.addView(stepNumberView, rightParams1);

        textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#202225"));
        textView.setTextSize(15);
        RelativeLayout.LayoutParams rightParams2 = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(200), RelativeLayout.LayoutParams.MATCH_PARENT);
        rightParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rightParams2.addRule(RelativeLayout.RIGHT_OF, step2Id);
        bottomContainer.addView(textView, rightParams2);

        // Two 24 dp rows with 8 dp between them, 56 dp in all, fit inside the 64 or 72 dp panel.
        RelativeLayout.LayoutParams topContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(24));
        topContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        promotionLayout.addView(topContainer, topContainerParams);
        // The id is set after addView but before layout, which is enough for the BELOW rule on the
        // next row to resolve.
        topContainer.setId(nextId++);

        RelativeLayout.LayoutParams bottomContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(24));
        bottomContainerParams.addRule(RelativeLayout.BELOW, topContainer.getId());
        bottomContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bottomContainerParams.topMargin = ViewUtils.dpToPx(8);
        promotionLayout.addView(bottomContainer, bottomContainerParams);
        divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#7f7f7f"));
        RelativeLayout.LayoutParams dividerLayoutParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(1), RelativeLayout.LayoutParams.MATCH_PARENT);
        dividerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        dividerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        promotionLayout.addView(divider, dividerLayoutParams);
        // The 1 dp divider on the panel's left edge is shown only in landscape, where the panel
        // sits beside other content.
        divider.setVisibility(landscape?View.VISIBLE:View.INVISIBLE);
        return promotionLayout;

    }

    @Override
    public void updateLayout() {
        super.updateLayout();
        // Rebuilds the panel's params after an orientation change using the same numbers as
        // buildLayout.
        if (container != null) {
            RelativeLayout.LayoutParams itemParams;
            if (landscape) {
                itemParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(240),ViewUtils.dpToPx(64));
                itemParams.addRule(RelativeLayout.CENTER_VERTICAL);
                itemParams.rightMargin = ViewUtils.dpToPx(48);
            } else {
                itemParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(72));
                itemParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            itemParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            container.setLayoutParams(itemParams);
        }
        if (divider != null) {
            divider.setVisibility(landscape?View.VISIBLE:View.INVISIBLE);
        }
    }

    @Override
    public int getStyleType() {
        return 0;
    }

    @Override
    public ImageView createIconView(Context context) {
        // An oval background in the success colour sits behind the preview icon; CENTER_INSIDE
        // keeps the icon from being cropped.
        ImageView v = ImageViewFactory.createImageView(ViewUtils.dpToPx(1), IconPaths.previewWtIconPath, null, context);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(Color.parseColor(SdkConstants.successColor));
        ViewUtils.applyBackground(v, shape);
        v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return v;
    }
}
