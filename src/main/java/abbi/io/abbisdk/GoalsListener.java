/*
 * Receives the parsed goal list, or the request's error object.
 */
package abbi.io.abbisdk;

import java.util.List;

public interface GoalsListener
{
	void onSuccess( List< GoalData > goals );

	void onError( Error exception );
}
