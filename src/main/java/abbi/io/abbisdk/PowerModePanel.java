/*
 * Builds the power mode sliding panel, with a top menu of app info and exit entries and a footer
 * grid whose two rows hold the capture, captured items, preview and simulate buttons. Each
 * button's click handler dismisses the panel and calls the PowerModePanelListener kept here, which
 * the handlers read through getListener. The editable flag decides whether new capture can be
 * clicked and whether preview is labelled for editing. Footer layout params are set when the grid
 * is built and worked out again in updateLayout according to the landscape flag.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PowerModePanel extends SlidingPanelView {
    /**
     * Footer grid, null until buildContent runs; updateLayout skips it while it is null.
     */
    public LinearLayout contentLayout2;
    /**
     * Listener kept here as well as passed to the superclass; the click handlers read this copy
     * through getListener.
     */
    public PowerModePanelListener listener2;
    /**
     * When false, new capture gets no click listener and is drawn at half alpha, and preview loses
     * the edit label.
     */
    public boolean editable;

    public PowerModePanel(Context context, PowerModePanelListener listener, boolean editable) {
        super(context, listener);
        // Requests every panel icon path from the shared image cache with a null callback before
        // any button asks for it with one.
        cancelIconLoads();
        this.listener2 = listener;
        this.editable = editable;
        List<MenuItem2> menuItems = new ArrayList();
        menuItems.add(new MenuItem2("APP INFO", IconPaths.appInfoIconPath, new AppInfoClickListener(this)));
        menuItems.add(new MenuItem2("EXIT POWER MODE", IconPaths.exitPowermodeIconPath, new ExitPowerModeClickListener(this)));
        // menuLayout, contentLayout, valueView and footerLayout are inherited, and each is
        // null-checked before use.
        this.menuLayout = createMenu(context, menuItems);
        if (contentLayout != null) {
            contentLayout.addView(this.menuLayout);
        }
        if (this.valueView != null) {
            this.valueView.setText(UserData.getInstance().getAppNameValue());
        }
        buildContent(context);
    }

    public static PowerModePanelListener getListener(PowerModePanel panel) {
        return panel.listener2;
    }

    @Override
    public ImageView createIconView(Context context) {
        // Logo icon on an oval background in the primary colour, scaled to fit inside the view
        // without cropping.
        ImageView imageView = ImageViewFactory.createImageView(ViewUtils.dpToPx(1), IconPaths.logoPath, null, context);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.parseColor(SdkConstants.primaryColor));
        ViewUtils.applyBackground(imageView, drawable);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return imageView;
    }

    @Override
    public void updateLayout() {
        super.updateLayout();
        if (contentLayout2 != null) {
            RelativeLayout.LayoutParams footerLayoutParams;
            // Same rules as buildContent. In landscape the grid fills the footer with 20 dp above
            // and below. In portrait its height is 86% of the screen width, e.g. 928 px on a
            // screen 1080 px wide, and it is pinned 36 dp from the top and centred. Both keep 15
            // dp side margins.
            if (landscape) {
                footerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                footerLayoutParams.topMargin = ViewUtils.dpToPx(20);
                footerLayoutParams.bottomMargin = ViewUtils.dpToPx(20);
            } else {
                float contentWidth = ((float) ViewUtils.getScreenSize().x) * 0.86f;
                footerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) contentWidth);
                footerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                footerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                footerLayoutParams.topMargin = ViewUtils.dpToPx(36);
            }
            footerLayoutParams.leftMargin = ViewUtils.dpToPx(15);
            footerLayoutParams.rightMargin = ViewUtils.dpToPx(15);
            contentLayout2.setLayoutParams(footerLayoutParams);
        }
    }

    public final void cancelIconLoads() {
        AssetImageCache.getInstance().loadImage(IconPaths.captureIconPath, null);
        AssetImageCache.getInstance().loadImage(IconPaths.capturedItemsIconPath, null);
        AssetImageCache.getInstance().loadImage(IconPaths.previewImagePath, null);
        AssetImageCache.getInstance().loadImage(IconPaths.simulateImagePath, null);
        AssetImageCache.getInstance().loadImage(IconPaths.appInfoIconPath, null);
        AssetImageCache.getInstance().loadImage(IconPaths.exitPowermodeIconPath, null);
    }

    public final void buildContent(Context context) {
        RelativeLayout.LayoutParams params;
        List<MenuItem2> menuItems = new ArrayList();
        // A null listener marks the item as disabled in createMenuItem2.
        menuItems.add(new MenuItem2("NEW CAPTURE", IconPaths.captureIconPath, !this.editable ? null : new NewCaptureClickListener(this)));
        menuItems.add(new MenuItem2("CAPTURED ITEMS", IconPaths.capturedItemsIconPath, new CapturedItemsClickListener(this)));
        LinearLayout row1Layout = createButtonRow(context, menuItems);
        menuItems.clear();
        String str = "PREVIEW";
        if (this.editable) {
            str = "PREVIEW & EDIT";
        }
        menuItems.add(new MenuItem2(str, IconPaths.previewImagePath, new PreviewClickListener(this)));
        menuItems.add(new MenuItem2("SIMULATE", IconPaths.simulateImagePath, new SimulateClickListener(this)));
        LinearLayout row2Layout = createButtonRow(context, menuItems);
        this.contentLayout2 = new LinearLayout(context);
        this.contentLayout2.setOrientation(LinearLayout.VERTICAL);
        ColorDrawable verticalLineDrawable = new ColorDrawable(Color.parseColor("#7f7f7f"));
        this.contentLayout2.setDividerDrawable(verticalLineDrawable);
        // 2 is LinearLayout.SHOW_DIVIDER_MIDDLE, so the grey line is drawn only between the rows.
        this.contentLayout2.setShowDividers(2);
        this.contentLayout2.addView(row1Layout);
        this.contentLayout2.addView(row2Layout);
        if (landscape) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.topMargin = ViewUtils.dpToPx(20);
            params.bottomMargin = ViewUtils.dpToPx(20);
        } else {
            float contentWidth = ((float) ViewUtils.getScreenSize().x) * 0.86f;
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) contentWidth);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.topMargin = ViewUtils.dpToPx(36);
        }
        params.leftMargin = ViewUtils.dpToPx(15);
        params.rightMargin = ViewUtils.dpToPx(15);
        // The grid is attached only when the superclass provided a footer; otherwise it is built
        // but not shown.
        if (this.footerLayout != null) {
            this.footerLayout.addView(this.contentLayout2, params);
        }
    }

    /**
     * Buttons share the row width equally through a weight of 1 each, with dividers between them;
     * the row itself has weight 1 and height 0 in the vertical grid, so the two rows split the
     * grid height evenly.
     */
    public final LinearLayout createButtonRow(Context context, final List<MenuItem2> menuItems) {
        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        for (MenuItem2 menuItem : menuItems) {
            rowLayout.addView(createMenuItem2(context, menuItem.getText(), menuItem.getImageUrl(), menuItem.getClickListener()));
        }
        rowLayout.setDividerDrawable(new ColorDrawable(Color.parseColor("#7f7f7f")));
        rowLayout.setShowDividers(2);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        rowParams.weight = 1.0f;
        rowLayout.setLayoutParams(rowParams);
        return rowLayout;
    }

    /**
     * Each button is a cell that centres a 140 by 114 dp container holding the label 80 dp from
     * its top; the icon is added to the outer cell 26 dp from the top, not to the container.
     * Without a listener the label and icon are drawn at half alpha and the container gets no
     * click handler.
     */
    public final RelativeLayout createMenuItem2(Context context, String text, String imgUrl, View.OnClickListener onClickListener) {
        RelativeLayout buttonLayout = new RelativeLayout(context);
        RelativeLayout containerLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(140), ViewUtils.dpToPx(114));
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        buttonLayout.addView(containerLayout, containerParams);
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.parseColor("#202225"));
        if (onClickListener == null) {
            textView.setAlpha(0.5f);
        }
        textView.setTextSize(13.0f);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = ViewUtils.dpToPx(80);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        containerLayout.addView(textView, textParams);
        ImageView iconView = new ImageView(context);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        iconParams.topMargin = ViewUtils.dpToPx(26);
        iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonLayout.addView(iconView, iconParams);
        // The bitmap arrives through IconImageCallback, which sets it on the icon once it has
        // loaded.
        IconImageCallback imageCallback = new IconImageCallback(this, iconView);
        AssetImageCache.getInstance().loadImage(imgUrl, imageCallback);
        if (onClickListener == null) {
            iconView.setAlpha(0.5f);
        }
        if (onClickListener != null) {
            containerLayout.setOnClickListener(onClickListener);
        }
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        buttonParams.weight = 1.0f;
        buttonLayout.setLayoutParams(buttonParams);
        return buttonLayout;
    }

    @Override
    public String getMainTitle() {
        return "POWER MODE";
    }
}
