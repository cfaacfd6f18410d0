/*
 * Turns the JavaScript bridge's answer about a web element into a ViewCaptureCallback result. A
 * failure becomes onEmpty, and a found element becomes an ElementDescription that carries the
 * activity name and the current screen.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.jsbridge.ElementResultListener;

import android.app.Activity;

public class JsCaptureCallback implements ElementResultListener {
    public final Activity activity;
    public final ViewCaptureCallback callback;

    public JsCaptureCallback(Activity activity, ViewCaptureCallback callback) {

        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onFailure() {
        if (this.callback != null) {
            this.callback.onEmpty();
        }
    }

    @Override
    public void onElement(Campaign campaign) {

        // Without a campaign, its data or its web description, neither onCaptured nor onEmpty is
        // called, so the callback receives nothing.
        if (campaign != null && campaign.getData() != null && campaign.getData().getWebElementDescription() != null) {
            ElementDescription elementDescription = new ElementDescription();
            ElementDescriptor webDescription = campaign.getData().getWebElementDescription();
            elementDescription.setWebElementDescription(webDescription);
            // A null activity leaves the activity name unset.
            if (this.activity != null) {
                elementDescription.setActivityName(ViewUtils.getSimpleClassName(this.activity.getClass()));
            }

            elementDescription.setScreen(EventManager.getInstance().getCurrentView());

            if (this.callback != null) {
                this.callback.onCaptured(elementDescription);
            }
        }

    }
}
