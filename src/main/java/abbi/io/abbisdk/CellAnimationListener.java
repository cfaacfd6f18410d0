/*
 * Keeps the tracker's current-step paint in step with a handle animation. At start, a step whose
 * recorded state is 0 takes the track color. At end, the step's color is applied again and the
 * view redrawn.
 */
package abbi.io.abbisdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class CellAnimationListener extends AnimatorListenerAdapter {


    public final ProgressTracker tracker;
    public CellAnimationListener(ProgressTracker tracker) {
        super();
        this.tracker = tracker;
    }

    @Override
    public void onAnimationEnd(Animator animation) {

        super.onAnimationEnd(animation);
        ProgressTracker.applyCurrentStepColor(tracker, ProgressTracker.getCurrentPaint(tracker));
        tracker.invalidate();

    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        if(ProgressTracker.getCurrentPaint(tracker)==null || ProgressTracker.getTrackPaint(tracker) == null )
            return;

        // The size check stops an index past the states that layoutCells collected, and the cast
        // expects each entry to be an Integer state.
        if (ProgressTracker.getCurrentStep(tracker) < ProgressTracker.getCellColors(tracker).size() &&
                (Integer) ProgressTracker.getCellColors(tracker).get(ProgressTracker.getCurrentStep(tracker))
                == 0) {
            ProgressTracker.getCurrentPaint(tracker).setColor(ProgressTracker.getTrackPaint(tracker).getColor());

        }
    }




}
