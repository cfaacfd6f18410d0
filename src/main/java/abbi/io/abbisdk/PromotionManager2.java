/*
 * Turns a campaign response into loaded promotions. Metadata is filtered to eligible and API-keyed
 * promotions, and each one is loaded from the local data store or fetched from the server.
 * processCampaignResponse sets promotionCount first; each processPromotionContent that builds a
 * campaign bumps fetchedCounter, and the call that makes the two equal sorts the static and
 * launcher id lists and announces data-fetched. Single promotions fetched by id return through
 * FirstPromotionCallback or LinkedPromotionCallback into loadPromotionContent, which stores them
 * without counting them. requestedIds, checked under the instance lock, keeps an id from being
 * fetched twice as links between promotions are followed.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.PromotionClass;
import abbi.io.abbisdk.model.TriggerSource;
import abbi.io.abbisdk.model.PromotionStep;
import abbi.io.abbisdk.model.WMPromotionObject;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Core promotion manager: stores promotion data in {@link WalkMeDataStore}
 * and uses {@link PromoStorage} for runtime counters (status + impressions).
 */
public class PromotionManager2 {

    // ── promotion data ──────────────────────────────────────────────────
    public final Map promotionIdsByKey = new HashMap();
    /**
     * Ids of static-trigger promotions under their capping limit, except lastRequestedId. Sorted
     * by descending RuleState start once every expected promotion has arrived.
     */
    public final List staticPromotionIds = Collections.synchronizedList(new ArrayList());
    /**
     * Ids of every LAUNCHER-class promotion, whatever its cap, sorted like the static list.
     */
    public final List launcherPromotionIds = Collections.synchronizedList(new ArrayList());
    /**
     * Number of promotions expected in the current round; processPromotionContent compares
     * fetchedCounter against it.
     */
    public int promotionCount;

    // ── fetch tracking ──────────────────────────────────────────────────
    public final AtomicInteger fetchedCounter = new AtomicInteger();
    /**
     * Taken from the response context's session count and returned by getContextId.
     */
    public String contextId;

    // ── per-promotion state (priority, trigger-state, revision) ─────────
    public final Map promotionStates = new HashMap();

    // ── onboarding goals ────────────────────────────────────────────────
    public final Map onboardingGoals = new HashMap();

    /**
     * Ids already requested or processed; both fetch methods return early for ids found here.
     */
    public final Set requestedIds = new HashSet();
    /**
     * Ids handed to promotionStorage.clean by loadPromotionList, together with the ids of the
     * current list.
     */
    public final Set fetchedIds = new HashSet();

    /**
     * Promotion JSON stored per id along with a revision id; read by loadCachedJson, loadPromotion
     * and loadPromotionList.
     */
    public final WalkMeDataStore promotionStorage = new WalkMeDataStore();
    /**
     * Set by fetchFirstPromotion; processPromotionContent keeps this id out of staticPromotionIds.
     */
    public String lastRequestedId = null;

    // ── result processing ────────────────────────────────────────────

    public void processCampaignResponse(JSONObject response, boolean loadFromCache) {
        try {
            // getJSONObject throws when "__ctx__" is missing. The catch then skips everything,
            // including notifyDataFetched.
            JSONObject context = response.getJSONObject("__ctx__");
            PromotionConfig promotionConfig = new PromotionConfig(context);

            reportContext(promotionConfig);
            PromotionEvaluator.getInstance().setPromotionContext(promotionConfig);

            contextId = promotionConfig.getSessionCount();
            // The "*" array holds the promotion metadata; without it, data-fetched is announced at
            // once.
            final JSONArray promotions = response.optJSONArray("*");
            if (promotions != null) {
                List promotionList = new ArrayList();
                StringBuilder promotionsInfo = new StringBuilder("List of campaigns received:\n");

                for (int i = 0; i < promotions.length(); i++) {
                    JSONObject promotion = promotions.getJSONObject(i);
                    promotionsInfo.append(describeCampaign(i, promotion));
                    promotionList.add(promotion);
                }

                if (!promotionList.isEmpty()) {
                    SdkLogger.info(promotionsInfo.toString());
                }

                // filter promotions to show
                final List promotionsToShow = filterEligible(promotionList);
                // The eligible promotions plus every promotion with an API key, even an ineligible
                // one. Both lists hold the same JSONObject instances, so a promotion in both
                // appears once; the order is not kept.
                final List mergedPromotions = mergeUnique(promotionsToShow, filterWithKey(promotionList));

                // Set before any loading so that each processPromotionContent can compare its
                // arrival count against it.
                promotionCount = mergedPromotions.size();

                // With nothing to load no arrival would match the count, so the announcement is
                // made here instead.
                if (mergedPromotions.isEmpty()) {
                    notifyDataFetched();
                } else {
                    // Cached JSON is used directly only when asked and power mode is off;
                    // otherwise loadPromotionList checks revisions and refetches stale entries.
                    if (loadFromCache && !PowerModeManager.getInstance().isPowerModeOn()) {
                        loadCachedPromotions(mergedPromotions);
                    } else {
                        loadPromotionList(mergedPromotions);
                    }
                }

                // Given the full received list, so attributes of promotions that were only
                // filtered out survive the cleanup.
                startOnboardingCleanup(promotionList);
            } else {
                notifyDataFetched();
            }

        } catch (Exception e) {
            SdkLogger.error("failed to get data " + e.getMessage());
        }
    }

