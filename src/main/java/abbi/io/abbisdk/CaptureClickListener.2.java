package abbi.io.abbisdk;

import android.view.View;
import android.view.ViewGroup;

/**
 * Capture-button click: removes all layers, then shows the overlay again on the highlighted view's
 * parent, moving the selection up one level.
 */
public class CaptureClickListener implements View.OnClickListener {
    public final CaptureOverlay owner;
    public final int stepIndex;
    public final int subStepIndex;
    public final boolean isCapture;
    public CaptureClickListener(CaptureOverlay owner,int stepIndex, int subStepIndex, boolean isCapture)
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
            if (CaptureOverlay.getSpotlight(owner) != null && CaptureOverlay.getSpotlight(owner).getView() != null && CaptureOverlay.getSpotlight(owner).getView().getParent() != null) {

                if (CaptureOverlay.getDimLayout(owner) != null && CaptureOverlay.getDimLayout(owner).getParent() != null) {
                    ((ViewGroup) CaptureOverlay.getDimLayout(owner).getParent()).removeView(CaptureOverlay.getDimLayout(owner));
                }

                if (CaptureOverlay.getCaptureButton(owner) != null) {
                    ((ViewGroup) CaptureOverlay.getCaptureButton(owner).getParent()).removeView(CaptureOverlay.getCaptureButton(owner));
                }

                if(CaptureOverlay.getParentGroup(owner) !=null)
                {
                    CaptureOverlay.getParentGroup(owner).removeView(CaptureOverlay.getOverlayLayout(owner));

                }
                // Clearing the button lets show() create a new one; show() also replaces the
                // spotlight.
                CaptureOverlay.setCaptureButton(owner,null);
                // Show the overlay again around the parent of the highlighted view
                if (CaptureOverlay.getSpotlight(owner).getView() != null) {
                    owner.show(stepIndex,subStepIndex, (View) CaptureOverlay.getSpotlight(owner).getView().getParent(), isCapture);
                }
            }

        } catch (Exception e) {

        }
    }

}
