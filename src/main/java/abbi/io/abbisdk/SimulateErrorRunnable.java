/*
 * Runs on the main thread to show the menu's "Failed to start Simulate" dialog after the goals
 * request fails.
 */
package abbi.io.abbisdk;

public class SimulateErrorRunnable implements Runnable {
    public final GoalsCallback parent;
    public SimulateErrorRunnable(GoalsCallback parent){
        this.parent = parent;
    }
    
    @Override
    public void run() {
        PowerModeMenu.showMessageDialogFrom(parent.owner, "Failed to start Simulate");
    }
}
