// Stand-in for the Salesforce Mobile SDK's REST request (that SDK is outside code that can't be had
// here; on the test class path only): a query request holds its SOQL.
package com.salesforce.androidsdk.rest;

public class RestRequest {
    public final String query;

    RestRequest(String query) {
        this.query = query;
    }

    /**
     * Ignores apiVersion, which the SDK puts in the request path.
     */
    public static RestRequest getRequestForQuery(String apiVersion, String query) {
        return new RestRequest(query);
    }
}
