/*
 * Callbacks fired as a session starts or resumes, and as it pauses or stops.
 */
package abbi.io.abbisdk;

public interface SessionListener {

    void onSessionStarted();

    void onSessionStopped();

}
