/*
 * Main-thread start of the integration flow: removes the loader fragment and campaigns before
 * showing the spinner, and logs any exception instead of letting it escape the looper.
 */
package abbi.io.abbisdk;

public class IntegrationStartTask implements Runnable {
    public final AppIntegrationScreen screen;

    public IntegrationStartTask(AppIntegrationScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        try {
            screen.removeLoaderFragment();
            screen.dismissAllCampaigns();
            screen.startIntegration();
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }
}
