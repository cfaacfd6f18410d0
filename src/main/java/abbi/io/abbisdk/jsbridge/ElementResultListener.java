/*
 * Receives the outcome of an element lookup: a campaign, or failure.
 */
package abbi.io.abbisdk.jsbridge;

import abbi.io.abbisdk.Campaign;

public interface ElementResultListener {
    void onFailure();
    void onElement(Campaign element);
}
