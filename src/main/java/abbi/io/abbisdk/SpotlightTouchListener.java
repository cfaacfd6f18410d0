/*
 * Handles touches on WalkMeOverlay2's overlay for one step and sub-step. Each touch is tested
 * against the owner's spotlight bounds. A hit removes the overlay, dim and capture-button views
 * held by the owner, tags targetView and calls onTargetTouched. It then records the event with
 * CaptureViewsMapper as ignored. The return value decides whether the overlay consumes the touch.
 */
package abbi.io.abbisdk;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Touch handler for the overlay. A touch inside the spotlight removes the overlay, marks the
 * target and reports it.
 */
public class SpotlightTouchListener implements View.OnTouchListener {
    public final WalkMeOverlay2 owner;
    public final View targetView;
    public final int stepIndex;
    public final int subStepIndex;
    public final boolean isCapture;
    public SpotlightTouchListener(WalkMeOverlay2 owner,View targetView, int stepIndex, int subStepIndex, boolean isCapture)
    {
        this.owner = owner;
        this.targetView = targetView;
        this.stepIndex = stepIndex;
        this.subStepIndex = subStepIndex;
        this.isCapture = isCapture;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // This flag is set only after onTargetTouched returns, so an exception there leaves the
        // touch consumed.
        boolean overlayForwardsEvent = false;
        try {
            // Event coordinates are relative to the overlay, which fills the root, so they compare
            // directly with the spotlight bounds.
            if (WalkMeOverlay2.getParentGroup(owner) != null && WalkMeOverlay2.getSpotlight(owner) != null &&
                    WalkMeOverlay2.getSpotlight(owner).getBounds().contains(event.getX(), event.getY())) {

                // Clean up
                if (WalkMeOverlay2.getOverlayLayout(owner) != null && WalkMeOverlay2.getOverlayLayout(owner).getParent() != null) {
                    ((ViewGroup) WalkMeOverlay2.getOverlayLayout(owner).getParent()).removeView(WalkMeOverlay2.getOverlayLayout(owner));
                }

                // Both removals check the parent first, so a second hit after teardown skips them
                // but still reaches onTargetTouched.
                if (WalkMeOverlay2.getDimLayout(owner) != null && WalkMeOverlay2.getDimLayout(owner).getParent() != null) {
                    ((ViewGroup) WalkMeOverlay2.getDimLayout(owner).getParent()).removeView(WalkMeOverlay2.getDimLayout(owner));
                }

                // Mark target as touched
                targetView.setTag(owner.touchTagKey, 2);
                
                // Called only after the overlay and dim layers are removed, so the callback runs
                // with the screen already cleared.
                owner.onTargetTouched(stepIndex,subStepIndex,targetView);
                overlayForwardsEvent = true;

                // The capture button is removed only on a hit. The owner's reference is then
                // cleared, so a later hit does not try to remove it again.
                if (WalkMeOverlay2.getCaptureButton(owner) != null) {
                    ((ViewGroup) WalkMeOverlay2.getCaptureButton(owner).getParent()).removeView(WalkMeOverlay2.getCaptureButton(owner));
                    WalkMeOverlay2.setCaptureButton(owner,null);
                }

                // Every spotlight hit is reported to CaptureViewsMapper as ignored, whether or not
                // a capture is in progress.
                CaptureViewsMapper.getInstance().recordIgnored(event);
            }

        } catch (Exception e) {
            // Overlay touches are consumed, except a spotlight hit during capture, which passes
            // through to the views below.
            SdkLogger.error(e.getMessage());
        }

        // While capturing, a touch on the highlighted view is not consumed
        return !isCapture || !overlayForwardsEvent;

    }
}
