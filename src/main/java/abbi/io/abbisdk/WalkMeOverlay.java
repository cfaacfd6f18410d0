/*
 * Owns the SDK's overlay views: bubble, capture overlay, status label, input dialog and progress
 * tracker. It creates them, attaches them and refreshes them through Runnable tasks posted to the
 * main looper, which read its fields through the getters. Touches on the bubble and tracker are
 * split into drags, which move the views, and taps. Taps on the bubble are forwarded to
 * actionListener, while a tap on the tracker toggles powerMode and re-lays the tracker out.
 * Configuration-change broadcasts trigger a translation reset, and setPendingInfo pushes the
 * current views to a listener.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import java.util.concurrent.atomic.AtomicBoolean;

public class WalkMeOverlay implements View.OnTouchListener, BubbleActionListener, InputEventListener, CaptureStateListener, BroadcastListener {

    /**
     * Set once the pointer moves more than 50 px from touch-down, and cleared on ACTION_UP. It
     * tells a drag apart from a tap.
     */
    public AtomicBoolean dragging = new AtomicBoolean(false);
    public RelativeLayout rootLayout;
    public ProgressTracker progressTrackerView;
    public BubbleLayout bubbleView;
    public CaptureOverlay captureView;
    public InputEvent dialogView;
    public StatusLabelView tooltipView;
    public VisibilityListener actionListener = null;
    public LifecycleListener preciseCaptureListener = null;
    /**
     * Raw touch-down coordinates and the views' starting positions are captured on ACTION_DOWN.
     * They are the base that every ACTION_MOVE delta is added to.
     */
    public float touchDownX;
    public float touchDownY;
    public int bubbleStartX;
    public int bubbleStartY;
    public int progressStartY;
    /**
     * The listener that receives the views. It is cleared when the overlay is hidden.
     */
    public EventListener pendingInfo = null;
    /**
     * True by default and flipped by each tap on the tracker. It chooses the tracker layout in
     * handleProgressTrackerLayout, and in onTouch it decides whether dragging the tracker moves
     * the bubble.
     */
    public Boolean powerMode = true;


    /**
     * View creation is posted to the main looper, so the views are null until OverlayInitTask has
     * run.
     */
    public WalkMeOverlay() {
        new Handler(Looper.getMainLooper())
                .post(new OverlayInitTask(this));
        BroadcastRegistry.getInstance().register(this, "walkme.sdk.BUS_KEY_CONFIGURATION_CHANGED");
    }

    public EventListener getPendingInfo() {
        return pendingInfo;
    }

    public BubbleLayout getBubbleView() {
        return bubbleView;
    }

    public CaptureOverlay getCaptureView() {
        return captureView;
    }

    public StatusLabelView getTooltipView() {
        return tooltipView;
    }

    public InputEvent getDialogView() {
        return dialogView;
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public ProgressTracker getProgressTrackerView() {
        return progressTrackerView;
    }

    /**
     * Starts tracking on the capture view
     */
    @Override
    public void onPrimaryClick() {
        if (captureView != null) {
            captureView.startTracking();
        }
    }

    @Override
    public void onSecondaryClick() {
        if (captureView != null) {
            captureView.stopTracking();
        }
    }

    @Override
    public void onOverlayToggled(boolean visible) {
        // Hiding drops the pending listener. Showing again does not restore it.
        if (!visible) {
            pendingInfo = null;
        }
    }

    @Override
    public void onCaptureStateChanged(int visibilityMode, boolean showToast) {
        // Mode 0 stops the lifecycle listener synchronously. The button-state change is posted to
        // the main thread, with the toast flag passed as the visibility.
        if (preciseCaptureListener != null && visibilityMode == 0) {
            preciseCaptureListener.onStop();
        }
        new Handler(Looper.getMainLooper()).post(new PreciseCaptureStateTask(this, visibilityMode, showToast));
    }

    public void setActionListener(VisibilityListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Each call posts a NotifyListenersTask, which hands the listener every view that exists at
     * the moment it runs.
     */
    public void setPendingInfo(EventListener pendingInfo) {
        this.pendingInfo = pendingInfo;
        new Handler(Looper.getMainLooper())
                .post(new NotifyListenersTask(this));
    }

    /**
     * Centres horizontally at the top of the parent, pushed down by the status-bar height so it
     * sits just below the status bar.
     */
    public final RelativeLayout.LayoutParams buildTopCenterParams(Context context) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.topMargin = ViewUtils.getStatusBarHeight(context);
        return params;
    }

    /**
     * If the bubble or its button layout does not exist yet, the listener is only stored. It is
     * still used by onCaptureStateChanged.
     */
    public void setPreciseCaptureListener2(LifecycleListener listener) {
        preciseCaptureListener = listener;
        if (bubbleView != null && bubbleView.getPreciseCaptureButtonsLayout() != null) {
            bubbleView.getPreciseCaptureButtonsLayout().setPreciseCaptureListener(listener);
        }
    }

    @Override
    public void onBroadcast(String key, Bundle data) {
        SdkLogger.debug("onBroadcastEvent() called with key: %s", key);
        try {
            if (key.equals("walkme.sdk.BUS_KEY_CONFIGURATION_CHANGED")) {
                new Handler(Looper.getMainLooper()).post(new ResetTranslationTask(this));
            }
        } catch (Exception e) {
            SdkLogger.error("Failed to handle with broadcast event " + e.getMessage());
        }
    }

    /**
     * The bubble is wrapped in a full-screen RelativeLayout, which is the view actually attached.
     * The overlay handles the bubble's touches.
     */
    public final void createBubbleView(Context context) {
        bubbleView = new BubbleLayout(context, this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout = new RelativeLayout(context);
        rootLayout.setLayoutParams(params);
        rootLayout.addView(bubbleView);
        rootLayout.setTag("WALKME_VIEW");
        bubbleView.setOnTouchListener(this);
        ViewCompat.setTranslationZ(rootLayout, 3f);
    }

    public void refreshLayout() {
        new Handler(Looper.getMainLooper())
                .post(new AttachViewsTask(this));
    }

    public final void createCaptureView(Context context) {
        captureView = new CaptureOverlay(context, this);
        captureView.setTag("WALKME_VIEW");
        captureView.setVisibility(View.GONE);
    }

    /**
     * The layout is computed immediately with the current powerMode. In the default power mode
     * this uses only the status bar, not the bubble.
     */
    public final void createProgressTrackerView(Context context) {
        progressTrackerView = new ProgressTracker(context);
        progressTrackerView.setTag("WALKME_VIEW");
        handleProgressTrackerLayout();
        progressTrackerView.setOnTouchListener(this);
        ViewCompat.setTranslationZ(progressTrackerView, 2f);
    }

    /**
     * Hidden until shown elsewhere. It is anchored below the status bar with a translationZ equal
     * to the root layout's.
     */
    public final void createTooltipView(Context context) {
        RelativeLayout.LayoutParams popupLayout = buildTopCenterParams(context);
        tooltipView = new StatusLabelView(context);
        tooltipView.setTag("WALKME_VIEW");
        tooltipView.setLayoutParams(popupLayout);
        ViewCompat.setTranslationZ(tooltipView, 3f);
        tooltipView.setVisibility(View.GONE);
    }

    public final void createDialogView(Context context) {
        RelativeLayout.LayoutParams infoViewLayout = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialogView = new InputEvent(context, this);
        dialogView.setLayoutParams(infoViewLayout);

        // A translationZ of 5 is the highest among the overlay views: tooltip and root are 3, and
        // the tracker is 2.
        ViewCompat.setTranslationZ(dialogView, 5f);
        dialogView.setVisibility(View.GONE);
    }

    public void resetViews() {
        new Handler(Looper.getMainLooper()).post(new ResetViewsTask(this));
    }

    /**
     * Always returns true, so it consumes every event on the bubble and tracker, including ones
     * that are neither drags nor recognised taps.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getRawX();
                touchDownY = event.getRawY();
                if (bubbleView != null) {
                    bubbleStartX = (int) bubbleView.getX();
                    bubbleStartY = (int) bubbleView.getY();
                }
                if (progressTrackerView != null) {
                    progressStartY = (int) progressTrackerView.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The threshold applies to each axis separately. For example, a 60 px horizontal
                // move marks a drag even with no vertical move.
                if (Math.abs((float) event.getRawX() - touchDownX) > 50 || Math.abs((float) event.getRawY() - touchDownY) > 50) {
                    dragging.set(true);
                }
                // The bubble follows the finger when the touch is on the bubble, or on the tracker
                // outside power mode, and only if both views exist. Outside power mode, the
                // tracker also follows vertically.
                if (bubbleView != null && progressTrackerView != null && ((view == progressTrackerView && !powerMode) || view != progressTrackerView)) {
                    bubbleView.setX((int) (bubbleStartX + (event.getRawX() - touchDownX)));
                    bubbleView.setY((int) (bubbleStartY + (event.getRawY() - touchDownY)));
                    if (!powerMode) {
                        progressTrackerView.setY((int) (progressStartY + (event.getRawY() - touchDownY)));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // getAndSet(false) resets the flag for the next gesture and runs the tap handling
                // only when no drag happened.
                if (!dragging.getAndSet(false)) {
                    if (view == progressTrackerView) {
                        try {
                            // The tap target is the tracker's reported start and end bounds,
                            // compared against the touch position local to the view.
                            Rect hitTarget = new Rect(progressTrackerView.getStartX(), progressTrackerView.getStartY(), progressTrackerView.getEndX(), progressTrackerView.getEndY());
                            if (progressTrackerView.getVisibility() == View.VISIBLE && hitTarget.contains((int) event.getX(), (int) event.getY())) {

                                // The drag offset is cleared before the mode flips, so the new
                                // layout is computed from an untranslated tracker.
                                progressTrackerView.setTranslationY(0f);

                                progressTrackerView.toggleExpanded();
                                powerMode = !powerMode;
                                handleProgressTrackerLayout();
                            }
                        } catch (Exception e) {
                            SdkLogger.error("failed to handle with set new LayoutParams to mProgressTrackerView" + e.getMessage());
                        }

                    } else {
                        // The bubble's parts are tested in order: main, then secondary, then
                        // navigate. Only the first hit is acted on. The main part must be enabled,
                        // and the other two must be visible.
                        if (bubbleView != null && actionListener != null) {
                            Rect hitTarget = new Rect();
                            bubbleView.getMainBubbleView().getHitRect(hitTarget);
                            if (bubbleView.getMainBubbleView().isEnabled() && hitTarget.contains((int) event.getX(), (int) event.getY())) {
                                actionListener.onDismiss();
                            } else {
                                bubbleView.getSecondaryBubbleView().getHitRect(hitTarget);
                                if (bubbleView.getSecondaryBubbleView().getVisibility() == View.VISIBLE && hitTarget.contains((int) event.getX(), (int) event.getY())) {
                                    actionListener.onShow();
                                } else {
                                    bubbleView.getNavigateBubbleView().getHitRect(hitTarget);
                                    if (bubbleView.getNavigateBubbleView().getVisibility() == View.VISIBLE && hitTarget.contains((int) event.getX(), (int) event.getY())) {
                                        // The navigate part reports whether it is in its secondary
                                        // state.
                                        actionListener.onVisibilityChanged((bubbleView.getNavigateBubbleView().isSecondary()));
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Returns null before the capture view has been created.
     */
    public ElementNavigator getCaptureResult() {
        return captureView != null ? captureView.getResult() : null;
    }

    /**
     * Gives the tracker full-size params and positions it through its margins. In power mode it
     * sits between the status bar and 27 dp above the display bottom, offset by its current
     * translationY. Otherwise it sits below the bubble. If no application context is resolved in
     * power mode, the margins stay 0.
     */
    public final void handleProgressTrackerLayout() {
        try {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            if (powerMode) {
                Context context = SdkCore.resolveApplication();
                if (context != null) {
                    int startY = progressTrackerView != null ? (int) progressTrackerView.getTranslationY() : 0;
                    // For example, at 1 dp = 1 px, with a display height of 2000, a status bar of
                    // 60 and translationY 0, the margins are top 60 and bottom 2000 - 20 - 60 - 7
                    // = 1913.
                    params.topMargin = ViewUtils.getStatusBarHeight(context) - startY;
                    params.bottomMargin = ViewUtils.getDisplaySize().y - ViewUtils.dpToPx(20) - ViewUtils.getStatusBarHeight(context) - ViewUtils.dpToPx(7) + startY;
                }
            } else {
                int bubbleBottom = 0;
                int height = 0;
                if (bubbleView != null) {
                    bubbleBottom = (int) bubbleView.getY();
                    height = bubbleView.getHeight();
                }
                bubbleBottom += height;
                // For example, at 1 dp = 1 px, a bubble at y 300 with height 100 gives top 415 and
                // bottom 2000 - 20 - 400 - 15 = 1565. Without a bubble, both use a bubble bottom
                // of 0.
                params.topMargin = ViewUtils.dpToPx(15) + bubbleBottom;
                params.bottomMargin = ViewUtils.getDisplaySize().y - ViewUtils.dpToPx(20) - bubbleBottom - ViewUtils.dpToPx(15);
            }
            if (progressTrackerView != null) {
                progressTrackerView.setLayoutParams(params);
            }
        } catch (Exception e) {
            SdkLogger.error("handleWithProgressTrackerLayout failed " + e.getMessage());
        }
    }

    /**
     * Moves the bubble back to the centre when its top-left screen point falls outside the visible
     * area of the activity's first content child. It does nothing without an activity, without a
     * bubble, or when that area is empty.
     */
    public final void handlePowerModeLayout() {
        try {
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
            if (activity == null) {
                return;
            }
            View mainView = ViewUtils.getRootView(activity);
            if (bubbleView != null) {
                if (mainView instanceof ViewGroup && ((ViewGroup) mainView).getChildCount() > 0) {
                    View childAt = ((ViewGroup) mainView).getChildAt(0);
                    int[] pos = new int[2];
                    bubbleView.getLocationOnScreen(pos);
                    Rect appRect = new Rect();
                    childAt.getGlobalVisibleRect(appRect);
                    if (appRect.width() > 0 && appRect.height() > 0) {
                        if (!appRect.contains(pos[0], pos[1])) {
                            // For example, a visible area from 0,0 to 1080,1920 and a 200 × 200
                            // bubble give x 440 and y 860.
                            bubbleView.setX(appRect.centerX() - bubbleView.getWidth() / 2);
                            bubbleView.setY(appRect.centerY() - bubbleView.getHeight() / 2);
                        }
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error("failed to handleWithPowerModeLayout " + e.getMessage());
        }
    }

    /**
     * Returns true only when a showing dialog was dismissed, so callers can tell whether the event
     * was handled here.
     */
    public boolean tryCloseDialog() {
        if (dialogView != null && dialogView.isShowing()) {
            dialogView.dismiss();
            return true;
        }
        return false;
    }

}
