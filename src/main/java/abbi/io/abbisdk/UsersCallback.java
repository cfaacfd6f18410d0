/*
 * Receives the result of the "users" post made by sendUsers. On failure the session event goes to
 * deviceInfo.attachEvent, the same step EventSendCallback uses to store failed events, and the
 * optional caller callback is told. On success the response is passed on.
 */
package abbi.io.abbisdk;

import java.util.Map;

import org.json.JSONObject;

/**
 * Handles the result of sending the "users" event, storing it on the device when sending failed
 */
public class UsersCallback implements ResultCallback {
  public final EventManager manager;
  public final ResultCallback callback;
  public final JSONObject event;

  public UsersCallback(EventManager manager, ResultCallback callback, final JSONObject event) {
    this.manager = manager;
    this.callback = callback;
    this.event = event;
  }

  @Override
  public void onFailure(final JSONObject response, final Error error) {
    SdkLogger.error("send \"users\" FAILED");


    if( manager.deviceInfo != null){
      manager.deviceInfo.attachEvent(event);
    }

    // The callback is null when sendUsers is called from dispatchEvent, and a caller here gets a
    // null response rather than the server's.
    if (this.callback != null) {
      this.callback.onFailure(null, error);
    }
  }

  @Override
  public void onSuccess(JSONObject json, Map headers) {
    SdkLogger.info("\"users\" event was sent to server (atts: %s)",
        UserData.getInstance().getSessionData().getAttributes());

    if (this.callback != null) {
      this.callback.onSuccess(json, headers);
    }
  }
}
