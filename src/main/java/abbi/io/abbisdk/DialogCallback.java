/*
 * Callback for a dialog that either submits an email and password or confirms.
 */
package abbi.io.abbisdk;

public interface DialogCallback {
    void onSubmit(String email, String password);

    void onConfirm();
}
