/*
 * Callback interface with a single no-argument method for signalling that an operation has
 * completed.
 */
package abbi.io.abbisdk;

public interface CompletionListener {
    void onComplete();
}
