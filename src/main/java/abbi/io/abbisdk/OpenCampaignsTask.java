/*
 * Main-thread task run after campaigns load. It opens the campaign list activity in preview state
 * from the current activity and passes whether editing is allowed. It then launches a fresh
 * preview screen for the same session. With no current activity, the list is not opened but the
 * new screen is still launched.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import android.content.Context;
import android.content.Intent;

class OpenCampaignsTask implements Runnable {
    private final CampaignsCallbackImpl parent;

    OpenCampaignsTask(CampaignsCallbackImpl parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        Context context;
        Intent intent;
        boolean allowToEdit;

        context = ActivityTracker2.getInstance().getCurrentActivity();
        allowToEdit = parent.owner.sdkSession.getSettings().isAllowToEdit();
        if (context != null) {
            intent = new Intent(context, WMPromotionsActivity.class);
            intent.putExtra("activity_state", WMPromotionsActivity.STATE_PREVIEW);
            intent.putExtra("is_allow_to_edit", allowToEdit);
            context.startActivity(intent);
        }
        parent.owner.launchPromotionFlow(new PromotionPreviewScreen(parent.owner.sdkSession));
    }
}
