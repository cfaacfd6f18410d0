/*
 * Runs a finished campaign's post actions half a second after schedulePostActions queues it on a
 * thread pool. Each action of type post_action whose action is SAFE_START and whose CTA is present
 * goes to handleConnectAction, so one finishing campaign can start another. Afterwards, if the
 * walkthrough player still belongs to this walkthrough, the manager's reference to it is dropped
 * without stopping it.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

public class PostActionRunnable implements Runnable {

    public final CampaignManager outer;
    public final WMPromotionObject promotion;

    public PostActionRunnable(CampaignManager outer, WMPromotionObject promotion) {
        this.outer = outer;
        this.promotion = promotion;
    }

    @Override
    public void run() {
        try {
            if (promotion != null) {
                // Checking for post actions
                for (int i = 0; i < promotion.getActions().size(); ++i) {
                    ActionObject nextAction = (ActionObject) promotion.getActions().get(i);
                    if (nextAction.getType() != null && nextAction.getType().equals("post_action")) {
                        String promotionID = promotion.getPromotionId();
                        String action = nextAction.getAction();
                        if (action != null && action.equals("SAFE_START")) {
                            String actionUrl = nextAction.getCta();
                            SdkLogger.info("Campaign %s has post action CTA %s", promotionID, actionUrl);

                            if (actionUrl != null) {
                                outer.handleConnectAction(actionUrl, promotion);
                            }
                        }
                    }
                }

                try {
                    // The id check keeps the player of a different walkthrough from being dropped.
                    if (outer.walkthroughPlayer != null && promotion.isWalkthrough() && promotion.getPromotionId().equals(outer.walkthroughPlayer.getPromotionId())) {
                        outer.walkthroughPlayer = null;
                    }
                } catch (Exception e) {
                    SdkLogger.error("Walkthrough player finish " + e.getMessage());
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }
}
