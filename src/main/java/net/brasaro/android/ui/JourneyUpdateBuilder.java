/*
 * Fills a LoadingViewState for a journey search in progress. It shows up to three agent names from
 * the itinerary options, plus an "others" line counting the options beyond the first three, and
 * resolves string resources through the supplied formatter.
 */
package net.brasaro.android.ui;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.brasaro.android.R;
import net.brasaro.android.api.delegates.Func1;
import net.brasaro.android.api.model.journeydetails.ItineraryOption;
import net.brasaro.android.api.model.routedate.Agent;
import net.brasaro.android.api.searchresults.JourneySearchResult;

public final class JourneyUpdateBuilder
{
    private final Func1<Integer, String> formatter;

    public JourneyUpdateBuilder(Func1<Integer, String> formatter)
    {
        this.formatter = formatter;
    }

    public final LoadingViewState buildUpdate(JourneySearchResult result)
    {
        LoadingViewState loadingViewState = new LoadingViewState();
        // The result's option list must be non-null because its size is read.
        List<ItineraryOption> options = result.getItineraryOptions();
        List<String> agentNames = new ArrayList<String>(options.size());
        // Options without an agent are skipped, so there can be fewer names than options.
        for (ItineraryOption itineraryOption : options)
        {
            Agent agent = itineraryOption.getAgent();
            if (agent != null)
            {
                agentNames.add(agent.getName());
            }
        }
        int numAgentNames = agentNames.size();
        // Shows the first three names; with two agents, for example, agent3Name is "" and
        // agent3Visibility is GONE.
        loadingViewState.agent1Name = numAgentNames > 0 ? agentNames.get(0) : "";
        loadingViewState.agent2Name = numAgentNames > 1 ? agentNames.get(1) : "";
        loadingViewState.agent3Name = numAgentNames > 2 ? agentNames.get(2) : "";
        loadingViewState.agent1Visibility = numAgentNames > 0 ? View.VISIBLE : View.GONE;
        loadingViewState.agent2Visibility = numAgentNames > 1 ? View.VISIBLE : View.GONE;
        loadingViewState.agent3Visibility = numAgentNames > 2 ? View.VISIBLE : View.GONE;
        // The journey_updating text is resolved through the formatter and then formatted with an
        // empty string argument.
        loadingViewState.message = String.format(formatter.call(R.string.journey_updating), "");
        // Visibility counts options rather than agent names. The message is always built, e.g. 5
        // options give 2, and 2 options give -1 while the line stays hidden.
        loadingViewState.othersVisibility = options.size() > 3 ? View.VISIBLE : View.GONE;
        loadingViewState.othersMessage = String.format(formatter.call(R.string.journey_update_others), options.size() - 3);
        return loadingViewState;
    }
}