    /**
     * Builds a campaign info string for log output.
     */
    public final String describeCampaign(int index, JSONObject promotion) {
        // Example: index 0, "_id" 42, cap -1 gives "1. \tCampaign 42 with unlimited impressions
        // with priority 1 was seen N times". A missing cap or priority reads as 1.
        StringBuilder info = new StringBuilder();
        String campaignId = promotion.optString("_id");
        int i = index + 1;
        int iCap = promotion.optInt("cap", 1);
        String capDescription = iCap == -1 ? "unlimited impressions" : "impression limit " + iCap;
        info.append(i).append(". ").append("\t").append("Campaign ").append(campaignId).append(" with ")
                .append(capDescription);
        String campaignKey = promotion.optString("key");
        info.append(TextUtils.isEmpty(campaignKey) ? "" : " with API trigger key " + campaignKey);
        int iPriority = promotion.optInt("priority", 1);
        info.append(" with priority " + iPriority);

        int iImpressions = PromoStorage.getInstance().getImpressionCount(campaignId);
        info.append(" was seen ").append(iImpressions).append(" times").append("\n");

        if (EventManager.getInstance().hasPromoNotSeen(campaignId)) {
            info.append("\t").append("Campaign ").append(campaignId).append(" was seen in a previous session").append("\n");
        }

        ArrayList triggeredCtas = CtaTriggerManager.getInstance().getTriggeredTargets(campaignId);
        if (!triggeredCtas.isEmpty()) {
            info.append("\t").append("Campaign ").append(campaignId)
                    .append(" was interacted by these CTAs: ").append(triggeredCtas).append("\n");
        }
        return info.toString();
    }

    // ── promotion fetching ───────────────────────────────────────────

    public void fetchFirstPromotion(String id, TriggerSource triggerSource) {
        try {
            // Set before the duplicate check, so even a repeated request for an id updates it.
            lastRequestedId = id;

            // Check and add happen under one lock, so concurrent calls for the same id start only
            // one fetch.
            synchronized (this) {
                if (requestedIds.contains(id)){
                    return;
                }

                requestedIds.add(id);
            }
            // Recorded so loadPromotionList passes this id to promotionStorage.clean with the
            // listed ones.
            fetchedIds.add(id);

            // Fetch the promotion
            EventManager.getInstance().fetchCampaign(id, "-1", new FirstPromotionCallback(this, id, triggerSource));
        } catch (Exception e) {
            SdkLogger.error("==ERR Failed to get first promotion" + e.getMessage());
        }
    }

    /**
     * Same duplicate guard as fetchFirstPromotion, but lastRequestedId and fetchedIds are left
     * unchanged. The reply goes to LinkedPromotionCallback, which does not refresh
     * PromotionManager.
     */
    public final void fetchLinkedPromotion(String id, TriggerSource triggerSource) {
        try {
            synchronized (this) {
                if (requestedIds.contains(id)){
                    return;
                }
                requestedIds.add(id);
            }

            // Fetch the promotion
            EventManager.getInstance().fetchCampaign(id, "-1", new LinkedPromotionCallback(this, id, triggerSource));
        } catch (Exception e) {
            SdkLogger.logException(e);
            SdkLogger.error("==ERR Failed to parse linked promotion" + e.getLocalizedMessage());
        }
    }

    /**
     * Called by loadPromotionList when isRevisionCurrent returns true. The metadata object goes to
     * RefetchPromotionCallback together with the fetch for its id.
     */
    public final void refetchPromotion(JSONObject promotion) {
        try {
            String promotionId = promotion.optString("_id");
            SdkLogger.debug("promotion : " + promotionId + " has new revisionId, taking promotion from the server");
            EventManager.getInstance().fetchCampaign(promotionId, "-1", new RefetchPromotionCallback(this, promotion));
        } catch (Exception e) {
            SdkLogger.logException(e);
            SdkLogger.error("==ERR Failed to parse promotion" + e.getLocalizedMessage());
        }
    }

