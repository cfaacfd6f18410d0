/*
 * Runnable that writes its count as a decimal string into the badge TextView when run;
 * PromotionState posts it to the main looper.
 */
package abbi.io.abbisdk;

import android.widget.TextView;

public class BadgeCountUpdater implements Runnable {

    public final TextView badge;
    public final int count;

    public BadgeCountUpdater(PromotionState state, TextView badge, int count) {
        this.badge = badge;
        this.count = count;
    }

    @Override
    public void run() {
        badge.setText(String.valueOf(this.count));
    }
}
