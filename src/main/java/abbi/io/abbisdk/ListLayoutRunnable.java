/*
 * Runs the fragment's refreshVisibility when executed, as posted to the main looper from
 * onBroadcast; any exception is logged, not thrown.
 */
package abbi.io.abbisdk;

public class ListLayoutRunnable implements Runnable {

    public final PowerModeFragment fragment;

    public ListLayoutRunnable(PowerModeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {

            PowerModeFragment.refreshLayout(fragment);

        } catch (Exception e) {
            SdkLogger.error("failed to setListContainerLayoutInFragment " + e.getMessage());
        }
    }
}
