/*
 * Turns the JSON tree of a month browse answer into a MonthBrowseSearchResult. Carriers and agents
 * are read into the result's metadata first, because each quote is then matched against those
 * agent and carrier maps.
 */
package unnamed;

import java.io.IOException;
import java.util.Iterator;

import org.codehaus.jackson.JsonNode;

import net.brasaro.android.api.model.destinations.AbstractBrowseQuote;
import net.brasaro.android.api.searchresults.MonthBrowseSearchResult;

/**
 * Parses a month browse answer: one quote per outbound month, or per outbound and inbound month pair.
 */
public final class MonthBrowseResultParser extends ResultParser<MonthBrowseSearchResult> {

    /**
     * Passed straight to the result; the parsing here does not filter quotes on it.
     */
    private final boolean directOnly;

    public MonthBrowseResultParser(boolean directOnly) {
        this.directOnly = directOnly;
    }

    @Override
    public final MonthBrowseSearchResult parseResult(JsonNode root) throws IOException {
        MonthBrowseSearchResult result = new MonthBrowseSearchResult(directOnly);
        parseCarriers(root, result.getMetadata());
        parseAgents(root, result.getMetadata());

        JsonNode quotesNode = root.get("Quotes");
        if (quotesNode != null) {
            // Stops early once cancel() has been called and returns the quotes read so far; a
            // missing Quotes node gives a result with no quotes.
            for (Iterator<JsonNode> quotes = quotesNode.getElements(); quotes.hasNext() && !cancelled; ) {
                AbstractBrowseQuote quote = parseBrowseQuote(quotes.next(), result.getMetadata().getAgents(),
                        result.getMetadata().getCarriers());
                // Null means the quote had no dated leg or named an unknown station, so it is
                // skipped.
                if (quote != null) {
                    result.addQuote(quote);
                }
            }
        }
        return result;
    }
}
