/*
 * Names network-pool threads with a fixed prefix and a counter starting at 1, incremented
 * atomically per thread.
 */
package abbi.io.abbisdk;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkThreadFactory implements ThreadFactory
{
	public final AtomicInteger threadCounter = new AtomicInteger( 1 );

	public Thread newThread( Runnable r )
	{
		return new Thread( r, "WalkMe Network AsyncTask #" + threadCounter.getAndIncrement() );
	}
}
