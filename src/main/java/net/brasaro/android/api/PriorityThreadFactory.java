/*
 * Creates each executor thread with new Thread(runnable) and lowers it to Thread.MIN_PRIORITY, so
 * this work yields the processor to higher-priority threads.
 */
package net.brasaro.android.api;

/**
 * ThreadFactory implementation with Thread.MIN_PRIORITY priority
 */
final class PriorityThreadFactory
		implements java.util.concurrent.ThreadFactory
{
	private SearchEngine searchEngine;

	PriorityThreadFactory(SearchEngine searchEngine)
	{
		this.searchEngine = searchEngine;
	}

	@Override
	public final Thread newThread(Runnable runnable)
	{
		Thread thread = new Thread(runnable);
		thread.setPriority(Thread.MIN_PRIORITY);
		return thread;
	}
}
