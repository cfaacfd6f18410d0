/*
 * "Edit Walk-thru" button of the missing-step dialog. It opens the step menu using the activity
 * that was current when the dialog was built.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.content.DialogInterface;

public class EditWalkthruClickListener implements DialogInterface.OnClickListener {
    public final WalkthroughEditor editor;
    public final Context context;

    public EditWalkthruClickListener(WalkthroughEditor editor, Context context) {
        this.editor = editor;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        editor.showStepMenu(context);
    }
}
