/*
 * Receives the parsed campaign labels, or a bare error signal with no detail.
 */
package abbi.io.abbisdk;

import java.util.ArrayList;

public interface CampaignLabelsListener
{
	void onSuccess( ArrayList< CampaignLabel > labels );

	void onError();
}
