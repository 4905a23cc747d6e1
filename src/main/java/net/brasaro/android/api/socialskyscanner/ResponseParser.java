package net.brasaro.android.api.socialskyscanner;

/**
 * Maps a single JsonNode value to one RemoteSearch.
 */
public interface ResponseParser {

 RemoteSearch parse(org.codehaus.jackson.JsonNode data);

}
