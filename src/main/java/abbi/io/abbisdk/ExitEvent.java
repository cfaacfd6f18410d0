/*
 * Shows a login dialog on the main thread and posts the credentials to
 * PromotionRepository.loginPowerMode. The result comes back through onSuccess or onError, which
 * either store the token and continue from the stored session, or reopen the dialog with a
 * message. loginPending and the check for a showing dialog keep a second dialog or request from
 * starting while one is open or in flight. Touches go to a HoldGestureDetector, so a further hold
 * reopens the dialog.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.EditText;

import org.json.JSONObject;

/**
 * Power-mode sign-in screen, reached by the multi-finger hold (from the entry screen or a
 * simulation) and by "Login" on the token-expired prompt. It leaves the current mode and asks for
 * the admin's email and password; only a login the server accepts (a response with a token)
 * opens the power-mode menu. Cancel returns to the entry screen.
 */
public class ExitEvent extends SdkHostController implements HoldListener, DialogCallback, JsonResultListener {

    /**
     * Fed by forwardTouch, and calls back onHold.
     */
    public HoldGestureDetector touchHandler = new HoldGestureDetector(this);
    public EditText emailInput;
    public EditText passwordInput;
    /**
     * Kept so a retry after a failed login does not make the admin type the email again.
     */
    public String email = "";
    /**
     * True from sending the request until a result arrives; while it is set, showLoginDialog does
     * nothing.
     */
    public boolean loginPending = false;

    public ExitEvent(ActivityHost sdkSession) {
        super(sdkSession);
    }

    @Override
    public int getPowerModeState() {
        return PowerModeManager.STATE_OFF;
    }

    @Override
    public void registerPromotionListener() {
        super.registerPromotionListener();
        showLoginDialog("Power Mode Login");
    }

    /**
     * Posted to the main thread, since it builds and shows a dialog. Nothing is shown without a
     * current activity; a later hold asks again.
     */
    public final void showLoginDialog(final String title) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
                    // Three ways out: no activity, a login in flight, or a dialog already showing.
                    // The title of a skipped call is lost.
                    if (activity == null || loginPending || (activeDialog != null && activeDialog.isShowing())) {
                        return;
                    }
                    // The email field is filled with the last email submitted.
                    emailInput = DialogFactory.createEditText(email, "Email",
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    passwordInput = DialogFactory.createEditText("", "Password",
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    AlertDialog.Builder builder = DialogFactory.buildLoginDialog(emailInput, passwordInput, title);
                    // The factory's buttons only close the dialog; here they report to this screen.
                    builder.setPositiveButton("LOGIN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The email is trimmed; the password is taken exactly as typed.
                            onSubmit(emailInput.getText().toString().trim(), passwordInput.getText().toString());
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Cancel hands over to the entry screen presenter.
                            launchPromotionFlow(new PowerModePresenter(sdkSession));
                        }
                    });
                    showDialog(builder);
                } catch (Exception e) {
                    SdkLogger.error("showLoginDialog " + e.getMessage());
                }
            }
        });
    }

    /**
     * Sends the credentials to the login endpoint; empty fields ask again without a request.
     */
    @Override
    public void onSubmit(String email, String password) {
        // Stored before the check, so even an incomplete attempt is filled in next time.
        this.email = email == null ? "" : email;
        // Example: an email with an empty password reopens the dialog asking for both, and no
        // request is made.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            showLoginDialog("Please enter your email and password");
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("email", email);
            body.put("password", password);
            // Set before the call, so a hold during the request does not open a second dialog; it
            // is cleared again if building or sending the request throws.
            loginPending = true;
            new PromotionRepository().loginPowerMode(body, this, null);
        } catch (Exception e) {
            loginPending = false;
            SdkLogger.error("power mode login " + e.getMessage());
        }
    }

    /**
     * The admin is signed in: the stored session opens the power-mode menu.
     */
    @Override
    public void onConfirm() {
        // The token is read back from settings rather than taken from the response, so saveToken
        // has to run first, as onSuccess makes sure.
        handleLinkedPromotions(sdkSession.getSettings().loadStoredToken());
    }

    /**
     * A response without a token (such as a second-factor challenge this SDK cannot answer) does
     * not sign in.
     */
    @Override
    public void onSuccess(JSONObject data) {
        loginPending = false;
        // Needs a non-empty token and a user object. Example: {"token":"x"} without "user" counts
        // as a failed login.
        if (data == null || TextUtils.isEmpty(data.optString("token")) || data.optJSONObject("user") == null) {
            showLoginDialog("Login failed, please try again");
            return;
        }
        // The token is saved on the callback thread, and only then is onConfirm posted to the main
        // thread.
        sdkSession.getSettings().saveToken(data);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onConfirm();
            }
        });
    }

    @Override
    public void onError(Error exception) {
        loginPending = false;
        String message = exception != null ? exception.getMessage() : null;
        // The server's message, when there is one, becomes the dialog title.
        showLoginDialog(TextUtils.isEmpty(message) ? "Login failed, please try again" : message);
    }

    @Override
    public void forwardTouch(MotionEvent event) {
        touchHandler.onTouchEvent(event);
    }

    /**
     * Another hold while no dialog is up asks again.
     */
    @Override
    public void onHold() {
        // A hold while a dialog is open or a login is pending does nothing, because of
        // showLoginDialog's own checks.
        showLoginDialog("Power Mode Login");
    }
}
