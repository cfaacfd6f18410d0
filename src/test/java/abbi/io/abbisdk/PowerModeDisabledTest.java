/*
 * Starts the SDK before the host with power mode switched off in the start options. It waits for
 * the SDK data and a further second, then performs the same four-finger 2.5 s hold that opens
 * sign-in elsewhere. Afterwards there must be no power-mode host and no dialog.
 */
package abbi.io.abbisdk;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** C1: a host that turns power mode off in its start options gets no sign-in from the hold. */
public class PowerModeDisabledTest extends PowerModeTestBase {

    @Test
    public void c1HoldAsksForNothingWhenTheHostTurnedPowerModeOff() {
        WMStartOptions options = new WMStartOptions("power-app-key", "power-app-secret", RuntimeEnvironment.getApplication());
        options.setProxyGatewayURL(backend.getBaseUrl() + "/gateway");
        options.setPowerModeEnabled(false);
        startBeforeHost(options);
        host = launchHost();
        // Waiting for the SDK data first makes sure the hold comes after startup, so the missing
        // dialog is not simply a matter of timing.
        assertTrue(runUntil(() -> ActivityTracker2.getInstance().getSdkData() != null, 15000));
        run(1000);
        hold(host, 4, 2500);
        assertNull(PowerModeManager.getInstance().getHost());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
