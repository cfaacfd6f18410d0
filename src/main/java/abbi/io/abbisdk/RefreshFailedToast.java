/*
 * Shows a short toast saying the campaign refresh failed, using the application context from
 * SdkCore.
 */
package abbi.io.abbisdk;

import android.widget.Toast;

class RefreshFailedToast implements Runnable {
    RefreshFailedToast(RefreshCampaignCallback parent) {
    }

    @Override
    public void run() {
        Toast.makeText(SdkCore.resolveApplication(), "Failed to refresh campaign", Toast.LENGTH_SHORT).show();
    }
}
