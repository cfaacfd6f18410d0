/*
 * Receives a raw JSON response on success, or an error object.
 */
package abbi.io.abbisdk;

import org.json.JSONObject;

public interface JsonResultListener
{
	void onSuccess( JSONObject data );

	void onError( Error exception );
}
