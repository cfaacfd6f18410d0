/*
 * Controls how one promotion is shown and dismissed. start registers for the back-button and
 * stop-campaign broadcasts, posts PromotionViewLoader to the main thread to build the overlay
 * views and tells the listener the promotion is shown. The controller itself receives the views'
 * CTA callbacks: step reports go to CampaignManager and CTA URLs go to the display listener.
 * destroy posts ViewCleanupTask, drops the listener so later callbacks fall silent, unregisters
 * and broadcasts PROMOTION_DESTROYED with the promotion id. The views list is written on the main
 * thread by the loader and the cleanup task.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class PromotionController
        implements CtaListener, BroadcastListener, Callback {
    public WMPromotionObject promotion;
    public PromotionDisplayListener listener;
    public List<OverlayView> views;
    /**
     * Set from the constructor's sendAccessibilityEvent argument. When true, ViewCleanupTask
     * restores accessibility on the view under each overlay.
     */
    public boolean accessibilityHidden;

    public PromotionController(WMPromotionObject promotion, PromotionDisplayListener listener, boolean sendAccessibilityEvent) {
        this.promotion = promotion;
        this.listener = listener;
        this.accessibilityHidden = sendAccessibilityEvent;
    }

    /**
     * Static accessors that the loader and cleanup task use to read and replace the views.
     */
    public static List<OverlayView> getViews(PromotionController controller) {
        return controller.views;
    }

    public static List<OverlayView> setViews(PromotionController controller, List<OverlayView> views) {
        controller.views = views;
        return views;
    }

    public static WMPromotionObject getPromotion(PromotionController controller) {
        return controller.promotion;
    }

    public static boolean isAccessibilityHidden(PromotionController controller) {
        return controller.accessibilityHidden;
    }

    /**
     * Only forwards the dismissal; destroy is not called here.
     */
    @Override
    public void onComplete() {
        if (listener != null) {
            listener.onDismissed();
        }
    }

    @Override
    public void onCtaFailed(int timestamp, Integer stepId, int reason) {
        try {
            CampaignManager.getInstance().reportStepProgress(promotion, timestamp, stepId, reason);
        } catch (Exception ex) {
            SdkLogger.error("failed to send slide clicked " + ex);
        }
    }

    @Override
    public void onCtaStatus(int state, Integer stepId, int reason) {
        try {
            CampaignManager.getInstance().reportStepClick(promotion, state, stepId, reason);
        } catch (Exception ex) {
            SdkLogger.error("failed to send transfer slide" + ex);
        }
    }

    @Override
    public void onCtaResult(long ctaId, String ctaUrl, String result) {
        this.notifyCta(ctaId, ctaUrl);
    }

    @Override
    public void onCtaLoaded(CtaSource ctaSource) {
        this.notifyCta(ctaSource.getCtaId(), ctaSource.getCta());
    }

    /**
     * Skipped when there is no listener (for example after destroy) or no URL. Exceptions from the
     * listener are swallowed.
     */
    public final void notifyCta(long ctaId, String ctaUrl) {
        try {
            if (listener != null && ctaUrl != null) {
                this.listener.onCtaClicked(promotion, ctaUrl, ctaId);
            }
        } catch (Exception ignored) { }
    }

    @Override
    public void onBroadcast(String event, Bundle bundle) {
        try {
            SdkLogger.debug("onBroadcastEvent() called with key: %s", event);

            // Maps the event name to 0 or 1 for the two registered keys; any other name stays -1
            // and does nothing.
            int i = -1;

            switch(event.hashCode()) {
                case -651241139:
                    if (event.equals("walkme.sdk.BUS_KEY_STOP_CAMPAIGN")) {
                        i = 0;
                    }
                    break;
                case -58681140:
                    if (event.equals("walkme.sdk.BACK_BUTTON_PRESSED")) {
                        i = 1;
                    }
            }

            switch(i) {
                case 0:
                case 1:
                    if (!promotion.isLauncher()) {
                        this.notifyCta(-1, "abbi://cancel");
                    }
                default:
            }
        } catch (Exception ex) {
            SdkLogger.error(ex.getMessage());
        }
    }

    public void start() {
        BroadcastRegistry.getInstance().register(this,
                "walkme.sdk.BACK_BUTTON_PRESSED",
                "walkme.sdk.BUS_KEY_STOP_CAMPAIGN");

        // Views are built on the main looper. listener.onShown below runs at once, before the
        // posted loader has made them.
        new Handler(Looper.getMainLooper()).post(new PromotionViewLoader(this));

        if (listener != null) {
            listener.onShown();
        }
    }

    public void destroy() {
        // The cleanup is only queued here, so it reads views later on the main thread, after the
        // listener is already null.
        new Handler(Looper.getMainLooper()).post(new ViewCleanupTask(this));

        listener = null;

        BroadcastRegistry.getInstance().unregister(this);

        Bundle data = new Bundle();
        data.putString("promotion_id", promotion.getPromotionId());

        BroadcastRegistry.getInstance().broadcast("walkme.sdk.PROMOTION_DESTROYED", data);
    }

    /**
     * Calls onReady on each overlay; an exception ends the loop for the remaining views.
     */
    public void clearViews() {
        try {
            if (views != null) {
                for (OverlayView overlayView : views) {
                    overlayView.onReady();
                }
            }
        } catch (Exception e) {
            SdkLogger.error("" + e.getMessage());
        }
    }
}
