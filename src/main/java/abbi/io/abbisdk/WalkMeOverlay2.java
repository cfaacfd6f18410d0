/*
 * Spotlights one target view during capture. show dims the activity's content and adds a
 * full-screen overlay whose background is a SpotlightDrawable built from a ViewHighlight of the
 * target. Overlay touches go to SpotlightTouchListener, and a round capture button beside the
 * highlight reports through CaptureButtonClickListener, which lead to the subclass's
 * onTargetTouched and onStepClicked. dismiss removes both layers, and OverlayAttachListener
 * removes the dim layer whenever the overlay leaves its window.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

public abstract class WalkMeOverlay2 implements CompletionListener {
    public CaptureOverlayListener listener;
    public WalkMeOverlay2(CaptureOverlayListener listener) {
        this.listener = listener;
    }

    public ViewGroup parentGroup;
    public RelativeLayout overlayLayout;
    public RelativeLayout dimLayout;
    public ViewHighlight spotlight;
    public ImageButton captureButton;
    /**
     * 30 dp in pixels; used for both sides of the button and, halved, as the corner radius that
     * makes its background round.
     */
    public int buttonSize = ViewUtils.dpToPx(30);

    public static ViewGroup getParentGroup(WalkMeOverlay2 overlay) {
        return overlay.parentGroup;
    }

    public static ImageButton setCaptureButton(WalkMeOverlay2 overlay, ImageButton button) {
        overlay.captureButton = button;
        return button;
    }

    public static ViewHighlight getSpotlight(WalkMeOverlay2 overlay) {
        return overlay.spotlight;
    }

    public static RelativeLayout getOverlayLayout(WalkMeOverlay2 overlay) {
        return overlay.overlayLayout;
    }

    public static RelativeLayout getDimLayout(WalkMeOverlay2 overlay) {
        return overlay.dimLayout;
    }

    public static ImageButton getCaptureButton(WalkMeOverlay2 overlay) {
        return overlay.captureButton;
    }

    public abstract void onTargetTouched(int stepIndex, int subStepIndex, View target);

    public abstract void onStepClicked(View sourceView, ElementDescription element, int stepIndex, int subStepIndex, boolean isCapture);
    public void onShow(){}
    public void onHide(){}
    public void setListener(CaptureOverlayListener listener) {
        this.listener = listener;
    }

     /**
      * Tag key on the target view; SpotlightTouchListener sets it to 2 when the highlighted area is
      * touched.
      */
     public final int touchTagKey = R.id.abbi_CaptureViewsMapperAndTouchListener_onTouch_isOnDialog;

    /**
     * Returns without drawing anything when no activity is tracked. Each call builds new overlay
     * and dim layouts and overwrites the fields, so dismiss removes only those from the latest
     * call.
     */
    public void show(int stepIndex, int subStepIndex, View view, boolean isCapture) {

        Activity currentActivity = ActivityTracker2.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            return;
        }

        View root = ViewUtils.getTopViewBeforeDecor(view);

        int[] location = new int[2];
        root.getLocationInWindow(location);

        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // Converts the visible rect to root-relative coordinates; with the root at window position
        // (0, 75), a visible top of 400 becomes 325.
        rect.left = rect.left - location[0];
        rect.right = rect.right - location[0];
        rect.top = rect.top - location[1];
        rect.bottom = rect.bottom - location[1];

        // Create spotlight
        spotlight = new ViewHighlight(currentActivity, view, new RectF(rect));
        spotlight.setLeft(rect.left);
        spotlight.setTop(rect.top);

        SpotlightDrawable spotlightDrawable = new SpotlightDrawable(spotlight);

        overlayLayout = new RelativeLayout(currentActivity);
        overlayLayout.setTag("WALKME_VIEW");

        // Layout-direction calls are wrapped so that any throwable, such as a method missing on an
        // older platform, is only logged.
        try {
            overlayLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } catch (Throwable th) {
            SdkLogger.error(th.getMessage());
        }

        dimLayout = new RelativeLayout(currentActivity);
        dimLayout.setTag("WALKME_VIEW");
        dimLayout.setBackgroundColor(Color.argb(200, 0, 0, 0));

        // Without a content group, no dim layer is shown.
        ViewGroup contentGroup = ViewUtils.findContentGroup(currentActivity);

        if (contentGroup != null) {
            contentGroup.addView(dimLayout);
        }

        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        try {
            relativeLayoutParams.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } catch (Throwable th) {
            SdkLogger.error(th.getMessage());
        }
        overlayLayout.setLayoutParams(relativeLayoutParams);
        ViewUtils.applyBackground(overlayLayout, spotlightDrawable);

        overlayLayout.setOnTouchListener(new SpotlightTouchListener(this,view,stepIndex,subStepIndex,isCapture));


        overlayLayout.addOnAttachStateChangeListener(new OverlayAttachListener(this));

        // Add overlay to panels root view
        parentGroup = (ViewGroup) ViewUtils.getFrontRootView();

        // Falls back to the decor view; if both lookups give null, the overlay is not attached.
        if (parentGroup == null) {
            parentGroup = ViewUtils.getDecorView(currentActivity);
        }

        if (parentGroup != null) {
            // Added at the last index with elevation 100 so it draws above the parent's other
            // children.
            parentGroup.addView(overlayLayout, parentGroup.getChildCount());
            ViewCompat.setElevation(overlayLayout, 100f);
        }


        // The button is built and added only while this field is empty.
        if (captureButton == null) {

            // Create capture button
            captureButton = ImageViewFactory.createButton(Color.TRANSPARENT, IconPaths.capturePlusIconPath, currentActivity.getApplicationContext());
            captureButton.setId(R.id.abbi_walk_me_capture_plus_button);
            captureButton.setTag("WALKME_VIEW");
            GradientDrawable bgShape = new GradientDrawable();
            bgShape.setColor(Color.parseColor(SdkConstants.errorColor));
            bgShape.setCornerRadius(buttonSize / 2);
            captureButton.setBackground(bgShape);
            RelativeLayout.LayoutParams captureButtonParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
            try {
                captureButtonParams.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } catch (Throwable th) {
                SdkLogger.error(th.getMessage());
            }
            captureButton.setLayoutParams(captureButtonParams);

            captureButton.setOnClickListener(new CaptureButtonClickListener(this,stepIndex,subStepIndex,isCapture));
            try {
                captureButton.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } catch (Throwable th) {
                SdkLogger.error(th.getMessage());
            }

            positionButton(captureButton, spotlight.getRect(), root);
            overlayLayout.addView(captureButton);
        }
    }

    // Places the button below the highlighted area if it fits, otherwise above it
    public final void positionButton(View target, Rect rect, View root) {
        // Example with buttonSize 90 and spacingX2 20: rect bottom 1000 gives yPos 1110, so with
        // root height 1200 the button goes below at y 1020, and with height 1100 it goes above at
        // rect.top − 110.
        float buttonX = rect.centerX() - (buttonSize / 2);
        float buttonY;
        int spacingX2 = 0;

        if (spotlight != null) {
            spacingX2 = (spotlight.getSpacing() * 2);
        }

        float yPos = rect.bottom + buttonSize + spacingX2;

        if (yPos < root.getHeight()) {
            buttonY = rect.bottom + spacingX2;
        } else {
            buttonY = rect.top - buttonSize - spacingX2;
        }

        target.setX(buttonX);
        target.setY(buttonY);
    }




    /**
     * Removes the dim layer first. If the overlay was attached to a window, removing it also fires
     * OverlayAttachListener, which then finds no dim parent. Repeated calls do nothing once both
     * layers are detached.
     */
    public void dismiss() {
        if (dimLayout != null && dimLayout.getParent() != null) {
            ((ViewGroup) dimLayout.getParent()).removeView(dimLayout);
        }

        if (parentGroup != null && overlayLayout != null && overlayLayout.getParent() != null) {
            parentGroup.removeView(overlayLayout);
        }
    }
}
