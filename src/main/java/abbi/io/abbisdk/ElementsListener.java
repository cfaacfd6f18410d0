/*
 * Receives element campaigns and view labels from one segmentation response, or an error.
 */
package abbi.io.abbisdk;

import java.util.List;

public interface ElementsListener
{
	void onSuccess( List< Campaign > elements, List< LabelTriple > views );

	void onError( Error exception );
}
