/*
 * Runs on the main thread to show the menu's dialog saying the elements and screens list could not
 * be fetched.
 */
package abbi.io.abbisdk;

public class ElementsErrorRunnable implements Runnable {
    public final ElementsAndScreensCallback parent;
    public ElementsErrorRunnable(ElementsAndScreensCallback parent){
        this.parent = parent;
    }
    
    @Override
    public void run() {
        PowerModeMenu.showMessageDialogFrom(parent.owner, "Failed to get elements and screens list");
    }
}
