/*
 * Receives the repository's promotion list after a fetch, or the request's error.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import java.util.ArrayList;

public interface PromotionsListener
{
	void onSuccess( ArrayList< WMPromotionObject > promotions );

	void onError( Error exception );
}
