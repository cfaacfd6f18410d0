/*
 * Calls follow builder order. setCustomView and addButton only change the builder, and showDialog
 * creates, shows and stores the dialog. The enable, disable and dismiss methods act on the stored
 * dialog and do nothing before it exists. ButtonColorListener reads that stored dialog through
 * peekDialog.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

/**
 * AlertDialog helper. Encapsulates a single instance of an AlertDialog. Allows adding a custom view
 * and positive/negative buttons.
 */
public class SimpleAlertDialog {
    public final AlertDialog.Builder builder;
    public AlertDialog dialog;
    /**
     * The first addButton sets the positive button and later calls set the negative one, each
     * replacing the last: OK, Cancel, Back leaves OK positive and Back negative.
     */
    public boolean positiveSet;

    public SimpleAlertDialog(String title) {
        this(title,null);
    }

    public SimpleAlertDialog(String title, String message) {

        Activity activity = ActivityTracker2.getInstance().getCurrentActivity();

        // The builder is tied to the activity current at construction.
        builder   =  new AlertDialog.Builder(activity, SdkConstants.alertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message);
    }

    public static AlertDialog peekDialog(SimpleAlertDialog owner) {
        return owner.dialog;
    }

    public void dismissDialog() {
        try {
            // Only a showing dialog is dismissed; failures are logged, not thrown.
            if (dialog !=null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch(Exception e) {
            SdkLogger.error("dismiss() failed. message: %s", e.getMessage());
        }
    }
    public void setCustomView(View customView) {
        builder.setView(customView);
    }
    public void addButton(String title, DialogInterface.OnClickListener buttonListener) {
        if(!positiveSet) {
            positiveSet = true;
            builder.setPositiveButton(title,buttonListener);
        } else {
            builder.setNegativeButton(title,buttonListener);
        }
    }
    public void showDialog(boolean disablePositiveUntilEnabled) {
        try {
            dialog  = builder.create();

            ListView listView = dialog.getListView();

            if (listView != null) {
                listView.setDivider(new ColorDrawable(Color.parseColor(SdkConstants.dividerColor)));
                listView.setDividerHeight(2);
            }

            dialog.setCanceledOnTouchOutside(false);
            // Neither outside taps nor Back close it, so it ends through its buttons or
            // dismissDialog.
            dialog.setCancelable(false);
            dialog.setOnShowListener(new ButtonColorListener(this) );
            SdkLogger.debug("getPromotions mSelectAdminDialog");
            dialog.show();
            // Buttons exist only after show, so disabling must come after it.
            if (disablePositiveUntilEnabled) {
                disablePositiveButton();
            }
        } catch (Exception e) {
            SdkLogger.logException(e);
            SdkLogger.error("Error: " + e.getMessage());
        }
    }

    public AlertDialog getDialog() {
        return dialog;
    }
    public void disablePositiveButton() {
        if(dialog!=null && dialog.getButton(AlertDialog.BUTTON_POSITIVE)!=null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        }

    }
    public void enablePositiveButton() {
        if(dialog!=null && dialog.getButton(AlertDialog.BUTTON_POSITIVE)!=null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        }
    }

}
