/*
 * Receives a lookup result; holder is null when nothing was found.
 */
package abbi.io.abbisdk;

public interface FindResultCallback {
    void onResult(PromotionViewHolder holder);
}
