package abbi.io.abbisdk;

import static org.junit.Assert.assertTrue;

import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** C24: App Info's "Sync app" integrates the app: its icon and fonts are sent to the console. */
public class SyncAppTest extends CaptureAdminBase {

    @Test
    public void c24SendsTheAppAssetsWhileShowingProgressThenReturnsToTheMenu() {
        signIn();
        menu("APP INFO");
        ActivityController<WMPromotionsActivity> info = open(WMPromotionsActivity.class);
        click(info.get().getWindow().getDecorView(), "Sync");
        close(info);

        assertTrue(runUntil(() -> screen() instanceof AppIntegrationScreen && dialog().isShowing()
                && texts(dialog().getWindow().getDecorView()).contains("Integrating App..."), 3000));
        assertTrue(runUntil(() -> received("uploads").stream().anyMatch(upload ->
                upload.contains("/api/private/apps/5013/integration") && upload.contains("\"fonts\"")), 5000));
        assertTrue(runUntil(() -> screen() instanceof PowerModeMenu && !dialog().isShowing(), 10000));
    }
}
