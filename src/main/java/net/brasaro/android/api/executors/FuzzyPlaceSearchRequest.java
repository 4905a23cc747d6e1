/*
 * Builds and handles a place-autosuggest lookup for a single search term. setSessionId stores the
 * trimmed term and must be called before buildUri, which puts the market code, locale and encoded
 * term into a GET URI. Responses are parsed with FuzzyPlaceResultParser and passed with their
 * status code to the ResponseHandler given at construction. Each parsed result is then tagged with
 * the term it was based on.
 */
package net.brasaro.android.api.executors;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import net.brasaro.android.api.AppSettings;
import net.brasaro.android.api.exception.ServerRequestException;
import net.brasaro.android.api.searchresults.FuzzyPlaceSearchResult;
import net.brasaro.android.api.searchresults.SearchResult;

import net.brasaro.android.api.executors.FuzzyPlaceResultParser;
import unnamed.ResultParser;

public final class FuzzyPlaceSearchRequest extends AbstractSearchRequest {
	private final ResponseHandler responseExecutor;
	/**
	 * Stays null until setSessionId runs, and buildUri rejects a null term, so the call order
	 * matters.
	 */
	private String fuzzyTerm = null;

	@Override
	public final void onSearchResult(SearchResult result, ResponseData responseData)
	{
		final FuzzyPlaceSearchResult r = (FuzzyPlaceSearchResult) result;
		// Records which term produced these results, so the result can be matched to the query
		// that made it.
		r.setSearchResultsBasedOn(this.fuzzyTerm);
		r.toString();
	}

	public FuzzyPlaceSearchRequest(ResponseHandler handler) {
		this.responseExecutor = handler;
	}

	@Override
	public final URI buildUri(UrlOptions urlOption) throws URISyntaxException {
		// Precondition: a URI cannot be built before setSessionId has supplied a term.
		if (this.fuzzyTerm == null) {
			throw new URISyntaxException("InputTermNull", "The fuzzyTerm was not set, therefore invalid. ");
		}
		// The term is percent-encoded as one path segment, so "new york" becomes "new%20york".
		final String encodedTerm;
		try {
			// URLEncoder produces form encoding, which writes a space as "+", so the replacement
			// turns it into path encoding.
			encodedTerm = URLEncoder.encode(fuzzyTerm, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this only maps the checked exception into
			// the one the method declares.
			throw new URISyntaxException(fuzzyTerm, "UTF-8 encoding unavailable");
		}
		final String url = String.format("http://mobile.ds.farefinder.example/dataservices/geo/v1.0/autosuggest/%s/%s/%s", AppSettings.getMarketCode(), AppSettings.getLocale(), encodedTerm);
		return new URI(url);
	}

	@Override
	public final HttpRequestMethod getRequestMethod() {
		return HttpRequestMethod.GET;
	}

	@Override
	public final ResultParser<FuzzyPlaceSearchResult> createRequest() {
		return new FuzzyPlaceResultParser();
	}

	@Override
	public final void handleResponse(int statusCode, byte[] responseData, SearchTask str) throws ServerRequestException, IOException {
		// The task is wrapped in a SessionAdapter because the handler takes a SearchSession, not a
		// SearchTask.
		responseExecutor.handle(statusCode, responseData, new SessionAdapter(str));
	}

	@Override
	public final void setSessionId(final String term) {
		// The term is trimmed, so "  paris " is stored as "paris". A null term throws
		// NullPointerException here.
		fuzzyTerm = term.trim();
	}
}
