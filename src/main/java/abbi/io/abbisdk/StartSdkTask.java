/*
 * Runs the start on the serial executor. It reads the app's managed restrictions, then marks the
 * SDK started and requests the app data. A restriction can abort the start, or tag the user with
 * an organization id before the fetch.
 */
package abbi.io.abbisdk;

import android.app.Application;
import android.content.Context;
import android.content.RestrictionsManager;
import android.os.BaseBundle;
import android.text.TextUtils;

public class StartSdkTask implements Runnable {
    public final Application application;
    public final String appKey;

    public StartSdkTask(Application app, String appKey){
        application = app;
        this.appKey = appKey;
    }

    @Override
    public void run() {
        try {
            RestrictionsManager res= (RestrictionsManager) application.getApplicationContext().getSystemService(Context.RESTRICTIONS_SERVICE);
            BaseBundle bundle= res.getApplicationRestrictions();
            // When wmSDKDisabled is true, run returns before startSdk, so the SDK never starts and
            // started stays false.
            boolean isDisable = bundle.getBoolean("wmSDKDisabled", false);
            if(isDisable)
                return;
            String orgId = bundle.getString("wmSDKOrg", null);
            if (!TextUtils.isEmpty(orgId)) {
                SdkCore.setUserAttribute("wmSDKOrg", orgId);
                UserData.getInstance().setWmSdkOrg(orgId);
            }
        } catch (Exception ee) {
            // A failure here, such as a missing restrictions service or bundle, is logged and the
            // start continues.
            SdkLogger.error(ee.getMessage());
        }
        // startSdk sets started and registers the data fetched receiver before refreshAppData
        // sends the request; the stopped flag is cleared again at the end.
        SdkCore.startSdk(appKey, application);
        SdkCore.refreshAppData();
        SdkCore.setStopped(false);
    }
}