    /**
     * Entry point for promotions fetched singly by id. It caches the content, ensures a state
     * entry, pre-caches assets and follows links, but does not touch fetchedCounter, the static or
     * launcher lists, or the key map.
     */
    public final void loadPromotionContent(JSONObject content, String promoId, TriggerSource triggerSource) {
        try {
            if (content != null) {
                // The id is written into the content so that the copy saved below carries it and
                // can later be read back by loadCachedJson.
                content.put("_id", promoId);
                content.put("promotion_id", promoId);

                promotionStorage.save(promoId, "-1", content.toString());

                // Ensure a state entry exists
                synchronized (this) {
                    // An existing RuleState is kept, so priority or timestamps already set for the
                    // id are not reset.
                    if (!promotionStates.containsKey(promoId)) {
                        promotionStates.put(promoId, new RuleState());
                    }
                }

                WMPromotionObject campaign = WMPromotionObject.promotionWithData(content);
                if (campaign != null) {
                    campaign.setPromotionId(promoId);
                    campaign.getPromotionEventsData().setTriggerSource(triggerSource);
                    // Linked promotions may link onward; requestedIds stops the chain from
                    // revisiting an id.
                    dispatchPromotion(campaign);
                    // Fetch promotions linked from this promotion's actions
                    prefetchActionLinks(campaign);
                }
            } else {
                SdkLogger.error("content promotion of id %s returned empty.", promoId);
            }
        } catch (Exception e) {
            SdkLogger.error("Get promotion data by ID error: " + e.getLocalizedMessage());
        }
    }

    public final void processPromotionContent(JSONObject promotion, JSONObject promotionMeta, boolean shouldSaveCampaign) {
        // Starts at -1 so that any failure below leaves it unequal to promotionCount, which is
        // never negative, and the sort is skipped.
        int fetched = -1;
        try {
            // A null content, such as a cache miss from loadCachedPromotions, returns before the
            // count check, so this arrival is never counted.
            if (promotion == null){
                return;
            }

            // The id comes from the metadata, not the content.
            String promotionId = promotionMeta.optString("_id");
            promotion.put("promotion_id", promotionId);

            // Mutates and returns the content; on failure it returns a new empty JSONObject
            // instead.
            final JSONObject fullData = mergePromotionMeta(promotionMeta, promotion);

            WMPromotionObject campaign = WMPromotionObject.promotionWithData(fullData);
            if(campaign != null){
                synchronized (this) {
                    // Marked as requested so a later link to this id does not fetch it again.
                    requestedIds.add(promotionId);
                    // Saved with the metadata's revision so isRevisionCurrent can compare against
                    // it next time; the cache paths pass false because the data came from storage.
                    if (shouldSaveCampaign) {
                        promotionStorage.save(promotionId, promotionMeta.optString("revision_id"), fullData.toString());
                    }
                    // group promotions by class into static/launcher lists
                    if (campaign.getCls() == PromotionClass.LAUNCHER) {
                        launcherPromotionIds.add(promotionId);
                    } else if (campaign.getTrigger() == TriggerSource.STATIC
                            && !campaign.didReachCappingLimit()) {
                        if (!promotionId.equals(lastRequestedId)){
                            staticPromotionIds.add(promotionId);
                        }
                    }

                    // create runtime state for this promotion
                    promotionStates.put(promotionId, new RuleState(campaign.getPriority(),
                            campaign.getInSessionCap()));

                    addPromotionIdForKey(campaign.getPromotionEventsData().getKey(), promotionId);
                    dispatchPromotion(campaign);
                    registerGoals(campaign);
                    // Fetch promotions linked from this promotion's actions
                    prefetchActionLinks(campaign);
                }
                SdkLogger.info("Campaign " + campaign.getPromotionId() + " was fetched from server:\n" +
                        "Campaign type - " + (campaign.getCls() != null ? campaign.getCls().getDisplayName() : "") +
                        " ; " + "Campaign trigger - " + (campaign.getTrigger() != null ? campaign.getTrigger().getValue() : "") + "\n");
                // Counted only after a campaign was built and fully processed without an
                // exception.
                fetched = fetchedCounter.incrementAndGet();
            }

        } catch (Exception e) {
            SdkLogger.error("===ERR getPromotionContent " + e.getLocalizedMessage());
        }

        // Lists are sorted once, when the last expected promotion arrives; for example, with
        // promotionCount 3, the third arrival triggers the sort and the broadcast.
        // Each arrival compares its own count, so of two responses that arrive together on the
        // network threads only the last one sorts the list.
        if (fetched == promotionCount) {
            sortByPriority(staticPromotionIds, promotionStates);
            sortByPriority(launcherPromotionIds, promotionStates);
            // Announced through PromotionManager, not through this class's notifyDataFetched.
            PromotionManager.getInstance().notifyDataFetched();
        }
    }

    // ── promotion accessors ──────────────────────────────────────────────

    /**
     * Updates a promotion's revision state.
     */
    public void setPromotionRevision(String id, String revisionId) {
        // The revision id is stored in the RuleState url slot; unknown ids are ignored.
        RuleState state = (RuleState) promotionStates.get(id);
        if (state != null) {
            state.setUrl(revisionId);
        }
    }

    public String getPromotionRevision(String id) {
        RuleState state = (RuleState) promotionStates.get(id);
        // Null for an id without state.
        return state != null ? state.getUrl() : null;
    }

    // ── display timestamp ────────────────────────────────────────────────

    /**
     * Set the last-triggered timestamp for a promotion.
     */
    public void setPromotionTimestamp(String promotionId, long timestamp) {
        RuleState state = (RuleState) promotionStates.get(promotionId);
        if (state != null) {
            state.setTimestamp(timestamp);
        }
    }

