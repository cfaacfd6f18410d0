/*
 * Receives a StepView click with the bound element's position2, or null.
 */
package abbi.io.abbisdk;

import android.graphics.Point;

public interface StepSelectListener {

    void onSelect(Point position);
}
