/*
 * Routes a click on an in-app promotion to an action chosen by the prefix of the clicked URL.
 * handleClick records the click, clears the queued promotion and stores the URL and time. It then
 * either opens app settings, broadcasts slide navigation, notifies the ClickListener of step
 * moves, queues a linked promotion on a network thread, applies a pending safe-start promotion, or
 * opens an external URL through an ACTION_VIEW intent. Any exception raised inside the dispatch is
 * logged and swallowed, so callers never see a failure.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;
import abbi.io.abbisdk.model.TriggerSource;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Holds only static helpers and nested types, so no instance state is shared between calls.
 */
public abstract class PromotionClickHandler {

    public static void handleClick(final long clickTime, final String clickUrl, final WMPromotionObject promotion, final ClickListener listener) {
        // recording click trigger (for triggers)
        if(!PowerModeManager.getInstance().isActive())
            CtaTriggerManager.getInstance().recordTrigger(promotion.getPromotionId(), clickUrl);

        try {
            // reset the promotion queued state in PromotionManager (to null)
            PromotionManager.getInstance().setQueuedPromotion(null);
            // store last clicked url and click time for this promotion
            String promotionId = promotion.getPromotionId();

            // The URL and the click time are both stored under the promotion id as key, one via
            // putString and one via putLong.
            PromotionManager.getInstance().putString(promotionId, clickUrl);
            PromotionManager.getInstance().putLong(promotionId, clickTime);

            // Branch order matters because the checks are prefix tests, and a later test can also
            // match an earlier prefix.
            if (PromotionClickHandler.isSettingsUrl(clickUrl)) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                Context ctx = ABBI.getApp();
                if (ctx != null) {
                    // Without an app context the intent carries no package URI, but the settings
                    // screen is still requested.
                    intent.setData(Uri.parse("package:" + ctx.getPackageName()));
                }
                Activity currentActivity = ActivityTracker2.getInstance().getCurrentActivity();
                if (currentActivity != null) {
                    // Request code 0 is passed, and nothing is launched when no activity is
                    // tracked as current.
                    currentActivity.startActivityForResult(intent, 0);
                }
            } else if (PromotionClickHandler.isPromotionUrl(clickUrl)) {
                boolean isLauncher = promotion.isLauncher();

                TriggerSource triggerSourceOfLinkedPromotion = TriggerSource.LINKED_PROMOTION;

                if (isLauncher) {
                    triggerSourceOfLinkedPromotion = TriggerSource.LAUNCHER;
                }

                listener.onPromotionOpened(clickUrl);

                // The source deep link is the display name of the promotion's cls, or "" when it
                // has none.
                PromotionClickHandler.startLinkedPromotion(clickUrl, triggerSourceOfLinkedPromotion, promotionId, promotion.getCls() != null? promotion.getCls().getDisplayName() : "");

                // Branches that return early skip the onHandled callback at the end.
                return;
            } else if (PromotionClickHandler.isNextSlideUrl(clickUrl)) {
                Bundle clickData = new Bundle();
                clickData.putString("Slide", "Next");
                BroadcastRegistry.getInstance().broadcast("walkme.sdk.NAVIGATE_BUTTON_PRESSED", clickData);
                return;
            } else if (PromotionClickHandler.isPreviousSlideUrl(clickUrl)) {
                Bundle clickData = new Bundle();
                clickData.putString("Slide", "Previous");
                BroadcastRegistry.getInstance().broadcast("walkme.sdk.NAVIGATE_BUTTON_PRESSED", clickData);
                return;
            } else if (PromotionClickHandler.isSafeStartUrl(clickUrl)) {
                PromotionClickHandler.handlePendingPromotionAction(clickUrl, TriggerSource.SAFE_START, promotionId, promotion.getCls() != null ? promotion.getCls().getDisplayName() : "");
            } else if (PromotionClickHandler.isWtStepPrevUrl(clickUrl)) {
                listener.onStepPrevious();
                return;
            } else if (PromotionClickHandler.isWtStepUrl(clickUrl)) {
                listener.onStepNext();
                return;
            } else if (PromotionClickHandler.isSubmitUrl(clickUrl) || PromotionClickHandler.isCancelUrl(clickUrl)) {
            } else if (PromotionClickHandler.isCloseUrl(clickUrl)) {
                KeyboardUtils.postHideKeyboard();
            } else if (PromotionClickHandler.isNoneUrl(clickUrl)) {
                return;
            } else if (PromotionClickHandler.isCustomUrl(clickUrl)) {
                PromotionClickHandler.handleCustomUrl(clickUrl);
            } else {
                // Only the lowercased copy is parsed here, while openUrl receives the URL in its
                // original case.
                Uri clickedUri = Uri.parse(clickUrl.toLowerCase());
                if (clickedUri == null) {
                    return;
                }

                PromotionClickHandler.openUrl(clickUrl, null);
            }

            // This is reached by the settings, safe-start, submit, cancel, close, custom and
            // external-URL branches, and only when no exception occurred.
            listener.onHandled(clickUrl);
        } catch (Exception e) {
            SdkLogger.error("Could not process clk. error: %s", e.getMessage());
        }
    }

    /**
     * Skipped entirely in edit state; otherwise the lookup and presentation run asynchronously on
     * the network thread pool.
     */
    public static void startLinkedPromotion(final String clickUrl, final TriggerSource clickType, final String sourceCampaign, final String sourceDeepLink) {

        if (PowerModeManager.getInstance().isEditState()) {
            SdkLogger.debug("Do not handle linked promotion in edit state");
            return;
        }

        ThreadPools.executeNetworkTask(new PromotionClickHandler.LinkedPromotionTask(clickUrl, sourceCampaign, sourceDeepLink, clickType));
    }

    /**
     * Empty or null URLs do nothing, and nothing starts when no app context is available.
     */
    public static void openUrl(final String url, final String ctaPackage) {
        if (TextUtils.isEmpty(url))
            return;

        try {
            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            myIntent.setData(Uri.parse(url));
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if(ctaPackage != null && !ctaPackage.isEmpty()) {
                // A non-empty package restricts the intent to that app; null or "" leaves the
                // choice of handler to the system.
                myIntent.setPackage(ctaPackage);
            }
            Context ctx = ABBI.getApp();
            if (ctx != null) {
                ctx.startActivity(myIntent);
            }
        } catch (ActivityNotFoundException e) {
            SdkLogger.debug("ActivityNotFoundException. message: %s. stacktrace: %s", e.getMessage(), e.getStackTrace());
            // The web fallback is tried only for market URLs; any other URL with no handler is
            // just logged.
            if (url.startsWith("market://")) {
                String marketUrl = url;
                if (url.startsWith("market://details")) {
                    marketUrl = url.replace("market://", "http://play.google.com/store/apps/");
                } else if (marketUrl.startsWith("market://search")) {
                    marketUrl = url.replace("market://", "http://play.google.com/store/");
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(marketUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Context ctx = ABBI.getApp();
                if (ctx != null) {
                    ctx.startActivity(intent);
                }
            }
        }
    }

    public static boolean isCancelUrl(String clickUrl) {
        return clickUrl.startsWith("abbi://cancel");
    }

    public static boolean isCloseUrl(String clickUrl) {
        return clickUrl.startsWith("abbi://close");
    }

    public static boolean isCustomUrl(String clickUrl) {
        return clickUrl.startsWith("abbi://custom");
    }

    public static boolean isNextSlideUrl(String clickUrl) {
        return clickUrl.startsWith("abbi://nextSlide");
    }

    public static boolean isWtStepUrl(String clickUrl) {
        return clickUrl.startsWith("abbi://wt/step");
    }

    public static boolean isNoneUrl(String clickUrl) {
        return clickUrl.startsWith("abbi://none");
    }

    public static boolean isPreviousSlideUrl(String clickUrl) {
        return clickUrl.startsWith("abbi://previousSlide");
    }

    public static boolean isWtStepPrevUrl(String clickUrl) {
        return clickUrl.startsWith("abbi://wt/step/prev");
    }

    public static boolean isPromotionUrl(String clickUrl) {
        return clickUrl.startsWith("abbi://promotion");
    }

    public static boolean isSafeStartUrl(String clickUrl) {
        return clickUrl.startsWith("abbi://safestart");
    }

    public static boolean isSettingsUrl(String clickUrl) {
        return clickUrl.startsWith("abbi://settings");
    }

    public static boolean isSubmitUrl(String clickUrl) {
        return clickUrl.startsWith("abbi://submit");
    }

    public static void handleCustomUrl(final String clickUrl) {
        try {
            String[] customUrlParts = clickUrl.split("custom/");
            if (customUrlParts.length > 1) {
                JSONObject data = JsonParser.parse(customUrlParts[1]);
                if (data != null) {
                    String final_url = data.optString("url");
                    boolean ctaInternalPackageEnabled = data.optBoolean("ctaInternalPackageEnabled", false);
                    // The default "" makes openUrl leave the target app open unless the payload
                    // sets ctaInternalPackageEnabled.
                    String ctaPackage = "";
                    if(ctaInternalPackageEnabled) {
                        Context ctx = ABBI.getApp();
                        if(ctx != null) {
                            // When ctaInternalPackage is missing, or present but empty, the host
                            // app's own package is used.
                            ctaPackage = data.optString("ctaInternalPackage", ctx.getPackageName());
                            if (ctaPackage.isEmpty()) {
                                ctaPackage = ctx.getPackageName();
                            }
                        }
                    }
                    // If the JSON has no "url", optString yields "" and openUrl returns without
                    // acting.
                    PromotionClickHandler.openUrl(final_url, ctaPackage);
                }
            }
        } catch (Exception e) {
            SdkLogger.error("Error: %s", e.getMessage());
        }
    }

    /**
     * Used for safe-start URLs, whose contents are parsed by SafeStartPromotion; nothing happens
     * unless that yields a promotion id.
     */
    public static void handlePendingPromotionAction(final String clickUrl, TriggerSource triggerSource, final String sourceCampaign, final String sourceDeepLink) {
        try {
            SafeStartPromotion safeStartPromotion = new SafeStartPromotion(clickUrl);
            if (safeStartPromotion.getPromotionId() != null) {
                String ctaUrl = safeStartPromotion.getUrl();
                String ctaPackage = safeStartPromotion.getCtaPackage();
                if (!TextUtils.isEmpty(ctaUrl)) {
                    // The CTA URL is opened first, restricted to the parsed package if one is
                    // given.
                    PromotionClickHandler.openUrl(ctaUrl, ctaPackage);
                }
                SdkLogger.info("Campaign %s was linked from campaign %s with deep link %s", safeStartPromotion.getPromotionId(), sourceCampaign, safeStartPromotion.getUrl());
                // The trigger is set even when the CTA URL was empty, and it passes the step id
                // taken from the URL.
                CampaignManager.getInstance().setTrigger(safeStartPromotion.getPromotionId(), triggerSource, sourceCampaign, sourceDeepLink, safeStartPromotion.getStepId());
            }
        } catch (Exception e) {
            SdkLogger.debug("ERR handlePendingPromotionAction. message: %s. stacktrace: %s", e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * handleClick calls onStepNext or onStepPrevious for step URLs and onPromotionOpened for
     * promotion URLs, each with no later onHandled. For most other completed branches it calls
     * onHandled.
     */
    public interface ClickListener {
        void onStepNext();

        void onHandled(String clickUrl);

        void onStepPrevious();

        void onPromotionOpened(String clickUrl);
    }

    /**
     * Carries the inputs of one linked-promotion request onto a pool thread.
     */
    public static class LinkedPromotionTask implements Runnable {

        public final String clickUrl;
        public final String sourceCampaign;
        public final String sourceDeepLink;
        /**
         * This is LAUNCHER when the clicking promotion is a launcher, and LINKED_PROMOTION
         * otherwise.
         */
        public final TriggerSource clickType;

        public LinkedPromotionTask(final String clickUrl, final String sourceCampaign, final String sourceDeepLink, TriggerSource clickType) {
            this.clickUrl = clickUrl;
            this.sourceCampaign = sourceCampaign;
            this.sourceDeepLink = sourceDeepLink;
            this.clickType = clickType;
        }

        @Override
        public void run() {
            try {
                String[] promotionUrlParts = clickUrl.split("promotion/");
                if (promotionUrlParts.length <= 1) {
                    return;
                }

                String promotionIdToShow = promotionUrlParts[1];
                WMPromotionObject promotion = PromotionManager.getInstance().getPromotionById(promotionIdToShow);

                if (PowerModeManager.getInstance().isActive()) {
                    // In power mode the registry result replaces the manager's lookup even when
                    // the latter found one, so a registry miss ends the task below.
                    promotion = PromotionRegistry.getInstance().findPromotion(promotionIdToShow);
                }

                if (promotion == null) {
                    SdkLogger.error("Couldn't find promotion by id for linked promotion. click-type: %s", clickUrl);
                    return;
                }

                SdkLogger.info("Campaign %s was linked from campaign %s", promotionIdToShow, sourceCampaign);
                promotion.getPromotionEventsData().setSourceCampaign(sourceCampaign);
                promotion.getPromotionEventsData().setLabel(sourceDeepLink);
                // Each linked opening increments the link count, so repeated links from campaigns
                // accumulate.
                promotion.getPromotionEventsData().setLinkCount(promotion.getPromotionEventsData().getLinkCount() + 1);

                KeyboardUtils.postHideKeyboard();
                CampaignManager pm = CampaignManager.getInstance();
                // The campaign state is reset before presenting, so the linked promotion starts
                // from a cleared state.
                pm.resetState();
                pm.presentPromotion(promotion, clickType);
            } catch (Exception e) {
                SdkLogger.error(e.toString());
            }
        }
    }
}
