/*
 * Posted to the main thread by showStepMenu. When it runs, it shows the step menu titled "Edit"
 * with the step's name and position, or shows nothing if there is no step.
 */
package abbi.io.abbisdk;

import android.app.AlertDialog;

public class EditDialogRunnable implements Runnable {

    public final WalkthroughEditor editor;
    public final AlertDialog.Builder builder;

    public EditDialogRunnable(WalkthroughEditor editor, AlertDialog.Builder builder) {
        this.editor = editor;
        this.builder = builder;
    }

    @Override
    public void run() {
        if (editor.step != null) {
            editor.showDialogWithTitle(builder, "Edit", editor.describeStep(editor.step));
        }
    }
}
