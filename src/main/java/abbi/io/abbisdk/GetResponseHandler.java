/*
 * Forwards both outcomes of a GET NetworkTask unchanged to the caller's callback and does not keep
 * the ApiClient argument. A null callback makes either forward throw NullPointerException.
 */
package abbi.io.abbisdk;

import java.util.Map;

import org.json.JSONObject;

public class GetResponseHandler implements ResultCallback {

   public final ResultCallback delegate;

    public GetResponseHandler(ApiClient apiClient, ResultCallback promotionCallBack) {
        this.delegate = promotionCallBack;
    }

    @Override
    public void onFailure(JSONObject response, Error e) {
        delegate.onFailure(response, e);
    }

    @Override
    public void onSuccess(JSONObject response, Map headers) {
        delegate.onSuccess(response, headers);
    }


}
