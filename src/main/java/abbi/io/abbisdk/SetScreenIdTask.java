/*
 * Passes a screen id to EventManager as the current view from the SDK queue, with round brackets
 * turned into square ones. It is skipped when stopped.
 */
package abbi.io.abbisdk;

public class SetScreenIdTask implements Runnable {

    public final String screenId;

    public SetScreenIdTask(String screenId) {
        this.screenId = screenId;
    }

    @Override
    public void run() {
        String screenIdFixed = null;

        if(SdkCore.isStopped()) return;

        // Example: "Home(2)" becomes "Home[2]". A null id is logged and passed on as null.
        if (screenId != null) {
            screenIdFixed = screenId.replace("(", "[");
            screenIdFixed = screenIdFixed.replace(")", "]");
        }
        SdkLogger.info("ABBI_SDK | setScreenID : " + screenIdFixed);
        EventManager.getInstance().setView(screenIdFixed);

    }
}
