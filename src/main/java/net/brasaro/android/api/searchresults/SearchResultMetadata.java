/*
 * Holds the session-wide data returned with a search: the session id, several URLs, the search
 * itself, and lookup tables of agents and carriers by id. Adding a carrier also records its name
 * in an insertion-ordered airline set, so airline names follow the order in which carriers arrive,
 * each name appearing once. The agent and carrier maps are handed out live, while the airline set
 * is copied on every read.
 */
package net.brasaro.android.api.searchresults;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.routedate.Agent;
import net.brasaro.android.api.model.routedate.Carrier;

public class SearchResultMetadata implements Serializable
{
	//========================================================================================================
	// Constants
	//========================================================================================================
	private static final long		serialVersionUID	= -4954129737793128409L;

	//========================================================================================================
	// Private Field
	//========================================================================================================
	private String					sessionId;
	private String					pollUrl;
	private String					deepLinkUrl;
	private String					carrierImageBaseUrl;
	private String					agentImageBaseUrl;
	private Search					search;
	private Map<String, Agent>		agents;
	private Map<String, Carrier>	carriers;
	private Set<String>				airlines;
	private boolean					wasCached;

	//========================================================================================================
	// Constructors
	//========================================================================================================
	public SearchResultMetadata()
	{
		// The collections start empty and non-null, so the add methods work on a new instance
		// straight away.
		this.agents = new HashMap<String, Agent>();
		this.carriers = new HashMap<String, Carrier>();
		// LinkedHashSet keeps first-insertion order and ignores a name that is added again.
		this.airlines = new LinkedHashSet<String>();
	}

	//========================================================================================================
	// Public Accessor
	//========================================================================================================
	public final String getSessionId()
	{
		return sessionId;
	}

	public final void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}

	public final Search getSearch()
	{
		return this.search;
	}

	public final void setSearch(Search search)
	{
		this.search = search;
	}

	public final void setPollUrl(String pollUrl)
	{
		this.pollUrl = pollUrl;
	}

	public final String getDeepLinkUrl()
	{
		return deepLinkUrl;
	}

	public final void setDeepLinkUrl(String deepLinkUrl)
	{
		this.deepLinkUrl = deepLinkUrl;
	}

	public final String getCarrierImageBaseUrl()
	{
		return this.carrierImageBaseUrl;
	}

	public final void setCarrierImageBaseUrl(String carrierImageBaseUrl)
	{
		this.carrierImageBaseUrl = carrierImageBaseUrl;
	}

	public final String getAgentImageBaseUrl()
	{
		return agentImageBaseUrl;
	}

	public final void setAgentImageBaseUrl(String agentImageBaseUrl)
	{
		this.agentImageBaseUrl = agentImageBaseUrl;
	}

	public final Map<String, Carrier> getCarriers()
	{
		// Live map; edits made by the caller change this metadata.
		return carriers;
	}

	public final void addCarrier(Carrier carrier)
	{
		// Keyed by getId, so a second carrier with the same id replaces the first in the map. Its
		// name is still added to airlines, so the set can end up holding both the old name and the
		// new one.
		carriers.put(carrier.getId(), carrier);
		addAirline(carrier.getName());
	}

	public final Map<String, Agent> getAgents()
	{
		return this.agents;
	}

	public final void addAgent(Agent agent)
	{
		// A later agent with the same id replaces the earlier one.
		agents.put(agent.getId(), agent);
	}

	public final Set<String> getAirlines()
	{
		// A copy, so callers cannot change the stored set through it; the order is preserved.
		return new LinkedHashSet<String>(airlines);
	}

	public final void addAirline(String airline)
	{
		airlines.add(airline);
	}
}
