package abbi.io.abbisdk;

import abbi.io.abbisdk.model.TriggerSource;
import abbi.io.abbisdk.model.WMPromotionObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Process-wide singleton holding the promotion store, the last campaign response and the current
 * and queued promotions shown to the user.
 */
public class PromotionManager {
    public static final PromotionManager INSTANCE = new PromotionManager();

    /**
     * Becomes null after releaseStore(); every accessor below checks for that and returns an empty
     * list, null or 0 instead of throwing.
     */
    public PromotionManager2 store = new PromotionManager2();
    /**
     * Kept so restartStore() can rebuild a fresh store from the last response without fetching
     * again.
     */
    public JSONObject promoData = new JSONObject();
    /**
     * True once the current store's campaigns were announced fetched (DATA_FETCHED); false at class
     * load and whenever the store is released or rebuilt, until its next announcement. A new
     * response applied to a store already announced keeps it true.
     */
    public volatile boolean dataFetched;

    public WMPromotionObject currentPromotion;
    public WMPromotionObject queuedPromotion;

    public static PromotionManager getInstance() {
        return INSTANCE;
    }

    public void clearStore() {
        if (store != null) {
            store.clearPromotionLists();
        }
    }

    public void storePromotion(WMPromotionObject promotion) {
        if (store != null) {
            store.dispatchPromotion(promotion);
        }
    }

    public void removePromotion(String promotionID) {
        if (store != null) {
            store.refreshStaticPromotion(promotionID);
        }
    }

    public void removeFromStore(String promotionID) {
        if (store != null) {
            // Callers drop a static promotion (before drawing, or after "never"/"maybe"); it is
            // taken off the static list, which holds it, so it is not presented again on the next
            // tick.
            store.removeStaticPromotion(promotionID);
        }
    }

    public List getAllPromotions() {
        return store != null
            ? store.getLauncherPromotionIds()
            : new ArrayList();
    }

    public List getRunningPromotions() {
        return store != null
            ? store.getStaticPromotionIds()
            : new ArrayList();
    }

    public void putString(String id, String value) {
        if (store != null) {
            store.setPromotionRevision(id, value);
        }
    }

    public String getString(String id) {
        return store != null
            ? store.getPromotionRevision(id)
            : null;
    }

    public void putLong(String id, long value) {
        if (store != null) {
            store.setPromotionTimestamp(id, value);
        }
    }

    public long getLong(String id) {
        return store != null
            ? store.getPromotionTimestamp(id)
            : 0;
    }

    public WMPromotionObject getPromotionById(String id) {
        return store != null
            ? store.loadPromotion(id)
            : null;
    }

    public WMPromotionObject getPromotion() {
        return currentPromotion;
    }

    public void setPromotion(WMPromotionObject promo) {
        if (promo == null) {
            clearCurrentPromotion();
        } else {
            currentPromotion = promo;
        }
    }

    public void clearCurrentPromotion() {
        currentPromotion = null;
    }

    public void refreshState() {
        reloadState();
    }

    public final void reloadState() {
        ImpressionTracker.getInstance().startSampling();
    }

    /**
     * Replaces the store before reprocessing, so a failure inside processCampaignResponse leaves
     * an empty new store rather than the old one.
     */
    public void restartStore() {
        try {
            dataFetched = false;
            store = new PromotionManager2();
            store.processCampaignResponse(promoData, false);
        } catch (Exception e) {
            SdkLogger.error("restartPromoData() crashed. error: " + e.getMessage());
        }
    }

    /**
     * After this, isStoreReady() is false (triggers by key wait for the data) until the next
     * response's campaigns are announced fetched.
     */
    public void releaseStore() {
        promoData = new JSONObject();
        dataFetched = false;
        store = null;

    }

    /**
     * Synchronized so two responses cannot interleave the field write, the store update and the
     * persisted copy.
     */
    public synchronized void setPromoData2(JSONObject promoData, boolean b) {
        try {
            // The field is assigned before processing, so even a response that fails to process is
            // what restartStore() later replays.
            this.promoData = promoData;
            // After a restart released the store, the new response builds a new one, so the
            // campaigns are loaded again.
            if (store == null) {
                store = new PromotionManager2();
            }
            store.processCampaignResponse(promoData, b);

            // Promotion data fetched in power mode or a simulation is not persisted.
            if (!PowerModeManager.getInstance().isPowerModeOn()) {
                SecuredStorage.getInstance().saveSecuredString("PROMOTION_DATA", promoData.toString());
            }

        } catch (Exception e) {
            SdkLogger.error("setPromoData() crashed. error: " + e.getMessage());
        }
    }

    /**
     * Queued goes before current; both are read without being cleared, so calling this twice
     * presents them again.
     */
    public void showPendingPromotions() {
        showQueuedPromotion();
        showCurrentPromotion();
    }

    public void setQueuedPromotion(WMPromotionObject promotion) {
        queuedPromotion = promotion;
    }

    public void clearQueuedPromotion() {
        queuedPromotion = null;
    }

    public List getPromotionsByGroup(String key) {
        if (store != null) {
            List promotionIds = store.getPromotionIdsForKey(key);

            if (promotionIds != null) {
                return promotionIds;
            }
        }

        return new ArrayList();
    }

    public Map getPromotionMap() {
        return store != null
            ? store.getOnboardingGoals()
            : new HashMap();
    }

    public void removeKey(String key) {
        if (store != null) {
            // A closed launcher leaves the launcher list (a promotion id is no link to fetch), so
            // it does not come back on the next tick.
            store.removeLauncherPromotion(key);
        }
    }

    public void showCurrentPromotion() {
        showPromotion(currentPromotion);
    }

    public void showQueuedPromotion() {
        showPromotion(queuedPromotion);
    }

    public boolean isStoreReady() {
        return store != null && dataFetched;
    }

    public void resetStore() {
        if (store != null) {
            store.notifyDataFetched();
        }
    }

    /**
     * A launcher promotion is held back while a campaign is active; any other promotion is always
     * presented, and null is ignored.
     */
    public final void showPromotion(WMPromotionObject promotion) {
        if (promotion != null) {
            if (!promotion.isLauncher() || !CampaignManager.getInstance().hasCurrentView()) {
                CampaignManager.getInstance().presentPromotion(promotion,
                    promotion.getPromotionEventsData().getTriggerSource()
                );
            }
        }
    }

    /**
     * The simulate banner is logged in addition to the default one, so simulation mode prints both
     * lines.
     */
    public void notifyDataFetched() {
        SdkLogger.info("====================== DEFAULT  MODE ====================");

        if (PowerModeManager.getInstance().isSimulateMode()) {
            SdkLogger.info("====================== SIMULATE  MODE ====================");
        }

        reloadState();
        dataFetched = true;

        // Listeners get the data-fetched broadcast only after sampling has restarted.
        BroadcastRegistry.getInstance().broadcast(
            "walkme.sdk.DATA_FETCHED", null
        );
    }

    public void savePromotion(WMPromotionObject promoObject) {
        if (store != null) {
            store.prefetchActionLinks(promoObject);
        }
    }

    public String getStoredValue() {
        return store != null
            ? store.getContextId()
            : null;
    }

    public void triggerPromotion(String ctaKey) {
        if (store != null) {
            store.fetchFirstPromotion(ctaKey, TriggerSource.TRIGGER_API);
        }
    }
}
