package abbi.io.abbisdk;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the result of sending a batch of stored events: retries on failure,
 * clears the stored events and sends the next ones on success
 */
public class EventsBatchCallback implements ResultCallback {
  /**
   * Success clears the stored events and triggers another flush, which repeats until
   * getStoredEvents returns null.
   */
  public final EventManager manager;
  public final JSONArray storedEvents;

  public EventsBatchCallback(EventManager manager, final JSONArray storedEvents) {
    this.manager = manager;
    this.storedEvents = storedEvents;
  }

  @Override
  public void onFailure(final JSONObject response, final Error error) {
    // Only failures that carry a response body are retried, at most 5 times in a row across
    // batches; a failure with no response ends the flush.
    if (response != null) {
      if (manager.retryCount < 5) {
        manager.retryCount++;
        manager.sendEventsBatch(storedEvents);
      }
    }
  }

  @Override
  public void onSuccess(JSONObject json, Map headers) {
    if (manager.deviceInfo != null) {
      manager.deviceInfo.reset();
    }


    manager.retryCount = 0;
    manager.sendStoredEvents();
  }
}
