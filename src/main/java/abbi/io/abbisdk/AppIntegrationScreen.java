/*
 * Runs the app-integration check as a modal flow. registerPromotionListener posts
 * IntegrationStartTask to the main thread, and that task ends in startIntegration, which shows a
 * spinner dialog and starts IntegrationCheckTask on a new thread. The result comes back through
 * IntegrationResultTask. On success it later calls openConfiguredScreen; on failure it closes the
 * spinner and calls showErrorDialog, whose Try Again button reruns startIntegration.
 */
package abbi.io.abbisdk;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;

public class AppIntegrationScreen extends SdkHostController {
    public JSONObject config;
    public String appToken;
    /**
     * Both views are built once, from the activity that is current when the screen is constructed,
     * and every integration attempt writes to these same instances.
     */
    public ProgressBar progressBar = new ProgressBar(ActivityTracker2.getInstance().getCurrentActivity(), null, android.R.attr.progressBarStyleSmall);
    public TextView statusText = new TextView(ActivityTracker2.getInstance().getCurrentActivity());

    public AppIntegrationScreen(ActivityHost sdkSession, String appToken, JSONObject config ) {
        super(sdkSession);
        this.config = config;
        this.appToken = appToken;
    }

    @Override
    public void registerPromotionListener() {
        super.registerPromotionListener();
        EventListener state = BubbleState.defaultState();
        applyPromotion(state);
        // Posting defers the start to a later main-thread message, after this method has returned.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new IntegrationStartTask(this));
    }

    public final void openConfiguredScreen() {
        handleLinkedPromotions(config);
    }

    @Override
    public void unregisterListeners() {
        super.unregisterListeners();
    }

    public final void startIntegration() {
        try {
            if(statusText ==null){
                return;
            }
            statusText.setText("Integrating App...");
            AlertDialog.Builder builder = DialogFactory.buildProgressDialog(statusText,progressBar);
            AlertDialog alertDialog = builder.create();
            GradientDrawable mDialogBackground = new GradientDrawable();
            mDialogBackground.setShape(GradientDrawable.RECTANGLE);
            mDialogBackground.setCornerRadius(50);
            mDialogBackground.setColor(Color.WHITE);
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawable(mDialogBackground);
            }
            // Outside taps cannot close the spinner; IntegrationResultTask or
            // IntegrationDismissTask dismisses it.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            trackDialog(alertDialog);
            // The check blocks on the network, so it runs off the main thread; the dialog goes
            // with it so later tasks can close it.
            Thread thread = new Thread(new IntegrationCheckTask(this,alertDialog));
            thread.start();
        }catch (Exception e ){
            SdkLogger.error(e.getMessage());
        }
    }

    public final void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTracker2.getInstance().getCurrentActivity(),SdkConstants.alertDialogTheme);
        builder.setPositiveButton("Try Again", new RetryClickListener(this));
        builder.setNegativeButton("Cancel", new IntegrationCancelClickListener(this));
        String errorMessage = "Guidely couldn't connect your app to the console. \nPlease check your app settings and internet connection.";
        showStyledDialog(builder,"Oops! something went wrong.",errorMessage,Color.parseColor("#f0a7c0"));
    }
}
