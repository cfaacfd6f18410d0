package com.salesforce.androidsdk.rest;

/** Stand-in for the Salesforce Mobile SDK's REST request: a query request holds its SOQL. */
public class RestRequest {
    public final String query;

    RestRequest(String query) {
        this.query = query;
    }

    public static RestRequest getRequestForQuery(String apiVersion, String query) {
        return new RestRequest(query);
    }
}
