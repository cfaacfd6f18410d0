/*
 * Two no-argument click callbacks, which BubbleLayout hands to its capture buttons.
 */
package abbi.io.abbisdk;

public interface BubbleActionListener {
    void onPrimaryClick();

    void onSecondaryClick();
}
