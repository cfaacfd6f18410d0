/*
 * Logs and stores one user attribute in session data from the SDK queue, with no stopped check. A
 * null value is logged as the text null and still passed on.
 */
package abbi.io.abbisdk;

public class SetUserAttributeTask implements Runnable {

    public final String key;
    public final Object value;

    public SetUserAttributeTask(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {

        SdkLogger.info("ABBI_SDK | User attribute was set\nKey = " + key + "\nValue = " + (value!=null?value.toString(): "null"));
        UserData.getInstance().getSessionData().setAttribute(key, value);
    }
}
