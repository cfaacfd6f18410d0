/*
 * Handles the simulate mode choice. Item 0 stores a fresh device id built from a random UUID and,
 * after 150 ms, restarts the app through SimulatePastTask. Item 1 restarts at once and leaves the
 * stored device id untouched. The dialog is dismissed afterwards if the process is still running.
 */
package abbi.io.abbisdk;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

class SimulateModeClickListener implements DialogInterface.OnClickListener {
    final PromotionPreviewScreen owner;

    SimulateModeClickListener(PromotionPreviewScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String deviceId;

        switch (which) {
            case 0:
                SdkLogger.debug("Simulate as new user");
                // The id is "simulate_" followed by the UUID's standard 36-character text.
                deviceId = "simulate_" + UUID.randomUUID().toString();
                PromoStorage.getInstance().putRawValue("WalkMeUser", "POWER_MODE_SIMULATE_DEVICE_ID", (Object) deviceId);
                new Handler(Looper.getMainLooper()).postDelayed(new SimulatePastTask(this), 150);
                break;

            case 1:
                SdkLogger.debug("Simulate my past activity");
                owner.resetAppForSimulate(ActivityTracker2.getInstance().getCurrentActivity());
                break;
        }
        dialog.dismiss();
    }
}
