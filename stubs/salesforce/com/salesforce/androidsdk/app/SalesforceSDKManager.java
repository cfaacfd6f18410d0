// Stand-in for the Salesforce Mobile SDK of a host app (outside code that can't be had here; on the
// test class path only, so the SDK itself runs without it), reached by the SDK's UserQuery through
// reflection under the member names it asks for. Nobody is signed in until a test sets userRecord:
// the record the REST client answers with.
package com.salesforce.androidsdk.app;

import com.salesforce.androidsdk.rest.RestRequest;

import org.json.JSONObject;

public class SalesforceSDKManager {
    public static JSONObject userRecord;
    /** The SOQL queries the REST client was sent. */
    public static final java.util.List<String> queries = new java.util.ArrayList<>();

    public static SalesforceSDKManager l() {
        return userRecord != null ? new SalesforceSDKManager() : null;
    }

    public Account g() {
        return new Account();
    }

    public static class Account {
        public RestClient peekRestClient() {
            return new RestClient();
        }
    }

    public static class RestClient {
        /**
         * Sends nothing over the network, unlike the SDK's RestClient; it records the SOQL and
         * answers with userRecord.
         */
        public RestResponse sendSync(RestRequest request) {
            queries.add(request.query);
            return new RestResponse();
        }
    }

    public static class RestResponse {
        public JSONObject asJSONObject() throws Exception {
            return new JSONObject().put("records", new org.json.JSONArray().put(userRecord));
        }
    }
}
