/*
 * The three visibility states; their numbers match the codes the bridge decodes from JSON.
 */
package abbi.io.abbisdk.jsbridge;

public enum Visibility {
    VISIBLE(1), INVISIBLE(0), GONE(-1);

    Visibility(int value) {
    }
}
