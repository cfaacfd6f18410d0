/*
 * Drives power mode from the host session. When promotion listeners register, it either starts a
 * SimulateController flow, if stored simulation values exist, or checks the stored token through a
 * whoami request. Success passes the stored token to handleLinkedPromotions, and failure dismisses
 * the host and clears the token. Touches go to a HoldGestureDetector, and a hold launches the exit
 * flow.
 */
package abbi.io.abbisdk;

import android.view.MotionEvent;

import org.json.JSONObject;

public class PowerModePresenter extends SdkHostController
        implements HoldListener, WhoAmIListener {

    public HoldGestureDetector touchHandler;

    public PowerModePresenter(ActivityHost sdkSession) {
        super(sdkSession);
        this.touchHandler = new HoldGestureDetector(this);
    }

    @Override
    public void registerPromotionListener() {
        super.registerPromotionListener();
        try {
            if (sdkSession != null) {
                Object simulatePromotions = PromoStorage.getInstance()
                        .getRawValue("WalkMeUser",
                                "POWER_MODE_SIMULATE_PROMOTIONS");

                Object simulateGoalsIds = PromoStorage.getInstance()
                        .getRawValue("WalkMeUser",
                                "POWER_MODE_SIMULATE_GOALS_IDS");

                // Either stored simulation value is enough to skip the token check.
                if (simulatePromotions != null || simulateGoalsIds != null) {
                    launchPromotionFlow(new SimulateController(sdkSession));
                } else {
                    // start regular flow.
                    requestPowerModeData(this);
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
    }

    @Override
    public void unregisterListeners() {
        super.unregisterListeners();
    }

    /**
     * Until whoami confirms a stored session, no admin state is in force.
     */
    @Override
    public int getPowerModeState() {
        return PowerModeManager.STATE_OFF;
    }

    public final void requestPowerModeData(WhoAmIListener listener) {
        if (sdkSession != null) {
            JSONObject authJson = sdkSession.getSettings().loadStoredToken();
            // Without a stored token the listener fails at once, which for this presenter
            // dismisses the host and clears the token.
            if (authJson != null) {
                // A token object lacking "token" sends an empty string.
                new PromotionRepository().fetchWhoAmI(listener, authJson.optString("token"));
            } else if (listener != null) {
                listener.onFailure();
            }
        }
    }


    @Override
    public void forwardTouch(MotionEvent motionEvent) {
        touchHandler.onTouchEvent(motionEvent);
    }

    @Override
    public void onSuccess() {
        if (sdkSession != null) {
            // The token is loaded again from settings rather than carried over from the request.
            handleLinkedPromotions(sdkSession.getSettings().loadStoredToken());
        }
    }

    @Override
    public void onFailure() {
        if (sdkSession != null) {
            sdkSession.dismissHost();
            sdkSession.getSettings().clearToken();
        }
    }

    @Override
    public void onHold() {
        launchPromotionFlow(new ExitEvent(sdkSession));
    }
}
