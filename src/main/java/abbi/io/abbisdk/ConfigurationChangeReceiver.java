/*
 * Narrows system broadcasts down to configuration changes and re-broadcasts each one on the SDK's
 * own bus, so listeners there do not need an Android receiver of their own.
 */
package abbi.io.abbisdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by ActivityTracker2.start for ACTION_CONFIGURATION_CHANGED (rotation, window size,
 * ...). Passes the change on to the SDK as "walkme.sdk.BUS_KEY_CONFIGURATION_CHANGED", so the
 * campaign on screen and the power-mode views are drawn again for the new configuration.
 */
public class ConfigurationChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver stays registered after a shutdown; a stopped tracker passes nothing on.
        if (intent == null || !Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())
                || !ActivityTracker2.getInstance().isStarted()) {
            return;
        }
        SdkLogger.debug("configuration changed");
        // The payload is null, so the new configuration is not passed along; listeners must be
        // registered under exactly this key string.
        BroadcastRegistry.getInstance().broadcast("walkme.sdk.BUS_KEY_CONFIGURATION_CHANGED", null);
    }
}
