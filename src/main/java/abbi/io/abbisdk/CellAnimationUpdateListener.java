/*
 * On each animation frame, reads the animated currentStepStartX and, in overlay mode, cellStartX
 * too. It stores them on the tracker, lays the cells out again when they moved, and redraws.
 */
package abbi.io.abbisdk;

import android.animation.ValueAnimator;

public class CellAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener{

    public final ProgressTracker tracker;

    public CellAnimationUpdateListener(ProgressTracker tracker){
        this.tracker = tracker;
    }



    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if(ProgressTracker.isOverlay(tracker)){
            ProgressTracker.setCellStartX(tracker, (Float) animation.getAnimatedValue("cellStartX"));
            ProgressTracker.relayoutCells(tracker);
        }
        ProgressTracker.setCurrentStepX(tracker, (Float) animation.getAnimatedValue("currentStepStartX"));
        tracker.invalidate();
    }

}
