/*
 * When the parallel pool refuses a task, logs it as an error and reruns it on AsyncTask's serial
 * executor, so the task still runs.
 */
package abbi.io.abbisdk;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class SerialFallbackRejectionHandler implements RejectedExecutionHandler
{
	@Override
	public void rejectedExecution( Runnable r, ThreadPoolExecutor executor )
	{
		SdkLogger.error( "Task " + r.toString() + " rejected from " + executor.toString() + " - running serial instead" );
		ThreadPools.executeSerial( r );
	}
}
