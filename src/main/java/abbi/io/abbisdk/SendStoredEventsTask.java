/*
 * Runs on the serial pool from sendStoredEvents and posts the events held by deviceInfo as one
 * batch. After a successful batch, EventsBatchCallback queues this task again, so sending repeats
 * until deviceInfo or its stored events are null.
 */
package abbi.io.abbisdk;

import org.json.JSONArray;

/**
 * Sends the events stored on the device
 */
public class SendStoredEventsTask implements Runnable {
  public final EventManager manager;

  public SendStoredEventsTask(EventManager manager) {
    this.manager = manager;
  }

  @Override public void run() {
    try {

      if (manager.deviceInfo != null) {
        JSONArray storedEvents = manager.deviceInfo.getStoredEvents();
        if (storedEvents != null) {
          manager.sendEventsBatch(storedEvents);
        }
      }
    } catch (Exception e) {
      SdkLogger.error("failed to sendEventsStored " + e.getMessage());
    }
  }
}
