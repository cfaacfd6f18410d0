/*
 * Forwards a tapped list row to the owning fragment's listener as a goal selection, picking the
 * item by the tapped position.
 */
package abbi.io.abbisdk;

import android.view.View;
import android.widget.AdapterView;

public class StepItemClickListener implements AdapterView.OnItemClickListener {
    public final StepListFragment owner;

    public StepItemClickListener(StepListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        // Taps are ignored until the fragment has both a listener and items. The chosen item is
        // cast to ScreenObject.
        if (owner.listener != null && owner.items != null) {
            owner.listener.onGoalSelected((ScreenObject) owner.items.get(i));
        }
    }
}
