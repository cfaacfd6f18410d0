/*
 * Bridge callback for a parent-element lookup. A non-null descriptor is prepared, appended to the
 * navigator's cache so later visits at that depth read it directly, and highlighted by its frame.
 * The end of results is passed on to the navigator's listener.
 */
package abbi.io.abbisdk;

import android.graphics.RectF;

import java.lang.ref.WeakReference;

public class NavigatorStepAdapter implements NavigatorStepListener {
    public final ElementNavigator owner;

    public NavigatorStepAdapter(ElementNavigator owner) {
        this.owner = owner;
    }

    @Override
    public void onStepReady(ElementDescriptor step, boolean isAddStep) {
        // A null descriptor adds nothing, so the cache size and depth stay aligned.
        if (step == null) {
            return;
        }
        owner.prepareStep(step, isAddStep);
        owner.steps.add(step);
        RectF frame = step.getFrame();
        owner.listener.onHighlight(new WeakReference(null), frame, true);
    }

    @Override
    public void onFinish() {
        owner.listener.onFinish();
    }
}