    /**
     * Get the last-triggered timestamp for a promotion.
     */
    public long getPromotionTimestamp(String promotionId) {
        RuleState state = (RuleState) promotionStates.get(promotionId);
        // 0 for an id without state.
        return state != null ? state.getTimestamp() : 0;
    }

    /**
     * Returns the in-memory list of launcher promotion IDs.
     */
    public List getLauncherPromotionIds() {
        // Returns the live synchronized list, not a copy; per Collections.synchronizedList,
        // iterating it needs a synchronized block on the list.
        return launcherPromotionIds;
    }

    /**
     * Clears the static and launcher promotion ID lists.
     */
    public void clearPromotionLists() {
        try {
            staticPromotionIds.clear();
            launcherPromotionIds.clear();
        } catch (Exception e) {
            SdkLogger.error("Couldn't clearAllPromotionArrays %s", e.getMessage());
        }
    }

    // ── static promotion list accessors ──────────────────────────────────

    /**
     * Returns the static promotion IDs.
     */
    public List getStaticPromotionIds() {
        return staticPromotionIds;
    }

    /**
     * Removes a static promotion from the in-memory list once its state is terminal.
     */
    public void removeStaticPromotion(String promotionId) {
        try {
            RuleState state = (RuleState) promotionStates.get(promotionId);
            // The id stays listed until its RuleState reports terminal.
            if (staticPromotionIds.contains(promotionId) && state != null && state.isTerminal()) {
                staticPromotionIds.remove(promotionId);
            }
        } catch (Exception e) {
            SdkLogger.error("Can't remove promotion from list: " + e.toString());
        }
    }

    /**
     * Removes a promotion from the in-memory launcher list.
     */
    public void removeLauncherPromotion(String promotionId) {
        try {
            launcherPromotionIds.remove(promotionId);
        } catch (Exception e) {
            SdkLogger.error("Can't remove promotion from list: " + e.toString());
        }
    }

    /**
     * Advances trigger-state for a static promotion with the given ID.
     */
    public void refreshStaticPromotion(String promotionId) {
        RuleState state = (RuleState) promotionStates.get(promotionId);
        // Only ids still in the static list advance.
        if (staticPromotionIds.contains(promotionId) && state != null) {
            state.advance();
        }
    }

    public String getContextId() {
        return contextId;
    }

    /**
     * Returns the promotion IDs registered for the given campaign key.
     */
    public List getPromotionIdsForKey(String key) {
        // Returns null, not an empty list, for a key never registered.
        return (List) promotionIdsByKey.get(key);
    }

    // ── promotion dispatch & pre-caching ─────────────────────────────────

    /**
     * Routes a fetched promotion to the appropriate asset pre-cacher
     * based on whether it is a walkthrough or a single step.
     */
    public void dispatchPromotion(WMPromotionObject promotion) {
        // Walkthroughs are cast to PromotionFlow and everything else to PromotionStep; a failed
        // cast reaches the caller's catch.
        if (promotion.isWalkthrough()) {
            prefetchWalkthroughAssets((PromotionFlow) promotion);
        } else {
            prefetchPromotionAssets((PromotionStep) promotion);
        }
    }

