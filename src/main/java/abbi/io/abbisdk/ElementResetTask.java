/*
 * Runs on the thread pool after the JS bridge reports a click, and resets the clicked element by
 * marking it touched and re-enabling it, the same two steps as ElementStateManager.resetElement. A
 * null or unknown key does nothing.
 */
package abbi.io.abbisdk;

/**
 * ElementResetTask - Resets the state of a clicked element.
 */
public class ElementResetTask implements Runnable {

    public final ElementStateManager manager;
    public final String key;

    public ElementResetTask(ElementStateManager manager, String key) {
        this.manager = manager;
        this.key = key;
    }

    @Override
    public void run() {

        if (key != null && ElementStateManager.getElementsByKey(this.manager).containsKey(key)) {

            ElementStateManager.getElementsByKey(this.manager).get(key).markTouched();

            ElementStateManager.getElementsByKey(this.manager).get(key).setEnabled(true);
        }
    }
}
