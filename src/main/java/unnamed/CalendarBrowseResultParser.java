package unnamed;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;

import org.codehaus.jackson.JsonNode;

import net.brasaro.android.api.model.destinations.AbstractBrowseQuote;
import net.brasaro.android.api.searchresults.CalendarBrowseSearchResult;

/**
 * Parses calendar browse answers, one month span each. The executor reuses one parser for all its
 * spans, so every answer adds its quotes to the same result and the calendar fills in span by span.
 */
public final class CalendarBrowseResultParser extends ResultParser<CalendarBrowseSearchResult> {

    private final CalendarBrowseSearchResult result;

    public CalendarBrowseResultParser(Date windowStart, int monthCount, boolean directOnly) {
        this.result = new CalendarBrowseSearchResult(windowStart, monthCount, directOnly);
    }

    @Override
    public final CalendarBrowseSearchResult parseResult(JsonNode root) throws IOException {
        parseCarriers(root, result.getMetadata());
        parseAgents(root, result.getMetadata());

        JsonNode quotesNode = root.get("Quotes");
        if (quotesNode != null) {
            for (Iterator<JsonNode> quotes = quotesNode.getElements(); quotes.hasNext() && !cancelled; ) {
                AbstractBrowseQuote quote = parseBrowseQuote(quotes.next(), result.getMetadata().getAgents(),
                        result.getMetadata().getCarriers());
                if (quote != null) {
                    result.addQuote(quote);
                }
            }
        }
        return result;
    }
}
