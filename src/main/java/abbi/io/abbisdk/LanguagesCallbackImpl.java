/*
 * Receives the available languages for the picker. On success it posts a main-thread task that
 * fills the dialog builder made by showLanguageDialog. Errors whose message is not exactly "403"
 * show an info dialog. ShowLanguagesTask reads the builder and owner fields.
 */
package abbi.io.abbisdk;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

class LanguagesCallbackImpl implements LanguagesListener {
    final AlertDialog.Builder builder;
    final PromotionPreviewScreen owner;

    LanguagesCallbackImpl(PromotionPreviewScreen owner, AlertDialog.Builder builder) {
        this.builder = builder;
        this.owner = owner;
    }

    @Override
    public void onSuccess(HashMap<String, String> successMap) {
        new Handler(Looper.getMainLooper()).post(new ShowLanguagesTask(this, successMap));
    }

    @Override
    public void onError(Error error) {
        try {
            if (error != null && error.getMessage() != null) {
                if ("403".equals(error.getMessage())) {
                    return;
                }
            }
            // Unlike the success path, this calls showInfoDialog on the callback's own thread,
            // with no post to the main looper.
            owner.showInfoDialog("Failed to get languages");
        } catch (Exception e) {
            SdkLogger.error("failed to handle with onLanguagesErrorResponse " + e.getMessage());
        }
    }
}
