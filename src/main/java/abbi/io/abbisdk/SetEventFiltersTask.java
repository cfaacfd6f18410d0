/*
 * Adds event names to the activity tracker's pending events from the SDK queue, skipped when
 * stopped. parseInitData checks this list for "users" before sending the users request.
 */
package abbi.io.abbisdk;

import java.util.List;

public class SetEventFiltersTask implements Runnable {
    public final List<String> eventFilters;

    public SetEventFiltersTask(final List<String> eventFilters) {
        this.eventFilters = eventFilters;
    }

    @Override
    public void run() {

        if(SdkCore.isStopped()) return;

        SdkLogger.info("ABBI_SDK | setEventsFilter : " + eventFilters);
            ActivityTracker2.getInstance().addPendingEvents(eventFilters);
    }
}
