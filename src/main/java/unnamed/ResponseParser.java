package unnamed;

import net.brasaro.android.api.executors.KeyProvider;
import net.brasaro.android.api.model.Search;

/**
 * The key of a search for the auth header: origin and destination codes followed by the dates.
 */
public final class ResponseParser implements KeyProvider {

    @Override
    public final String getKey(Search search) {
        StringBuilder key = new StringBuilder();
        key.append(search.getFrom().getCode()).append(search.getTo().getCode()).append(search.getDepartureDate().toIsoString());
        if (search.isRoundTrip()) {
            key.append(search.getReturnDate().toIsoString());
        }
        return key.toString();
    }
}
