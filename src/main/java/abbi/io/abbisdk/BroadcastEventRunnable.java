/*
 * Handles one broadcast event for a CampaignManager by switching on the event key and changing the
 * manager's fields directly. Depending on the key it clears the data-fetching flag, destroys or
 * redraws the current view, or replays the running walkthrough step. CampaignManager.onBroadcast
 * creates one of these per event and posts it to the manager's event queue.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.os.Bundle;

public class BroadcastEventRunnable implements Runnable {

    public final String eventName;
    public final CampaignManager outer;

    public final Bundle eventBundle;

    public BroadcastEventRunnable(CampaignManager outer, String key, Bundle extras) {
        this.outer = outer;
        this.eventName = key;
        this.eventBundle = extras;
    }

    @Override
    public void run() {
        SdkLogger.debug("onBroadcastEvent() run() = called with key: %s", eventName);
        switch (eventName) {
            case "walkme.sdk.DATA_FETCHED":
                // Clearing this flag lets processDecision get past its data-fetched check on later
                // passes, because the flag starts out true.
                outer.dataFetching.set(false);
                break;

            case "walkme.sdk.BUS_KEY_CONFIGURATION_CHANGED":
                SdkLogger.debug("onBroadcastEvent() called with event: Events.BUS_KEY_CONFIGURATION_CHANGE");
                if (outer.walkthroughPlayer != null) {
                    try {
                        outer.clearCurrentViewState();
                        // The current view is destroyed before the step is replayed, and a failure
                        // in the replay is only logged.
                        outer.walkthroughPlayer.replayCurrentStep();
                    } catch (Exception e) {
                        SdkLogger.error("Walkthrough player config " + e.getMessage());
                    }
                } else {
                    // With no walkthrough running, the next decision pass takes the skipDecision
                    // branch and calls showPendingPromotions. While the flag is set,
                    // startPromotionView also skips impression and display tracking for the
                    // redraw.
                    outer.skipDecision = true;
                    outer.clearCurrentViewState();
                }
                break;

            case "walkme.sdk.SCREEN_CHANGED":
                SdkLogger.debug("onBroadcastEvent() called with event: Events.BUS_KEY_SCREEN_CHANGED");
                Activity currentActivity = ActivityTracker2.getInstance().getCurrentActivity();

                // Check validation to clear view only if not config change rotate
                if (outer.currentView != null && (currentActivity == null || !currentActivity.isChangingConfigurations())) {
                    outer.currentView.clearViews();
                    outer.clearCurrentViewState();
                    // Resetting drawingPromotion lets tryPresentStaticCampaigns pick a campaign
                    // again after the screen change.
                    outer.drawingPromotion = false;
                }

                // The launcher view is dropped on every screen change, even during a rotation.
                outer.clearLauncherView();

                break;

            case "walkme.sdk.PROMOTION_CALL_DISMISS":
                outer.resetState();
                break;

            case "walkme.sdk.IS_APP_FOREGROUND":
                // A missing flag counts as foreground, so the redraw below still runs.
                boolean isAppForeground = eventBundle.getBoolean("walkme.sdk.IS_APP_FOREGROUND", true);
                if (isAppForeground) {
                    if (outer.walkthroughPlayer != null) {
                        outer.clearCurrentViewState();
                        try {
                            outer.walkthroughPlayer.replayCurrentStep();
                        } catch (Exception e) {
                            SdkLogger.error("Walkthrough player foreground " + e.getMessage());
                        }
                    } else if (outer.currentPromotion != null && !outer.currentPromotion.isWalkthrough()) {
                        outer.startPromotionView(outer.currentPromotion);
                    }
                }
                break;

            default:
                SdkLogger.debug("onBroadcastEvent() called with event: Events.DEFAULT");
                break;
        }
    }
}
