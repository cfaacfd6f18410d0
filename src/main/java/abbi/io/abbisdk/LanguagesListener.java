/*
 * Receives the language map, name to URL, or the request's error.
 */
package abbi.io.abbisdk;

import java.util.HashMap;

public interface LanguagesListener
{
	void onSuccess( HashMap< String, String > languages );

	void onError( Error exception );
}
