/*
 * Fetches fields of a user record through com.salesforce.androidsdk classes, which it reaches only
 * by reflection, so the code compiles without them. isReady reports whether a REST client can be
 * obtained. request builds a SELECT over the requested fields for the current user id and posts a
 * UserQueryTask to a new HandlerThread; that task sends the request and reports back to this
 * object through onResult or onSuccess. Each reflective step tries one method name and then a
 * fallback name; if both fail, it logs and returns null or an empty string.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserQuery extends RetryableTask {

    public UserQuery(String[] fields, JsonCallback mCallback) {
        super(fields, mCallback);
    }

    @Override
    public void request() {
        // The query, including the reflective user id lookup, is built on the caller's thread;
        // only sending happens on the new thread, and every call starts its own thread.
        String query = buildUserQuery(this.endpoints);
        HandlerThread thread = new HandlerThread("HandlerThread");
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        handler.post(new UserQueryTask(this, query));
    }

    @Override

    public boolean isReady() {
        // Ready only when the full reflective chain in getRestClient yields a non-null client; any
        // failure counts as not ready.
        boolean authReady = false;
        Object client = null;
        try {
            client = getRestClient();
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        if (client != null) {
            authReady = true;
        }
        return authReady;
    }

    /**
     * Loads SalesforceSDKManager and returns the result of its static no-argument method "l"; a
     * missing class or method is logged and gives null.
     */
    public final Object getSdkManager() {
        Object sdkManager = null;
        try {
            Class<?> cls = Class.forName("com.salesforce.androidsdk." + "app.SalesforceSDKManager");
            sdkManager = cls.getMethod("l").invoke(null);
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return sdkManager;
    }

    /**
     * Chains manager, then account, then client. peekRestClient is tried first, and its fallback
     * only when that lookup or call throws. A null at any stage yields null.
     */
    public final Object getRestClient() {
        Object client = null;
        try {
            Object sdkManager = getSdkManager();
            Object account = null;
            if (sdkManager != null) {
                account = sdkManager.getClass().getMethod("g").invoke(sdkManager);
            }
            if (account != null) {
                try {
                    client = account.getClass().getMethod("peekRestClient").invoke(account);
                } catch (Exception e) {
                    client = account.getClass().getMethod("d").invoke(account);
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return client;
    }

    /**
     * Builds a static RestRequest from the API version and the query text, trying
     * getRequestForQuery first; if both lookups fail, the result is null.
     */
    public final Object buildRequest(String query) {
        Object request = null;
        try {
            String apiVersion = getApiVersion();
            try {
                request = Class.forName("com.salesforce.androidsdk.rest.RestRequest")
                        .getMethod("getRequestForQuery", String.class, String.class).invoke(null, apiVersion, query);
            } catch (Exception e) {
                request = Class.forName("com.salesforce.androidsdk.rest.RestRequest")
                        .getMethod("c", String.class, String.class).invoke(null, apiVersion, query);
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return request;
    }

    /**
     * Reads the "userId" string from the first element of a list obtained through
     * UserAccountManager. An empty list throws IndexOutOfBoundsException, which is caught and
     * gives null, as does any result that is not an ArrayList or a JSONObject.
     */
    public final String getUserId() {
        String userId = null;
        try {
            Object uaManager = Class.forName("com.salesforce.androidsdk.accounts.UserAccountManager")
                    .getMethod("h").invoke(null);
            if (uaManager != null) {
                Object peopleArray = uaManager.getClass().getMethod("d").invoke(uaManager);
                if (peopleArray instanceof ArrayList) {
                    Object person = ((ArrayList) peopleArray).get(0);
                    if (person != null) {
                        Object idData = person.getClass().getMethod("g").invoke(person);
                        if (idData instanceof JSONObject) {
                            userId = ((JSONObject) idData).optString("userId");
                        }
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
        }
        return userId;
    }

    /**
     * Example: fields {"Name", "id", ""} give "SELECT ID, Name FROM User WHERE id='<userId>'". ID
     * is always selected first, so empty entries and any case of "id" are skipped.
     */
    public final String buildUserQuery(String[] fields) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ID");
        for (String field : fields) {
            if (!TextUtils.isEmpty(field) && !field.equalsIgnoreCase("id")) {
                sb.append(", ").append(field);
            }
        }
        sb.append(" FROM User WHERE id='").append(getUserId()).append("'");
        return sb.toString();
    }

    /**
     * The current activity from ActivityTracker2 is passed as the Context; if both the named
     * method and its fallback fail, the empty string is returned.
     */
    public final String getApiVersion() {
        String apiVersion = "";
        try {
            apiVersion = (String) Class.forName("com.salesforce.androidsdk.rest.ApiVersionStrings")
                    .getMethod("getVersionNumber", Context.class).invoke(null, ActivityTracker2.getInstance().getCurrentActivity());
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
            try {
                apiVersion = (String) Class.forName("com.salesforce.androidsdk.rest.ApiVersionStrings")
                        .getMethod("a", Context.class).invoke(null, ActivityTracker2.getInstance().getCurrentActivity());
            } catch (Exception e1) {
                SdkLogger.error(e1.getMessage());
            }
        }
        return apiVersion;
    }

}
