package abbi.io.abbisdk;

import android.view.View;
import android.view.ViewGroup;

/**
 * Capture-button click: removes all layers, then shows the overlay again on the highlighted view's
 * parent, moving the selection up one level.
 */
public class CaptureButtonClickListener implements View.OnClickListener {
    public final WalkMeOverlay2 owner;
    public final int stepIndex;
    public final int subStepIndex;
    public final boolean isCapture;
    public CaptureButtonClickListener(WalkMeOverlay2 owner,int stepIndex, int subStepIndex, boolean isCapture)
    {
        this.owner = owner;
        this.stepIndex = stepIndex;
        this.subStepIndex = subStepIndex;
        this.isCapture = isCapture;
    }

    @Override
    public void onClick(View v) {

        try {
            // Runs only while the highlighted view still has a parent to move up to.
            if (WalkMeOverlay2.getSpotlight(owner) != null && WalkMeOverlay2.getSpotlight(owner).getView() != null && WalkMeOverlay2.getSpotlight(owner).getView().getParent() != null) {

                if (WalkMeOverlay2.getDimLayout(owner) != null && WalkMeOverlay2.getDimLayout(owner).getParent() != null) {
                    ((ViewGroup) WalkMeOverlay2.getDimLayout(owner).getParent()).removeView(WalkMeOverlay2.getDimLayout(owner));
                }

                if (WalkMeOverlay2.getCaptureButton(owner) != null) {
                    ((ViewGroup) WalkMeOverlay2.getCaptureButton(owner).getParent()).removeView(WalkMeOverlay2.getCaptureButton(owner));
                }

                if(WalkMeOverlay2.getParentGroup(owner) !=null)
                {
                    WalkMeOverlay2.getParentGroup(owner).removeView(WalkMeOverlay2.getOverlayLayout(owner));

                }
                // Clearing the button lets show() create a new one; show() also replaces the
                // spotlight.
                WalkMeOverlay2.setCaptureButton(owner,null);
                // Show the overlay again around the parent of the highlighted view
                if (WalkMeOverlay2.getSpotlight(owner).getView() != null) {
                    owner.show(stepIndex,subStepIndex, (View) WalkMeOverlay2.getSpotlight(owner).getView().getParent(), isCapture);
                }
            }

        } catch (Exception e) {

        }
    }

}
