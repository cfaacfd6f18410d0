/*
 * Tracks the app's session lifecycle: the constructor starts a session at once, and
 * onAppBackgroundChanged drives the rest. Going to the background pauses an active session and
 * stamps backgroundTimestamp. Returning to the foreground uses the seconds since that stamp to
 * choose one of three paths: resume, run a serial SessionResetTask that ends in startSession, or
 * call SdkCore.restartSdk. The active flag and backgroundTimestamp are the shared state, and each
 * start, resume, pause or stop notifies a live listener from a finally block; the listener is held
 * weakly, so the session does not keep it alive.
 */
package abbi.io.abbisdk;

import android.os.Bundle;

import java.lang.ref.WeakReference;

public class SessionManager {

    public WeakReference<SessionListener> listenerRef;
    /**
     * The value is -1 until the first pause, so a foreground event before any pause computes an
     * elapsed time near the whole epoch in seconds and takes the restart path when power mode
     * allows.
     */
    public long backgroundTimestamp = -1L;
    public boolean active;
    public long restartThresholdSeconds;
    public long fetchThresholdSeconds;
    public RuleBasedGoalManager mSessionHooks;

    public SessionManager(SessionListener listener, long restartThresholdSeconds, long fetchThresholdSeconds, RuleBasedGoalManager hooks) {
        this.listenerRef = new WeakReference<>(listener);
        this.restartThresholdSeconds = restartThresholdSeconds;
        this.fetchThresholdSeconds = fetchThresholdSeconds;
        this.active = true;
        this.mSessionHooks = hooks;

        // Starts the first session immediately, so the counter increments and the listener
        // receives onSessionStarted from inside the constructor.
        startSession();
    }

    /**
     * Static accessors let SessionResetTask read this state and restart the session.
     */
    public static RuleBasedGoalManager getSessionHooks(SessionManager session) {
        return session.mSessionHooks;
    }

    public static long getBackgroundTimestamp(SessionManager session) {
        return session.backgroundTimestamp;
    }

    public static void restartSession(SessionManager session) {
        session.startSession();
    }

    public final void incrementSessionCounter() {
        try {
            Object counter = PromoStorage.getInstance().getStoredValue("WalkMeUser", "session_counter");

            String newCounterValue;
            // A stored String is trimmed and incremented, so " 7 " becomes "8"; a non-numeric
            // string throws and the counter is left unchanged.
            if (counter instanceof String) {
                int newCounter = Integer.parseInt(((String) counter).trim());
                newCounter++;
                newCounterValue = Integer.toString(newCounter);
            } else {
                // Anything other than a String, including null, takes its starting value from
                // PromotionManager.
                newCounterValue = PromotionManager.getInstance().getStoredValue();
            }
            UserData.getInstance().setSessionCountText(newCounterValue);
            PromoStorage.getInstance().putValue("WalkMeUser", "session_counter", (Object) newCounterValue);
        } catch (Exception e) {
            SdkLogger.error("failed to set session counter " + e.getMessage());
        }
    }

    public final void broadcastForegroundState(boolean isForeground) {

        Bundle extras = new Bundle();
        extras.putBoolean("walkme.sdk.IS_APP_FOREGROUND", isForeground);
        BroadcastRegistry.getInstance().broadcast("walkme.sdk.IS_APP_FOREGROUND", extras);
    }

    public final void pauseSession(){
        broadcastForegroundState(false);
        SdkLogger.debug("pauseSession");
        try {
            // onAppBackgroundChanged measures the time spent in the background from this stamp.
            backgroundTimestamp = System.currentTimeMillis();

            ImpressionTracker.getInstance().stopSampling();
            EventManager.getInstance().resetCurrentViewCount();

        } catch (Exception | Error e) {
            SdkLogger.error("pauseSession " + e.getLocalizedMessage());
        } finally {
            // The finally block notifies the listener and clears active even if stopping sampling
            // failed, so a failed pause still counts as paused.
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onSessionStopped();
            }

            active = false;
        }
    }

    public synchronized void onAppBackgroundChanged(boolean backgroundState) {

        SdkLogger.debug("setAppInBackground");

    PromoStorage.getInstance().setAppInBackground(backgroundState);


        if (backgroundState) {
            // Only an active session is paused, so a repeated background event sends no second
            // event.
            if (active) {
                EventManager.getInstance().sendAppEnteredBg();
                pauseSession();
            }

        } else {
            // Integer division truncates, so 29.9 seconds counts as 29.
            long timeSinceLastSessionSeconds = (System.currentTimeMillis() - backgroundTimestamp) / 1000;
            UserData.getInstance().addPausedDuration(timeSinceLastSessionSeconds);

            broadcastForegroundState(true);

            EventManager.getInstance().sendAppEnteredFg();

            // Example with thresholds 30 and 300: 10 seconds resumes, 60 seconds resets the
            // session without a refetch, and 400 seconds calls restartSdk; with power mode on and
            // no simulation, the session always resumes.
            if (timeSinceLastSessionSeconds >= restartThresholdSeconds && (!PowerModeManager.getInstance().isPowerModeOn() || PowerModeManager.getInstance().isSimulateMode())){
                if (timeSinceLastSessionSeconds > fetchThresholdSeconds){
                    SdkLogger.debug("time passed: " + timeSinceLastSessionSeconds + " should fetch the data");
                    SdkCore.restartSdk(false);
                } else {
                    SdkLogger.debug("time passed: " + timeSinceLastSessionSeconds + " restart session without fetching the data");
                    // The reset runs on the serial pool and calls startSession at its end, which
                    // sets active again.
                    ThreadPools.executeSerial(new SessionResetTask(this));
                }
            } else {
                resumeSession();
            }
        }
    }

    /**
     * Unlike startSession, this neither calls rollOverSession nor increments the session counter.
     */
    public final void resumeSession(){
        SdkLogger.debug("session resumed");
        try {
            ImpressionTracker.getInstance().startSampling();

        } catch (Exception | Error e) {
            SdkLogger.error("startSession " + e.getLocalizedMessage());
        } finally {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onSessionStarted();
            }
            active = true;
        }
    }

    public final void startSession() {
        SdkLogger.debug("startSession");

        SdkLogger.debug("##### New Session #####");

        try {
            CtaTriggerManager.getInstance().rollOverSession();
            incrementSessionCounter();

            // The impression counter is not zeroed here, as a new start's cached campaigns may
            // already be shown and counted; a stop or restart clears it and a session reset
            // zeroes it.
            ImpressionTracker.getInstance().startSampling();

        } catch (Exception | Error e) {
            SdkLogger.error("startSession " + e.getLocalizedMessage());
        } finally {

            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onSessionStarted();
            }

            active = true;
        }
    }

    public void stopSession() {
        broadcastForegroundState(false);
        SdkLogger.debug("stopSession");

        try {
            ImpressionTracker.getInstance().stopSampling();
            EventManager.getInstance().reinitialize();

            // Stores the stop time as the last session end; the reset task stores the background
            // timestamp there instead.
            PromoStorage.getInstance().putValue(PromoStorage.appPackageName, "user.last_session_end_ts", System.currentTimeMillis());


        } catch (Exception | Error e) {
            SdkLogger.error("stopSession " + e.getLocalizedMessage());
        } finally {

            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onSessionStopped();
            }

            active = false;
        }
    }
}
