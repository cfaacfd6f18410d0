/*
 * Sets the app user id in UserData from the SDK queue, logging it first. There is no stopped
 * check.
 */
package abbi.io.abbisdk;

public class SetUserIdTask implements Runnable {
    public final String userId;

    public SetUserIdTask(String userId) {
        this.userId = userId;
    }

    @Override
    public void run() {

        SdkLogger.info("ABBI_SDK | User ID was set to: " + userId);
        UserData.getInstance().setAppUserId(userId);
    }
}
