/*
 * Forwards both outcomes of a POST NetworkTask unchanged to the caller's callback and does not
 * keep the ApiClient argument. A null callback throws NullPointerException on forwarding.
 */
package abbi.io.abbisdk;

import java.util.Map;

import org.json.JSONObject;

public class PostResponseHandler implements ResultCallback {

   public final ResultCallback delegate;

    public PostResponseHandler(ApiClient apiClient, ResultCallback promotionCallBack) {
        this.delegate = promotionCallBack;
    }

    @Override
    public void onFailure(JSONObject error, Error e) {
        delegate.onFailure(error, e);
    }

    @Override
    public void onSuccess(JSONObject response, Map headers) {
        delegate.onSuccess(response, headers);
    }


}
