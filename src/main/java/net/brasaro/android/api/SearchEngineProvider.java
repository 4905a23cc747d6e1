/*
 * Queues delegates until a SearchEngine is set, then calls each with it, and calls later delegates
 * at once. Queued delegates stay in the set, so every later setSearchEngine calls them again.
 */
package net.brasaro.android.api;

import java.util.HashSet;
import java.util.Set;

import net.brasaro.android.api.delegates.Action1;

public final class SearchEngineProvider
{
	private SearchEngine engine;
	private final Set<Action1<SearchEngine>> delegates = new HashSet<Action1<SearchEngine>>();

	public final void addDelegate(Action1<SearchEngine> delegate)
	{
		if (engine == null)
		{
			delegates.add(delegate);
		}
		else
		{
			delegate.call(engine);
		}
	}

	public final void setSearchEngine(SearchEngine newEngine)
	{
		this.engine = newEngine;
		for (Action1<SearchEngine> delegate : delegates)
		{
			addDelegate(delegate);
		}
	}
}
