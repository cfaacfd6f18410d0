/*
 * Host controller for power mode's simulate state. It registers for SDK broadcasts, shows an info
 * bubble, and answers simulate error and goal-reached events with a dialog or a toast. A hold
 * gesture on forwarded touches starts the exit flow, and each onDismiss reopens the simulate admin
 * menu, whose choices AdminActionListener handles. clearSimulateData removes stored simulation
 * state, promotions and goal names.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;

import java.util.HashMap;

public class SimulateController extends SdkHostController implements HoldListener {


    /**
     * Built with this controller as its listener, so a detected hold calls onHold here.
     */
    public HoldGestureDetector touchHandler = new HoldGestureDetector(this);
    /**
     * Goal names loaded once at construction; the field stays null if loading throws, which turns
     * goal toasts off.
     */
    public HashMap stringMap;

    public static void resetSimulation(SimulateController pmse) {
        pmse.clearSimulateData();
    }

    public SimulateController(ActivityHost activityHost) {
        super(activityHost);
        try {
            stringMap = PromoStorage.getInstance().getGoalNames();
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }




    @Override
    public void registerPromotionListener() {
        super.registerPromotionListener();
        // Broadcast registration and the info bubble happen only when a promotion manager exists.
        if(getPromotionManager() != null) {
            BroadcastRegistry.getInstance().register(this);
            applyPromotion(BubbleState.infoState());
        }
    }

    @Override
    public void unregisterListeners() {
        super.unregisterListeners();

    }

    @Override
    public int getPowerModeState() {
        return PowerModeManager.STATE_SIMULATE;
    }

    public final void showSimulateDialog() {
        final Activity activity =  ActivityTracker2.getInstance().getCurrentActivity();
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity, SdkConstants.alertDialogTheme);
        builderSingle.setTitle("Simulate");
        final String[] OPERATIONS = {"Stop simulate", "Exit Power Mode"};
        builderSingle.setItems(OPERATIONS, new AdminActionListener(this));
        builderSingle.setNegativeButton("Cancel", new CancelClickListener(this));
        showDialog(builderSingle);

    }

    public final void clearSimulateData() {
        PromotionManager.getInstance().clearStore();
        // The simulate preferences are cleared only when a simulate device id was stored, but the
        // raw keys and goal names are removed either way.
        boolean isSimulate = PromoStorage.getInstance().getRawString("WalkMeUser", "POWER_MODE_SIMULATE_DEVICE_ID") != null;
        if(isSimulate) {
            PromoStorage.getInstance().clearSimulateSp();
        }
        PromoStorage.getInstance().removeRawValue("WalkMeUser", "POWER_MODE_SIMULATE_DEVICE_ID");
        PromoStorage.getInstance().removeRawValue("WalkMeUser", "POWER_MODE_SIMULATE_PROMOTIONS");
        PromoStorage.getInstance().removeRawValue("WalkMeUser", "POWER_MODE_SIMULATE_GOALS_IDS");
        PromoStorage.getInstance().clearGoalNames();
    }

    public final void showGoalReachedToast(String message) {
        // Only goal names known at construction show a toast, and the check is against map values,
        // not keys. Posting to the main looper creates the toast on the UI thread whatever thread
        // delivers the broadcast.
        if(!TextUtils.isEmpty(message) && stringMap != null && stringMap.containsValue(message)) {
            new Handler(android.os.Looper.getMainLooper()).post(new GoalToastRunnable(this, message));
        }
    }

    @Override
    public void onBroadcast(String event, Bundle extras) {
        // The superclass handles every event first. Both simulate events read extras, so extras
        // must be non-null for them.
        super.onBroadcast(event, extras);
        if ("walkme.sdk.BUS_KEY_SIMULATE_ERROR_MESSAGE".equals(event)) {
            showSegmentationError(extras.getString("message"));
        } else if("walkme.sdk.BUS_KEY_SIMULATE_GOAL_REACHED_MESSAGE".equals(event)) {
            showGoalReachedToast(extras.getString("goalName"));
        }
    }

    @Override
    public void forwardTouch(MotionEvent event) {
        touchHandler.onTouchEvent(event);
    }

    @Override
    public void onHold() {
        launchPromotionFlow(new ExitEvent(sdkSession));
    }

    public void showSegmentationError(String msg) {
        final Activity activity =  ActivityTracker2.getInstance().getCurrentActivity();
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity, SdkConstants.alertDialogTheme);
        builderSingle.setTitle("Campaign Segmentation Failed");
        builderSingle.setMessage(msg);
        builderSingle.setPositiveButton("OK", new OkClickListener(this));
        SdkLogger.debug("### simulate dialog show");
        // Display is posted to the main looper here, while showSimulateDialog calls showDialog
        // directly.
        new Handler(android.os.Looper.getMainLooper()).post(new ShowDialogRunnable(this, builderSingle));

    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // After the base handling, the simulate menu is shown again on each call.
        showSimulateDialog();
    }
}
