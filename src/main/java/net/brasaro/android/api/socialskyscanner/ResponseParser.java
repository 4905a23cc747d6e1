package net.brasaro.android.api.socialskyscanner;

/**
 * Maps a single b value to one RemoteSearch.
 */
public interface ResponseParser {

 RemoteSearch parse(org.codehaus.jackson.b data);

}
