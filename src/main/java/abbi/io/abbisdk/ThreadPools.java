/*
 * Owns the SDK's executors: a parallel pool, a replaceable network pool, a five-thread scheduler
 * and AsyncTask's serial executor as fallback. Both pools use core size 5 when there are more than
 * four processors, else 2, grow to twice the processors plus one threads, keep idle threads 30
 * seconds and have separate 128-slot queues. A task the parallel pool refuses reruns serially,
 * while the network pool only logs and drops it. Tasks can also be deferred into a list and
 * flushed later to the serial executor.
 */
package abbi.io.abbisdk;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ThreadPools
{
	public static final int processorCount;
	public static final ThreadPoolExecutor parallelExecutor;
	/**
	 * Not final: ensureNetworkExecutor installs a new pool after shutdown, reusing the same queue,
	 * factory and handler.
	 */
	public static ThreadPoolExecutor networkExecutor;
	public static final ScheduledExecutorService scheduledExecutor;

	public static final BlockingQueue parallelQueue;
	public static final BlockingQueue networkQueue;

	/**
	 * Initial capacity 128 is not a limit; deferTask appends and flushPendingTasks drains it.
	 */
	public static final List pendingSerialTasks;

	public static final ThreadFactory asyncTaskThreadFactory;
	public static final ThreadFactory networkThreadFactory;

	public static final RejectedExecutionHandler serialFallbackHandler;
	public static final RejectedExecutionHandler loggingRejectionHandler;

	static
	{
		processorCount = Runtime.getRuntime().availableProcessors();

		parallelQueue = new LinkedBlockingQueue<Runnable>( 128 );
		networkQueue = new LinkedBlockingQueue<Runnable>( 128 );

		pendingSerialTasks = new ArrayList<Runnable>( 128 );

		asyncTaskThreadFactory = new AsyncTaskThreadFactory();
		networkThreadFactory = new NetworkThreadFactory();

		serialFallbackHandler = new SerialFallbackRejectionHandler();
		loggingRejectionHandler = new LoggingRejectionHandler();

		// With 8 processors: core 5, max 17; with 4: core 2, max 9. Threads beyond core start only
		// once the 128-slot queue is full, and a task refused after that goes to the serial
		// fallback.
		parallelExecutor = new ThreadPoolExecutor(
				( processorCount > 4 ? 5 : 2 ),
				( processorCount * 2 + 1 ),
				30,
				TimeUnit.SECONDS,
				parallelQueue,
				asyncTaskThreadFactory,
				serialFallbackHandler );

		networkExecutor = new ThreadPoolExecutor(
				( processorCount > 4 ? 5 : 2 ),
				( processorCount * 2 + 1 ),
				30,
				TimeUnit.SECONDS,
				networkQueue,
				networkThreadFactory,
				loggingRejectionHandler );

		scheduledExecutor = Executors.newScheduledThreadPool( 5 );
	}

	public static ThreadPoolExecutor getNetworkExecutor()
	{
		return networkExecutor;
	}

	public static void executeNetworkTask( AsyncTask task )
	{
		try
		{
			// Core threads may then exit after 30 idle seconds; a replacement pool starts without
			// this setting, and setting it on each submit covers that.
			networkExecutor.allowCoreThreadTimeOut( true );
			task.executeOnExecutor( networkExecutor );
		}
		catch( Exception e )
		{
			SdkLogger.error( "failed to executeParallelAsyncTask " + e.getMessage() );
		}
	}

	/**
	 * Runs a plain task on the network pool, for work that belongs with the requests (e.g. a
	 * linked promotion lookup).
	 */
	public static void executeNetworkTask( Runnable task )
	{
		try
		{
			networkExecutor.allowCoreThreadTimeOut( true );
			// Between shutdownNetworkExecutor and ensureNetworkExecutor, execute passes the task
			// to the logging handler, which drops it without an exception.
			networkExecutor.execute( task );
		}
		catch( Exception e )
		{
			SdkLogger.error( "failed to executeNetworkTask " + e.getMessage() );
		}
	}

	public static void executeParallel( Runnable task )
	{
		try
		{
			ThreadPoolExecutor exec = ThreadPools.parallelExecutor;
			exec.allowCoreThreadTimeOut( true );
			exec.execute( task );
		}
		catch( RejectedExecutionException e )
		{
			SdkLogger.warn( "failed to executeParallel, try to execute Serial " + e.getMessage() );
			executeSerial( task );
		}
		catch( Exception e )
		{
			SdkLogger.error( "failed to executeParallel " + e.getMessage() );
		}
	}

	public static void executeParallelDelayed( Runnable task, long delay )
	{
		try
		{
			// Uses the separate five-thread scheduler, not the parallel pool; delay is in
			// milliseconds.
			scheduledExecutor.schedule( task, delay, TimeUnit.MILLISECONDS );
		}
		catch( Exception e )
		{
			SdkLogger.error( "failed to executeParallelDelay " + e.getMessage() );
		}
	}

	public static void flushPendingTasks()
	{
		// Runs deferred tasks in list order on the serial executor, then empties the list.
		for( int ii = 0; ii < pendingSerialTasks.size(); ii++ )
		{
			executeSerial( (Runnable)pendingSerialTasks.get( ii ) );
		}

		pendingSerialTasks.clear();
	}

	public static void executeSerial( Runnable task )
	{
		try
		{
			// AsyncTask.execute(Runnable) uses AsyncTask's default serial executor, one task at a
			// time in submission order.
			AsyncTask.execute( task );
		}
		catch( Exception e )
		{
			SdkLogger.error( "failed to executeSerial " + e.getMessage() );
		}
	}

	/**
	 * The replacement executor reuses the old queue. shutdown lets the old workers run what was
	 * queued before it (a stop's session_stopped); the replacement takes what they leave.
	 */
	public static void ensureNetworkExecutor()
	{
		if( networkExecutor.isShutdown() )
		{
			networkExecutor = new ThreadPoolExecutor(
					( processorCount > 4 ? 5 : 2 ),
					( processorCount * 2 + 1 ),
					30,
					TimeUnit.SECONDS,
					networkQueue,
					networkThreadFactory,
					loggingRejectionHandler );
		}
	}

	public static void deferTask( Runnable runnable )
	{
		pendingSerialTasks.add( runnable );
	}

	/**
	 * shutdown, not shutdownNow: workers finish queued tasks instead of being interrupted.
	 */
	public static void shutdownNetworkExecutor()
	{
		networkExecutor.shutdown();
	}
}
