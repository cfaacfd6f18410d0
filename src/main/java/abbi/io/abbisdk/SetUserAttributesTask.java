/*
 * Logs and stores a whole map of user attributes in session data from the SDK queue. There is no
 * stopped check.
 */
package abbi.io.abbisdk;

import android.util.Log;

import java.util.Map;

public class SetUserAttributesTask implements Runnable {
    public final Map<String, Object> attributes;

    public SetUserAttributesTask(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    @Override
    public synchronized void run() {
        // A failure while the map is turned into text for the log is caught, so the attributes are
        // still stored.
        try {
            SdkLogger.info("ABBI_SDK | User attributes were set\nAttributes = " + (attributes!=null?attributes.toString(): "null"));
        }catch (Exception e){
            Log.e(ABBI.class.getName(),"attributes concurrency");
        }

        // A null map is only logged and nothing is stored.
        if(attributes != null)
            UserData.getInstance().getSessionData().setAttributes(attributes);
    }
}