    /**
     * Extracts all URL-based assets from a single promotion step
     * and pre-caches them: images, button icons, CTA links and rich-text links.
     */
    public final void prefetchPromotionAssets(PromotionStep step) {
        try {
            List widgets = step.getPromotionWidgets();
            // Works on a copy, so flattening never touches the step's own widget list.
            widgets = widgets != null ? new ArrayList(widgets) : new ArrayList();

            if (!widgets.isEmpty()) {
                List flatWidgets = flattenNodes(widgets);

                for (int i = 0; i < flatWidgets.size(); i++) {
                    ContentElement widget = (ContentElement) flatWidgets.get(i);
                    String ctaUrl = widget.getCta();

                    if (widget.getRichText() != null) {
                        try {
                            // Each op may carry attributes.link; non-empty links are queued, and a
                            // bad op ends only this widget's rich-text scan.
                            JSONArray ops = widget.getRichText().optJSONArray("ops");
                            if (ops != null) {
                                for (int j = 0; j < ops.length(); j++) {
                                    JSONObject attributes = ops.getJSONObject(j).optJSONObject("attributes");
                                    if (attributes != null && !attributes.optString("link").isEmpty()) {
                                        queuePromotionLink(attributes.optString("link"));
                                    }
                                }
                            }
                        } catch (Exception re) {
                            SdkLogger.error("failed to get link from rich text " + re.getMessage());
                        }
                    }

                    // Null and non-promotion URLs are ignored by queuePromotionLink. An unparsable
                    // promotion id throws into the outer catch and skips the remaining widgets of
                    // the step.
                    queuePromotionLink(ctaUrl);

                    // A null type throws into the outer catch, which also ends the step.
                    if (widget.getType().equals("img")) {
                        String imageUrl = widget.getUrl();
                        if (!TextUtils.isEmpty(imageUrl)) {
                            AssetImageCache.getInstance().loadImage(imageUrl, null);
                        }
                    } else if (widget.getType().equals("btn")) {
                        try {
                            // A button without an icon throws inside this try and is silently
                            // skipped.
                            String iconUrl = widget.getStyle().optJSONObject("icon").optString("url");
                            if (!TextUtils.isEmpty(iconUrl)) {
                                AssetImageCache.getInstance().loadImage(iconUrl, null);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error("Error: %s" + e.getMessage());
        }
    }

    /**
     * Iterates over all steps inside a {@link PromotionFlow} (walkthrough)
     * and pre-caches assets for each individual step.
     */
    public final void prefetchWalkthroughAssets(PromotionFlow flow) {
        List steps = flow.getSteps();
        if (steps != null) {
            for (PromotionStep step : (List<PromotionStep>) steps) {
                prefetchPromotionAssets(step);
            }
        }
    }

    /**
     * Recursively flattens a widget tree: collects the given widgets plus
     * all children inside {@link WidgetGroup} containers.
     */
    public final List flattenNodes(List widgets) {
        // Example: [A, G] where group G holds [B, C] gives [A, G, B, C]. Groups themselves are
        // kept, and nested groups append their children after the outer level.
        List result = new ArrayList(widgets);
        for (ContentElement widget : (List<ContentElement>) widgets) {
            if (widget instanceof WidgetGroup) {
                List children = ((WidgetGroup) widget).getWidgets();
                if (children != null) {
                    result.addAll(flattenNodes(children));
                }
            }
        }
        return result;
    }

    /**
     * Parses a linked or safe-start promotion URL and fetches the target promotion.
     */
    public final void queuePromotionLink(String url) {
        if (url != null && (PromotionClickHandler.isPromotionUrl(url) || PromotionClickHandler.isSafeStartUrl(url))) {
            String promotionId = "";
            TriggerSource triggerSource;

            if (PromotionClickHandler.isPromotionUrl(url)) {
                triggerSource = TriggerSource.LINKED_PROMOTION;
                // Example: "…promotion/123" gives "123"; any text after the id makes parseLong
                // throw.
                String[] parts = url.split("promotion/");
                if (parts.length > 1) {
                    promotionId = parts[1];
                }
            } else {
                triggerSource = TriggerSource.SAFE_START;
                SafeStartPromotion safeStartPromotion = new SafeStartPromotion(url);
                if (safeStartPromotion.getPromotionId() != null) {
                    promotionId = safeStartPromotion.getPromotionId();
                }
            }

            // When no id was found the string is "", and parseLong throws a NumberFormatException
            // that is not caught here.
            long promoId = Long.parseLong(promotionId);
            // Zero and negative ids are not fetched.
            if (promoId > 0) {
                fetchLinkedPromotion(promotionId, triggerSource);
            }
        }
    }

    /**
     * Scans all actions in a promotion (CTA links, walkthrough steps)
     * and fetches linked promotions.
     */
    public void prefetchActionLinks(WMPromotionObject promotion) {
        try {
            // A null action list throws into the catch, which also skips the backcover and
            // connected-campaign links.
            for (ActionObject action : (List<ActionObject>) promotion.getActions()) {
                String cta = action.getCta();
                if (cta != null){
                    queuePromotionLink(cta);
                }
            }

            if (promotion instanceof PromotionStep && ((PromotionStep) promotion).getBackcoverCta() != null) {
                queuePromotionLink(((PromotionStep) promotion).getBackcoverCta());
            }

            // SWT: also fetch connected campaigns of type-7 steps
            if (promotion.isSWT() && promotion instanceof PromotionFlow) {
                for (PromotionStep step : (List<PromotionStep>) ((PromotionFlow) promotion).getSteps()) {
                    // Only type-7 steps contribute their connected campaign; a null one is ignored
                    // by queuePromotionLink.
                    if (step.getStepType() == 7) {
                        queuePromotionLink(step.getConnectedCampaign());
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error("Error: %s" + e.getMessage());
        }
    }

    // ── promotion loading & cache ────────────────────────────────────────

    /**
     * Loads a promotion from the cache.
     */
    public WMPromotionObject loadPromotion(String promotionId) {
        // Null on a cache miss or when the stored text cannot be parsed.
        String cached = promotionStorage.loadValue(promotionId);
        if (cached != null) {
            try {
                return WMPromotionObject.promotionWithData(new JSONObject(cached));
            } catch (Exception e) {
                SdkLogger.error(e.getMessage());
            }
        }
        return null;
    }

    // ── OnBoarding goals ─────────────────────────────────────────────────

    /**
     * Registers onboarding goals for every widget of the given promotion.
     */
    public final void registerGoals(WMPromotionObject copyOfPromotion) {
        try {
            // Only top-level widgets are passed on; registerOnboardingGoals looks one level into
            // onboarding groups.
            if (copyOfPromotion.isWalkthrough()) {
                PromotionFlow walkthrough = (PromotionFlow) copyOfPromotion;
                List steps = walkthrough.getSteps();
                for (PromotionStep step : (List<PromotionStep>) steps) {
                    if (step.getPromotionWidgets() != null) {
                        for (ContentElement contentElement : (List<ContentElement>) step.getPromotionWidgets()) {
                            registerOnboardingGoals(copyOfPromotion.getPromotionId(), contentElement);
                        }
                    }
                }
            } else {
                PromotionStep step = (PromotionStep) copyOfPromotion;
                List widgets = step.getPromotionWidgets();
                if (widgets != null) {
                    for (ContentElement contentElement : (List<ContentElement>) widgets) {
                        registerOnboardingGoals(copyOfPromotion.getPromotionId(), contentElement);
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error("Failed to handle with OnBoarding Goals " + e.getMessage());
        }
    }

    public Map getOnboardingGoals() {
        return onboardingGoals;
    }

    public final void registerOnboardingGoals(String promotionId, ContentElement widget) {
        try {
            if (widget instanceof WidgetGroup) {
                String groupType = ((WidgetGroup) widget).getGroupType();
                if (groupType != null && groupType.equals("onboarding-list")) {
                    List widgets = ((WidgetGroup) widget).getWidgets();
                    Map goalsList = new HashMap();
                    if (widgets != null) {
                        for (ContentElement contentElement : (List<ContentElement>) widgets) {
                            // Every child is cast to WidgetGroup, so a non-group child throws into
                            // the catch before this list is stored.
                            String groupType2 = ((WidgetGroup) contentElement).getGroupType();
                            if (groupType2 != null && groupType2.equals("onboarding-list-item")) {
                                // Maps item uuid to completion goal, with "" when the style has
                                // none.
                                goalsList.put(contentElement.getUuid(), contentElement.getStyle().optString("completionGoal", ""));
                            }
                        }
                    }
                    // Keyed by the goals map itself with the promotion id as value, so two lists
                    // with equal goal maps share one entry and the later id wins.
                    onboardingGoals.put(goalsList, promotionId);

                    // Set only when absent, so existing completion progress is not overwritten by
                    // a refetch.
                    if (UserData.getStore().getAttributes().getValue("oblist_" + promotionId) == null) {
                        ABBI.setUserAttribute("oblist_" + promotionId, GoalsManager.getInstance().getCompletionPercentage(promotionId));
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error("Failed to parse goals " + e.getMessage());
        }
    }

    public final void startOnboardingCleanup(final List promotionList) {
        // An empty list starts no thread, so no attributes are cleared for an empty response.
        if (!promotionList.isEmpty()) {
            new Thread(new OnboardingAttributeCleaner(this, promotionList)).start();
        }
    }

    // ── utility ──────────────────────────────────────────────────────────

    /**
     * Merge two lists and return unique elements.
     *
     * @param list1 first list
     * @param list2 second list
     * @return merged unique list
     */
    public final List mergeUnique(List list1, List list2) {
        // JSONObject keeps identity equality, so only the same instance is merged into one entry;
        // the HashSet loses the input order.
        Set uniqueSet = new HashSet();
        uniqueSet.addAll(list1);
        uniqueSet.addAll(list2);
        return new ArrayList(uniqueSet);
    }

    public void notifyDataFetched() {
        // The flag is set before the broadcast so receivers already see it.
        PromotionManager.getInstance().dataFetched = true;
        BroadcastRegistry.getInstance().broadcast("walkme.sdk.DATA_FETCHED", null);
    }

    // ── internal helpers ─────────────────────────────────────────────────

    /**
     * Sort IDs by priority using the given state map.
     */
    public final void sortByPriority(List ids, Map states) {
        try {
            // Bubble sort with n passes, descending by RuleState start. Example: starts 1, 3, 2
            // become 3, 2, 1. Ties and ids without state are never swapped.
            int size = ids.size();

            for (int i = 0; i < size; i++) {
                for (int j = 0; j < size - 1; j++) {
                    RuleState s1 = (RuleState) states.get(ids.get(j));
                    RuleState s2 = (RuleState) states.get(ids.get(j + 1));

                    if (s1 != null && s2 != null && s2.getStart() > s1.getStart()) {
                        String temp = (String) ids.get(j + 1);
                        ids.set(j + 1, (String) ids.get(j));
                        ids.set(j, temp);
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    /**
     * Adds a promotion ID to the list kept for the given campaign key.
     */
    public final void addPromotionIdForKey(String key, String promotionId) {
        // Empty keys are ignored. There is no contains check, so processing the same id twice
        // lists it twice.
        if (!TextUtils.isEmpty(key)) {
            if (promotionIdsByKey.containsKey(key)) {
                ((List) promotionIdsByKey.get(key)).add(promotionId);
            } else {
                List list = new ArrayList();
                list.add(promotionId);
                promotionIdsByKey.put(key, list);
            }
        }
    }

    public final void reportContext(PromotionConfig promotionConfig) {
        try {
            if (promotionConfig.getElements2() != null) {
                ElementStateManager.getInstance().updateElements(promotionConfig.getPromotions(), promotionConfig.getElements2(),0);
            }

        } catch (Exception e) {
            SdkLogger.error(e.toString());
        }
    }

    /**
     * Returns true when the promotion must be fetched again: the result of needsUpdate for a
     * non-empty incoming revision, and true when there is no revision or the check throws.
     */
    public final boolean isRevisionCurrent(String id, JSONObject promotionMeta) {
        try {
            String incomingRevision = promotionMeta.optString("revision_id");
            if (!TextUtils.isEmpty(incomingRevision)){
                return promotionStorage.needsUpdate(id, incomingRevision);
            }
        } catch (Exception e) {
            SdkLogger.error("Failed to handle with cached promotion");
        }
        return true;
    }

    /*
        loads promotions from the cache
     */
    public final void loadCachedPromotions(List promotionList) {
        // Uses stored JSON without any revision check; one exception stops loading the rest of the
        // list.
        try {
            for (int i = 0; i < promotionList.size(); i++) {
                JSONObject promotionMeta = (JSONObject) promotionList.get(i);
                JSONObject promotion = loadCachedJson(promotionMeta.optString("_id", ""));
                processPromotionContent(promotion, promotionMeta, false);
            }
        } catch (Exception e) {
            SdkLogger.error(e.getLocalizedMessage());
        }
    }

    public final void loadPromotionList(List promotionList){
        // All ids are collected before clean runs, so clean sees the whole current set at once.
        for (int i = 0; i < promotionList.size(); i++) {
            JSONObject promotion = (JSONObject) promotionList.get(i);
            fetchedIds.add(promotion.optString("_id"));
        }
        promotionStorage.clean(fetchedIds);
        for (int i = 0; i < promotionList.size(); i++) {
            JSONObject promotion = (JSONObject) promotionList.get(i);
            String promotionId = promotion.optString("_id");

            // A true result means fetch from the server; otherwise the stored copy is processed.
            if (isRevisionCurrent(promotionId, promotion)){
                refetchPromotion(promotion);
            } else {
                try {
                    String promotionData = promotionStorage.loadValue(promotionId);
                    // A missing stored copy skips the promotion, and it is never counted toward
                    // promotionCount.
                    if (promotionData != null) {
                        processPromotionContent(new JSONObject(promotionData), promotion, false);
                    }
                } catch (Exception e) {
                    SdkLogger.error("failed to loadPromotionContent " + e.getMessage());
                }
            }
        }
    }

    /**
     * Filter promotions based on current data and conditions
     *
     * @param promotionList all promotions fetched from server
     *
     * @return list of eligible promotions
     */
    public final List filterEligible(List promotionList) {
        // When power mode is active the list is returned whole, without the group exclusion below.
        if (PowerModeManager.getInstance().isActive()) {
            return promotionList;
        }
        List filteredList = new ArrayList();

        for (int i = 0; i < promotionList.size(); i++) {
            JSONObject promotion = (JSONObject) promotionList.get(i);
            // The enabled flag is ignored while power mode is on.
            if (!PowerModeManager.getInstance().isPowerModeOn()) {
                if (!promotion.optBoolean("enabled", false)) {
                    continue;
                }
            }
            String promoId = promotion.optString("_id");

            // -1 means unlimited; a missing cap allows one impression.
            int impressionLimit = promotion.optInt("cap", 1);
            if (impressionLimit == -1) {
                impressionLimit = Integer.MAX_VALUE;
            }

            int iFrequencyValue = 1;
            String iFrequencyType = "";
            try {
                JSONObject jFrequency = promotion.optJSONObject("frequency");
                if (jFrequency != null) {
                    JSONObject jBetweenSessions = jFrequency.optJSONObject("betweenSessions");
                    if (jBetweenSessions != null) {
                        // optInt gives 0 when "interval" is absent, replacing the default of 1.
                        iFrequencyValue = jBetweenSessions.optInt("interval");
                        iFrequencyType = jBetweenSessions.optString("type");
                    }
                }
            } catch (Exception e) {
                SdkLogger.error("" + e.getMessage());
            }

            PromoStorage counters = PromoStorage.getInstance();
            String status = counters.getPromoStatus(promoId);
            int times = counters.getImpressionCount(promoId);
            // No status yet: shown while impressions are under the cap and the frequency period
            // has passed. Example: cap 3 with 2 impressions passes the cap check.
            if(TextUtils.isEmpty(status)){
                if(times < impressionLimit && PeriodUtils.checkPeriodPassed(promoId, iFrequencyValue, iFrequencyType)){
                    filteredList.add(promotion);
                    continue;
                } else {
                    SdkLogger.info((String.format("Campaign %s will not be shown because it reached its impression limit", promoId)));
                    continue;
                }
            } else if(status==null){
                continue;
            }

            switch (status) {
                case "abbi://maybe":
                    // A "maybe" status waits for its own period, then applies the same cap and
                    // frequency checks.
                    if(!PeriodUtils.isMaybeDue(promoId)) {
                        SdkLogger.info(String.format("Campaign %s will not be shown because it is waiting for maybe period to pass", promoId));
                        continue;
                    }
                        if (times < impressionLimit && PeriodUtils.checkPeriodPassed(promoId, iFrequencyValue, iFrequencyType)) {
                            filteredList.add(promotion);
                        } else {
                            SdkLogger.info((String.format("Campaign %s will not be shown because it reached its impression limit", promoId)));
                        }
                    break;

                // A "never" status always excludes the promotion.
                case "abbi://never":
                    SdkLogger.info(String.format("Campaign %s will not be shown because CTA never was tapped", promoId));
                    break;

                case "abbi://ok":
                case "abbi://close":
                // ok, close and any unknown status share the plain cap and frequency checks.
                default:
                    if (times < impressionLimit && PeriodUtils.checkPeriodPassed(promoId, iFrequencyValue, iFrequencyType)) {
                        filteredList.add(promotion);
                    } else {
                        SdkLogger.info((String.format("Campaign %s will not be shown because it reached its impression limit", promoId)));
                    }
                    break;
            }
        }

        try {
            // The exclusion is chosen from the full list and removed from the filtered one by
            // instance.
            List promotionsToExclude = PromotionGroups.selectPromotions(promotionList);
            Iterator iter = promotionsToExclude.iterator();
            while (iter.hasNext()) {
                filteredList.remove((JSONObject) iter.next());
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }

        return filteredList;
    }

    /**
     * Copies the promotion metadata fields into the promotion content JSON.
     * Mutates and returns the content object, or an empty object on failure.
     */
    public static JSONObject mergePromotionMeta(JSONObject promotionMeta, JSONObject promotion) {
        try {
            // optInt and optBoolean give 0 or false when a field is absent from the metadata, and
            // that value still overwrites the content's field.
            promotion.put("cap", promotionMeta.optInt("cap"));
            promotion.put("priority", promotionMeta.optInt("priority"));
            promotion.put("trigger", promotionMeta.optInt("trigger"));
            promotion.put("type", promotionMeta.optInt("type"));
            promotion.put("_id", promotionMeta.optLong("_id"));
            promotion.put("name", promotionMeta.optString("name"));
            promotion.put("enabled", promotionMeta.optBoolean("enabled"));

            // Content actions win; the metadata's actions are used only when the content has none.
            if (promotion.optJSONArray("actions") == null) {
                promotion.put("actions", promotionMeta.optJSONArray("actions"));
            }

            if (promotionMeta.optJSONObject("steps_filter") != null) {
                promotion.put("steps_filter", promotionMeta.optJSONObject("steps_filter"));
            }

            if (promotionMeta.optJSONObject("start_point") != null) {
                promotion.put("start_point", promotionMeta.optJSONObject("start_point"));
            }

            if (promotionMeta.optJSONObject("elements") != null) {
                promotion.put("elements", promotionMeta.optJSONObject("elements"));
            }
        } catch (Exception e) {
            SdkLogger.error("Problem inserting promotion meta data to promotion object: " + e.getMessage());
            // The content passed in may already be partly modified when this empty object replaces
            // it.
            promotion = new JSONObject();
        }
        return promotion;
    }

    public final JSONObject loadCachedJson(String promotionId) {
        String promotionData = promotionStorage.loadValue(promotionId);
        if (promotionData != null) {
            try {
                return new JSONObject(promotionData);
            } catch (Exception e) {
                SdkLogger.error(e.getMessage());
            }
        }
        return null;
    }

    /**
     * Filter promotions that have API triggers (campaignKey)
     *
     * @param promotionList all promotions fetched from server
     *
     * @return list of promotions with API triggers
     */
    public final List filterWithKey(List promotionList) {
        List list = new ArrayList();

        for (int i = 0; i < promotionList.size(); i++) {
            JSONObject promotion = (JSONObject) promotionList.get(i);
            String key = promotion.optString("key");
            // TextUtils.isEmpty treats a missing key, which optString returns as "", as no key.
            if(!TextUtils.isEmpty(key)) {
                list.add(promotion);
            }
        }
        return list;
    }

    /**
     * Static bridges used by the callback classes to reach this instance's loading methods.
     */
    public static JSONObject loadPromotionJson(PromotionManager2 owner, String id){
        return owner.loadCachedJson(id);
    }

    public static void processPromotionForOwner(PromotionManager2 owner, JSONObject json, String promotionId, TriggerSource sourceType){
        owner.loadPromotionContent(json, promotionId, sourceType);
    }

    public static void handleFetchedPromotion(PromotionManager2 owner,
                               JSONObject promotion, JSONObject promotionMeta, boolean shouldSaveCampaign){
        owner.processPromotionContent(promotion, promotionMeta, shouldSaveCampaign);
    }

    public static AtomicInteger getFetchedCounter(PromotionManager2 owner) {
        return owner.fetchedCounter;
    }

    public static int getPromotionCount(PromotionManager2 owner) {
        return owner.promotionCount;
    }
}
