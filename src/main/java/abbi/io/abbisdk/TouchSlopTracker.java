/*
 * Tracks whether a touch gesture has moved past the system touch slop since the finger went down,
 * measured on raw screen coordinates. onTouchEvent must get every event of the gesture: DOWN
 * records the start point, MOVE sets moved, and UP clears it.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class TouchSlopTracker {
	public int touchSlop;
	public float startX;
	public float startY;

	public boolean moved = false;

	public final float deltaX(MotionEvent event) {
		return Math.abs(event.getRawX() - startX);
	}

	public final float deltaY(MotionEvent event) {
		return Math.abs(event.getRawY() - startY);
	}
	
	public void onTouchEvent(MotionEvent event) {
		// The slop is read lazily from the current activity; while there is none it stays 0, so
		// any movement counts.
		if (touchSlop == 0) {
			Activity currentActivity = ActivityTracker2.getInstance().getCurrentActivity();
			if (currentActivity != null) {
				touchSlop = ViewConfiguration.get(currentActivity).getScaledTouchSlop();
			}
		}

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startX = event.getRawX();
				startY = event.getRawY();
				break;

			case MotionEvent.ACTION_UP:
				if (moved) {
					moved = false;
				}

				break;

			case MotionEvent.ACTION_MOVE:

				if (!moved) {
					float dx = deltaX(event);
					float dy = deltaY(event);

					if (dx > touchSlop || dy > touchSlop ) {
						moved = true;
					}
				}

				break;
		}
	}
}
