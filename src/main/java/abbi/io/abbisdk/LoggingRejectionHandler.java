/*
 * Logs a refused task at debug level and drops it, so the submitter gets no exception.
 */
package abbi.io.abbisdk;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class LoggingRejectionHandler implements RejectedExecutionHandler
{
	@Override
	public void rejectedExecution( Runnable r, ThreadPoolExecutor executor )
	{
		SdkLogger.debug( "Task " + r.toString() + " rejected from " + executor.toString() );
	}
}
