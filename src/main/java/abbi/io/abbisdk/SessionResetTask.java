/*
 * Resets session-scoped state and then starts a new session, in this order: dismiss broadcast,
 * user data, event and element state, hooks, impression counter, promotion store, last-session-end
 * timestamp, session-start event, then startSession. An exception stops the remaining steps, so
 * startSession and its setting of active are skipped.
 */
package abbi.io.abbisdk;

public class SessionResetTask implements Runnable {
    public final SessionManager session;

    public SessionResetTask(SessionManager session) {
        this.session = session;
    }

    @Override
    public void run() {
        try {
            BroadcastRegistry.getInstance().broadcast("walkme.sdk.PROMOTION_CALL_DISMISS", null);

            UserData.reset();

            EventManager.getInstance().reinitialize();
            ElementStateManager.reinitialize();
            if (SessionManager.getSessionHooks(session) != null) {
                SessionManager.getSessionHooks(session).reload();
            }
            ImpressionTracker.getInstance().resetCounter();
            PromotionManager.getInstance().restartStore();

            // The end of the previous session is taken to be the moment the app went to the
            // background.
            PromoStorage.getInstance().putValue(PromoStorage.appPackageName, "user.last_session_end_ts", SessionManager.getBackgroundTimestamp(session));

            EventManager.getInstance().sendSessionStarted();

            SessionManager.restartSession(session);

        } catch (Exception e) {
            SdkLogger.error("Failed to reset session " + e.getMessage());
        }
    }
}
