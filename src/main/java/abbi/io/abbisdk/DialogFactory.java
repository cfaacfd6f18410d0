/*
 * Builds AlertDialog builders and styled input fields on the activity that ActivityTracker2
 * currently tracks. The caller makes the fields with createEditText, passes them to
 * buildLoginDialog, and then creates and shows the dialog from the returned builder.
 * buildProgressDialog in the same way places a caller-owned label and an optional progress bar
 * under a logo. Both dialogs use SdkConstants.alertDialogTheme.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class DialogFactory {

    public static AlertDialog.Builder buildLoginDialog(EditText emailInput, EditText passwordInput, String title) {
        Activity currentActivity = ActivityTracker2.getInstance().getCurrentActivity();

        // Linear layout
        LinearLayout linearLayout = new LinearLayout(currentActivity);
        // Padding goes through dpToPx so it scales with screen density: 24 dp left, 20 dp right
        // and 8 dp bottom.
        linearLayout.setPadding(ViewUtils.dpToPx(24), 0, ViewUtils.dpToPx(20), ViewUtils.dpToPx(8));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Title
        TextView titleLabel = new TextView(currentActivity);
        titleLabel.setTextSize(20);
        titleLabel.setTypeface(null, Typeface.BOLD);
        titleLabel.setLineSpacing(1.0f, 1.0f);
        titleLabel.setText(title);
        titleLabel.setTextColor(Color.BLACK);

        LinearLayout titleLayout = new LinearLayout(currentActivity);
        // The bottom padding of 60 is in pixels, unlike the dp-converted left padding.
        titleLayout.setPadding(ViewUtils.dpToPx(1), 0, 0, 60);
        titleLayout.setOrientation(LinearLayout.VERTICAL);

        titleLayout.addView(titleLabel);

        linearLayout.addView(titleLayout);

        // Email layout
        LinearLayout emailLayout = new LinearLayout(currentActivity);
        emailLayout.setPadding(0, 0, 0, ViewUtils.dpToPx(8));
        emailLayout.setOrientation(LinearLayout.VERTICAL);
        emailLayout.addView(emailInput);

        linearLayout.addView(emailLayout);

        // The password field goes straight into the outer layout, without the wrapper that gives
        // the email field its 8 dp bottom gap.
        linearLayout.addView(passwordInput);
        ViewUtils.tintView(passwordInput, Color.GRAY);


        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity, SdkConstants.alertDialogTheme);

        builder.setView(linearLayout);

        // Neither button listener acts on its own; the AlertDialog's standard button handling
        // closes the dialog.
        builder.setPositiveButton("LOGIN", new PositiveClickListener());
        builder.setNegativeButton("Cancel", new NegativeClickListener());

        // The caller creates and shows the dialog from this builder.
        return builder;
    }

    public static AlertDialog.Builder buildProgressDialog(TextView progressLabel, ProgressBar progressBar) {
        Context currentActivity = ActivityTracker2.getInstance().getCurrentActivity();

        // When no activity is tracked, the label's own context is used instead.
        if (currentActivity == null) {
            currentActivity = progressLabel.getContext();
        }
        // Linear layout
        LinearLayout layout = new LinearLayout(currentActivity);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        layout.setLayoutParams(layoutParams);

        // 100 pixels of padding on every side, not scaled by density.
        layout.setPadding(100, 100, 100, 100);
        layout.setOrientation(LinearLayout.VERTICAL);

        // ImageView
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageViewParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        ImageView imageView = ImageViewFactory.createImageView(Color.TRANSPARENT, IconPaths.logoTitlePath, imageViewParams, currentActivity);

        LinearLayout.LayoutParams messageViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageViewParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // A 70-pixel top margin separates the message row from the logo.
        messageViewParams.topMargin = 70;

        LinearLayout messageLayout = new LinearLayout(currentActivity);
        messageLayout.setOrientation(LinearLayout.HORIZONTAL);
        messageLayout.setLayoutParams(messageViewParams);

        // Message label
        progressLabel.setTextSize(18);
        progressLabel.setLineSpacing(1.0f, 1.0f);
        progressLabel.setTextColor(Color.BLACK);

        // A View can have only one parent, and addView throws IllegalStateException otherwise, so
        // a reused label or bar is first detached from any earlier dialog.
        if (progressLabel.getParent() != null) {
            ((ViewGroup) progressLabel.getParent()).removeView(progressLabel);
        }

        // The progress bar is optional; a null bar leaves the label alone in the row.
        if (progressBar != null && progressBar.getParent() != null) {
            ((ViewGroup) progressBar.getParent()).removeView(progressBar);
        }

        messageLayout.addView(progressLabel);
        if (progressBar != null) {
            messageLayout.addView(progressBar);
        }
        layout.addView(imageView);
        layout.addView(messageLayout);


        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity, SdkConstants.alertDialogTheme);

        builder.setView(layout);

        return builder;
    }

    /**
     * The value is filled in only when it is non-empty, so a null or empty value leaves the hint
     * visible.
     */
    public static EditText createEditText(String value, String placeHolder, int inputType) {
        Activity currentActivity = ActivityTracker2.getInstance().getCurrentActivity();

        EditText editText = new EditText(currentActivity);
        editText.setInputType(inputType);
        editText.setTextColor(Color.BLACK);
        editText.setHintTextColor(Color.GRAY);

        try {
            editText.setHint(placeHolder);

            if (!TextUtils.isEmpty(value)) {
                editText.setText(value);
            }
        } catch (Exception e) {
            SdkLogger.error(e.toString());
        }
        // mutate gives this field its own drawable state, so the border color filter does not
        // spread to other views sharing the same background. The filter starts at borderColor, and
        // EditTextFocusListener switches it on focus changes.
        editText.getBackground().mutate().setColorFilter(Color.parseColor(SdkConstants.borderColor), PorterDuff.Mode.SRC_ATOP);

        editText.setOnFocusChangeListener(new EditTextFocusListener());

        ViewUtils.tintView(editText, Color.GRAY);

        return editText;
    }
}
