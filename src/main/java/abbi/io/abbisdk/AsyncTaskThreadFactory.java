/*
 * Creates threads named with a fixed prefix plus a counter that starts at 1 and rises atomically
 * for each thread.
 */
package abbi.io.abbisdk;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncTaskThreadFactory implements ThreadFactory
{
	public final AtomicInteger threadCounter = new AtomicInteger( 1 );

	public Thread newThread( Runnable r )
	{
		return new Thread( r, "WalkMe AsyncTask #" + threadCounter.getAndIncrement() );
	}
}
