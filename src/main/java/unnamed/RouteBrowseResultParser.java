/*
 * Builds a RouteBrowseSearchResult from a JSON root. Carriers and agents are parsed into the
 * result's metadata first, and then each element of "Routes" becomes a BrowseRoute with its
 * quotes. Quote parsing looks up agents and carriers in that metadata, so the two metadata calls
 * must run before the route loop. The directOnly flag is fixed when the parser is built, and the
 * inherited cancelled field can end the route loop early.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;

import net.brasaro.android.api.JsonFields;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.destinations.AbstractBrowseQuote;
import net.brasaro.android.api.model.destinations.BrowseRoute;
import net.brasaro.android.api.searchresults.RouteBrowseSearchResult;

/**
 * Parses a route browse answer into routes in the answer's order. Routes whose places are unknown
 * are dropped, as are unknown or (when direct only) indirect quotes.
 */
public final class RouteBrowseResultParser extends ResultParser<RouteBrowseSearchResult> {

    /**
     * When true, quotes whose isDirect is false are skipped; a route is still kept even if no
     * quotes are left on it.
     */
    private final boolean directOnly;

    public RouteBrowseResultParser(boolean directOnly) {
        this.directOnly = directOnly;
    }

    @Override
    public final RouteBrowseSearchResult parseResult(JsonNode root) throws IOException {
        RouteBrowseSearchResult result = new RouteBrowseSearchResult();
        parseCarriers(root, result.getMetadata());
        parseAgents(root, result.getMetadata());

        List<BrowseRoute> routes = new ArrayList<BrowseRoute>();
        JsonNode routesNode = root.get("Routes");
        if (routesNode != null) {
            // cancelled is checked before each route, so cancelling stops the loop without an
            // exception, and the routes already built are still added and returned as a partial
            // result.
            for (Iterator<JsonNode> nodes = routesNode.getElements(); nodes.hasNext() && !cancelled; ) {
                JsonNode node = nodes.next();
                Place origin = parsePlace(JsonFields.getString(node, "OriginCode"));
                Place destination = parsePlace(JsonFields.getString(node, "DestinationCode"));
                // If either code does not resolve through parsePlace, the whole route is skipped,
                // quotes included.
                if (origin == null || destination == null) {
                    continue;
                }
                BrowseRoute route = new BrowseRoute(origin, destination, JsonFields.getBoolean(node, "Direct"),
                        JsonFields.getIntValue(node, "PopularityRank"));
                JsonNode quotesNode = node.get("Quotes");
                // A route with no "Quotes" node is still added, with no quotes.
                if (quotesNode != null) {
                    for (Iterator<JsonNode> quotes = quotesNode.getElements(); quotes.hasNext(); ) {
                        AbstractBrowseQuote quote = parseBrowseQuote(quotes.next(), result.getMetadata().getAgents(),
                                result.getMetadata().getCarriers());
                        // For example, with directOnly true a direct quote is kept and an indirect
                        // one dropped; with directOnly false every non-null quote is kept.
                        if (quote != null && (!directOnly || quote.isDirect())) {
                            route.addQuote(quote);
                        }
                    }
                }
                routes.add(route);
            }
        }
        // Routes are gathered locally and added in one call; a root without "Routes" adds an empty
        // list.
        result.addRoutes(routes);
        return result;
    }
}
