/*
 * Callback that receives a single string result.
 */
package abbi.io.abbisdk;

public interface StringCallback {
    void onResult(String value);
}
