/*
 * Receives the outcome of a campaign action and stores it on the owning SwtActionStep, which reads
 * it the next time that step is bound.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.SdkLogger.LogCategory;

public class SwtActionCallback implements ABBI.WMCampaignActionListener{

    public final SwtActionStep owner;

    public SwtActionCallback(SwtActionStep owner){
        this.owner = owner;
    }

    @Override
    public void onActionCompleted(Object res) {
        SdkLogger.debug(LogCategory.SWT, "SwtActionStep - onActionCompleted with result "  + res);
        // The result is stored before the flag is set, so code that sees resultReceived true finds
        // the value already in place.
        owner.result = res;
        owner.resultReceived.set(true);
    }
}
