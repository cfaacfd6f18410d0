/*
 * Launches the app integration controller with the integration URL from the session settings.
 * PowerModeMenu posts it one second after an app-sync broadcast.
 */
package abbi.io.abbisdk;

public class SyncAppRunnable implements Runnable {
    public final PowerModeMenu owner;
    public SyncAppRunnable(PowerModeMenu owner){
        this.owner = owner;
    }
    
    @Override
    public void run() {
        String appToken = owner.sdkSession.getSettings().getIntegrationUrl();
        owner.launchPromotionFlow(new AppIntegrationScreen(owner.sdkSession, appToken, null));
    }
}
