package abbi.io.abbisdk;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

public class KeyboardLayoutChecker implements Runnable {
    public final KeyboardUtils owner;

    public KeyboardLayoutChecker(KeyboardUtils owner) {
        this.owner = owner;
    }

    public synchronized void run() {
        try {
            if (KeyboardUtils.getViewRef(this.owner) != null && KeyboardUtils.getViewRef(this.owner).get() != null) {
                Rect r = ViewGeometry.getWindowVisibleFrame(((View)KeyboardUtils.getViewRef(this.owner).get()));
                // Hidden height is the root height minus the visible frame height; e.g. a 2000px
                // root with a 1100px visible frame gives 900.
                KeyboardUtils.setKeyboardHeight(((View)KeyboardUtils.getViewRef(this.owner).get()).getRootView().getHeight() - (r.bottom - r.top));
                if (KeyboardUtils.getHeightDiff(this.owner) == -1) {
                    KeyboardUtils.setHeightDiff(this.owner, KeyboardUtils.getKeyboardHeight());
                }

                // The base height becomes the smallest hidden height seen since it was -1, and it
                // is shared across instances.
                if (KeyboardUtils.getBaseHeight() == -1 || KeyboardUtils.getKeyboardHeight() < KeyboardUtils.getBaseHeight()) {
                    KeyboardUtils.setBaseHeight(KeyboardUtils.getKeyboardHeight());
                }
            }

            // the keyboard counts as shown when the hidden area exceeds 200dp
            boolean isShown = (float)KeyboardUtils.getKeyboardHeight() / KeyboardUtils.getDensity(this.owner) > 200.0F;
            // A height that differs from both the previous reading and the base clears the owner's
            // open flag.
            boolean changed = KeyboardUtils.getKeyboardHeight() != KeyboardUtils.getHeightDiff(this.owner) && KeyboardUtils.getKeyboardHeight() != KeyboardUtils.getBaseHeight();
            if (changed) {
                KeyboardUtils.setKeyboardOpen(this.owner, false);
            }

            // An equal reading within a second of the previous check, with the open flag clear,
            // forces a notification and then sets the flag, so a further equal reading does not
            // qualify again.
            boolean forceClosed = KeyboardUtils.getKeyboardHeight() == KeyboardUtils.getHeightDiff(this.owner) && System.currentTimeMillis() - KeyboardUtils.getLastChangeTime() < 1000L && !KeyboardUtils.isKeyboardOpen(this.owner);
            if (KeyboardUtils.getOpenState(this.owner) == null || KeyboardUtils.getOpenState(this.owner).get() != isShown || changed || forceClosed) {
                if (KeyboardUtils.getOpenState(this.owner) == null) {
                    KeyboardUtils.setOpenState(this.owner, new AtomicBoolean(isShown));
                } else {
                    KeyboardUtils.getOpenState(this.owner).set(isShown);
                }

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new ToggleCallbackRunner(this));
            }

            if (forceClosed) {
                KeyboardUtils.setKeyboardOpen(this.owner, true);
            }

            // Stored after the comparisons so that the next run compares against this reading.
            KeyboardUtils.setHeightDiff(this.owner, KeyboardUtils.getKeyboardHeight());
            KeyboardUtils.setLastChangeTime(System.currentTimeMillis());
        } catch (Exception ex) {
            SdkLogger.error("failed to getWindowVisibleDisplayFrame " + ex.getMessage());
        }

    }
}
