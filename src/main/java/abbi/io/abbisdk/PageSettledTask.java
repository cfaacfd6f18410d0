/*
 * Sends a view-transition event; the mapper argument is not stored.
 */
package abbi.io.abbisdk;

public class PageSettledTask implements Runnable {

    public PageSettledTask(CaptureViewsMapper mapper) {

    }

    @Override
    public void run() {
        EventManager.getInstance().sendViewTransition();
    }
}
