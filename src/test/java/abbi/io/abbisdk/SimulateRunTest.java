/*
 * Writes a simulation's choices into storage, drops the storage instance so it is read afresh,
 * launches the app and checks that it runs as the simulated user. It waits for the simulate
 * screen's dialog explaining a segmentation failure. It checks that campaigns were requested in
 * simulate mode and that prefs are kept under the simulated device id, then sends a goal by its
 * label and expects a toast. Stopping the simulation from the bubble returns to power mode and
 * clears the stored choice and the goal names.
 */
package abbi.io.abbisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * C20: the app relaunched after a simulation was set up (C19) runs as the simulated user: the
 * campaigns that user would not see are explained, reached goals are toasted, and "Stop simulate"
 * ends it.
 */
public class SimulateRunTest extends CaptureAdminBase {

    @Test
    public void c20RunsAsTheSimulatedUserUntilStopped() {
        // What the set-up stored for this app before the app exited (see SimulateSetupTest); then,
        // as in a new process, the SDK reads its storage afresh.
        SdkConfig.setCredentials("capture-app-key", "capture-app-secret");
        PromoStorage stored = PromoStorage.getInstance();
        // Values are comma-terminated id lists, the same form SimulateSetupTest finds stored.
        stored.putRawValue("WalkMeUser", "POWER_MODE_SIMULATE_PROMOTIONS", "201,");
        stored.putRawValue("WalkMeUser", "POWER_MODE_SIMULATE_GOALS_IDS", "7101,");
        stored.putRawValue("WalkMeUser", "POWER_MODE_SIMULATE_DEVICE_ID", "simulate_1");
        // Goal names map goal ids to labels; id 7101 gets "Tapped log in", which the toast later
        // shows.
        ScreenObject goal = new ScreenObject();
        goal.setName("7101");
        goal.setLabel("Tapped log in");
        stored.saveGoalNames(new long[]{7101}, Collections.singletonList(goal));
        // Without this reset the cached instance would be reused, and launch would not read the
        // values back from storage.
        PromoStorage.resetInstance();
        launch();

        assertTrue(runUntil(() -> screen() instanceof SimulateController && dialog() != null && dialog().isShowing(), 15000));
        assertTrue(texts(dialog().getWindow().getDecorView()).containsAll(
                Arrays.asList("Campaign Segmentation Failed", "- New user tips: the user is not a new user\n\n")));
        assertTrue(received("requests").stream().anyMatch(request ->
                request.contains("/api/promotionsSelfHosted") && request.contains("pm_simulate")));
        // While simulating, the user prefs file name starts with the simulated device id
        // "simulate_1".
        assertTrue(PromoStorage.getInstance().userPrefsName.startsWith("simulate_1"));
        // The goal is sent by its label, not its id; run(1000) gives the toast time to appear.
        ABBI.sendGoal("Tapped log in", null);
        run(1000);
        assertEquals("Reached Goal Tapped log in", ShadowToast.getTextOfLatestToast());

        // The explanation dialog is dismissed first, so that the bubble can be tapped.
        dialog().dismiss();
        tapBubble();
        choose("Stop simulate");
        assertTrue(screen() instanceof PowerModePresenter);
        // Stopping removes the stored promotion list and empties the goal names.
        assertNull(PromoStorage.getInstance().getRawValue("WalkMeUser", "POWER_MODE_SIMULATE_PROMOTIONS"));
        assertTrue(PromoStorage.getInstance().getGoalNames().isEmpty());
    }
}
