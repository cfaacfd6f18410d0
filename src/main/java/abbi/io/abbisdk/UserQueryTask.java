/*
 * Runs on the handler thread started by UserQuery.request. It builds the request and sends it
 * synchronously through the reflected client, then reads the response as JSON. The first element
 * of its "records" array goes to owner.onResult. A missing request, client or response, no
 * records, or any exception ends in owner.onSuccess instead.
 */
package abbi.io.abbisdk;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserQueryTask implements Runnable {

    public final UserQuery owner;
    public final String query;

    public UserQueryTask(UserQuery owner, String query) {
        this.owner = owner;
        this.query = query;
    }

    @Override
    public void run() {
        try {
            Object request = owner.buildRequest(query);
            Object client = owner.getRestClient();
            Method sendSyncMethod = null;
            if (request != null && client != null) {
                try {
                    // The method is looked up with the request object's runtime class as the
                    // parameter type, trying sendSync before the fallback name.
                    sendSyncMethod = client.getClass().getMethod("sendSync", request.getClass());
                } catch (Exception e) {
                    sendSyncMethod = client.getClass().getMethod("g", request.getClass());
                }
            }
            Object response = null;
            if (sendSyncMethod != null) {
                response = sendSyncMethod.invoke(client, request);
            }
            JSONObject jsonResponse = null;
            if (response != null) {
                try {
                    jsonResponse = (JSONObject) response.getClass().getMethod("asJSONObject").invoke(response);
                } catch (Exception e) {
                    jsonResponse = (JSONObject) response.getClass().getMethod("c").invoke(response);
                }
            }
            JSONArray jsonArray = null;
            if (jsonResponse != null) {
                jsonArray = jsonResponse.optJSONArray("records");
            }
            // Only the first record is used; for example, a response with {"records":[]} or no
            // "records" key reaches onSuccess.
            if (jsonArray != null && jsonArray.length() > 0) {
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                owner.onResult(jsonObject);
            } else {
                owner.onSuccess();
            }
        } catch (Exception e) {
            SdkLogger.error(e.getMessage());
            owner.onSuccess();
        }
    }
}
