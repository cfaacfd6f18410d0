package abbi.io.abbisdk;

import java.util.Map;

import org.json.JSONObject;

/**
 * Handles the result of sending a single event, storing it on the device when sending failed
 */
public class EventSendCallback implements ResultCallback {
  /**
   * On failure the payload is stored in deviceInfo for a later batch flush.
   */
  public final EventManager manager;
  public final EventType eventType;
  public final JSONObject payload;

  public EventSendCallback(EventManager manager, EventType eventType, final JSONObject payload) {
    this.manager = manager;
    this.eventType = eventType;
    this.payload = payload;
  }

  @Override
  public void onFailure(final JSONObject response, final Error error) {
    SdkLogger.error("Couldn't send \"%s\" event to server", this.eventType.getValue());

    // store the event in the device
    if (manager.deviceInfo != null) {
      manager.deviceInfo.attachEvent(payload);
      // On a background event, the events held in memory are written to storage right after the
      // payload is attached, on both failure and success.
      if (EventType.APP_ENTERED_BG == eventType) {
        manager.deviceInfo.clear();
      }
    }
  }

  @Override
  public void onSuccess(JSONObject json, Map headers) {
    SdkLogger.info("\"%s\" event was sent to server", this.eventType.getValue());

    if (EventType.APP_ENTERED_BG == eventType) {
      if (manager.deviceInfo != null) {
        manager.deviceInfo.clear();
      }
    }
  }
}
