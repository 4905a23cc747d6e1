/*
 * Wraps the remote search-history endpoints: it submits a search, deletes the whole history or one
 * item, fetches the stored history, and posts a batch of searches for import. Each public method
 * hands the executor a Job. The Job's doInBackground asks authHeaderProvider for an access token,
 * writes it into the shared HttpContext from sessionStore, and then sends the request through the
 * static HttpRequests helpers. Outcomes are kept in fields of the anonymous Job and read back in
 * onPostExecute, so the code relies on the executor running doInBackground before onPostExecute.
 * Status codes become result objects through a static lookup table, and any code not in the table
 * falls back to a generic failure.
 */
package net.brasaro.android.api.socialskyscanner;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.delegates.Action1;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.protocol.HttpContext;

import com.solvito.util.IoUtils;
import com.solvito.util.Logger;

import unnamed.DeviceCapabilities;
import unnamed.InputProcessor;
import unnamed.Job;
import unnamed.RecentSearchStore;

public class SearchHistoryService implements RecentSearchService {
	private static String LOG_TAG = Logger.buildTag("skyscanner", SearchHistoryService.class);
	/**
	 * Shared by both delete methods. Any status not listed here, such as 404, is turned into
	 * DeleteHistoryResult.unspecifiedFailure() at the lookup sites.
	 */
	private static final Map<Integer, DeleteHistoryResult> deleteHistoryResults = new HashMap<Integer, DeleteHistoryResult>();

	static
	{
		deleteHistoryResults.put(200, DeleteHistoryResult.success());
		deleteHistoryResults.put(500, DeleteHistoryResult.internalError());
		deleteHistoryResults.put(503, DeleteHistoryResult.internalServerError());
	}

	private final InputProcessor<Void,Void> executor;
	private final HttpRequests httpRequester;
	private final HttpContextProvider sessionStore;
	private final CallbackTokenResolver authHeaderProvider;
	private final SocialApiUrls endpoints;
	private final ResultLookup historyParser;
	private final RecentSearchStore serializer;
	private final SearchLabeler searchUrlBuilder;

	public SearchHistoryService(CallbackTokenResolver authHeaderProvider, HttpRequests httpRequester, HttpContextProvider sessionStore, SearchLabeler searchUrlBuilder, ResultLookup historyParser, InputProcessor<Void,Void> executor, SocialApiUrls endpoints, RecentSearchStore serializer)
	{
		this.historyParser = historyParser;
		this.searchUrlBuilder = searchUrlBuilder;
		this.executor = executor;
		this.httpRequester = httpRequester;
		this.sessionStore = sessionStore;
		this.authHeaderProvider = authHeaderProvider;
		this.endpoints = endpoints;
		this.serializer = serializer;
	}

	public final void submitSearch(final Search search, final LogoutListener listener)
	{
		this.executor.process(new Job() {
			public void onPrepare() {}

			public Object doInBackground() {
				// The GET target is built from the search by searchUrlBuilder. The response body
				// is never read, so only the request itself has an effect.
				String searchUrl = SearchHistoryService.this.searchUrlBuilder.label(search);

				// The token has to be placed in the context before the request, because
				// HttpRequests receives only the context. When authHeaderProvider is
				// SocialLoginService, resolve may log in again and call the listener if that
				// re-login fails.
				HttpContext context = SearchHistoryService.this.sessionStore.getContext();
				String accessToken = SearchHistoryService.this.authHeaderProvider.resolve(listener);
				SearchHistoryService.this.sessionStore.setContext(context, accessToken);

				HttpResponse response = HttpRequests.httpGet(searchUrl, context);

				if (response != null) {
					String info = String.format("Status code : %d", new Object[] { Integer.valueOf(response.getStatusLine().getStatusCode()) });

					String info2 = String.format("Status      : %s",  new Object[] { response.getStatusLine().getReasonPhrase() });
				}
				return null;
			}

			public void onPostExecute(Object result) {}

		});
	}

	public final void loadRecentSearches(final LogoutListener listener)
	{
		this.executor.process(new Job() {
			private Action1<DeleteHistoryResult> callback = null;
			// Starts as a failure, so a null response (no reply at all) still leaves a defined
			// result for onPostExecute.
			private DeleteHistoryResult result = DeleteHistoryResult.unspecifiedFailure();

			public void onPrepare() {}

			public Object doInBackground() {
				HttpContext context = SearchHistoryService.this.sessionStore.getContext();
				String accessToken = SearchHistoryService.this.authHeaderProvider.resolve(listener);
				SearchHistoryService.this.sessionStore.setContext(context, accessToken);

				// Issues an HTTP DELETE against the same search-history URL that
				// importRecentSearches reads with GET.
				HttpResponse response = HttpRequests.httpDelete(SearchHistoryService.this.endpoints.getSearchHistoryUrl(), context);
				if (response != null) {
					String info = String.format("Status code : %d", new Object[] { Integer.valueOf(response.getStatusLine().getStatusCode()) });
					String info2 = String.format("Status      : %s", new Object[] { response.getStatusLine().getReasonPhrase() });
					int statusCode = response.getStatusLine().getStatusCode();
					// Example: status 503 maps to internalServerError(), while 404 is not in the
					// table and becomes unspecifiedFailure().
					this.result = (SearchHistoryService.deleteHistoryResults.containsKey(Integer.valueOf(statusCode))?SearchHistoryService.deleteHistoryResults.get(Integer.valueOf(statusCode)):DeleteHistoryResult.unspecifiedFailure());
				}
				return null;
			}

			public void onPostExecute(Object result) {
				if (this.callback != null) {
					this.callback.call(this.result);
				}
			}
		});
	}

	public final void submitRequest(final String id, final LogoutListener listener, final DeviceCapabilities identityProvider)
	{
		this.executor.process(new Job() {
			private Action1<DeleteHistoryResult> callback = null;
			private DeleteHistoryResult result = DeleteHistoryResult.unspecifiedFailure();

			public void onPrepare() {}

			public Object doInBackground() {
				String history = "Deleting Search Item: " + id;

				HttpContext context = SearchHistoryService.this.sessionStore.getContext();
				String accessToken = SearchHistoryService.this.authHeaderProvider.resolve(listener);
				SearchHistoryService.this.sessionStore.setContext(context, accessToken);

				// The URL is the item URL, then the id, then "?channel=" and the device channel.
				// For example, id "abc" gives itemUrl + "abc?channel=" + channel. The id is
				// concatenated exactly as given, so it must already be URL-safe.
				HttpResponse response = HttpRequests.httpDelete(SearchHistoryService.this.endpoints.getSearchHistoryItemUrl() +
						id + "?channel=" +
						identityProvider.getChannel(), context);
				if (response != null) {
					String info = String.format("Status code : %d", new Object[] { Integer.valueOf(response.getStatusLine().getStatusCode()) });
					String info2 = String.format("Status      : %s", new Object[] { response.getStatusLine().getReasonPhrase() });
					int statusCode = response.getStatusLine().getStatusCode();
					this.result = (SearchHistoryService.deleteHistoryResults.containsKey(Integer.valueOf(statusCode))?SearchHistoryService.deleteHistoryResults.get(Integer.valueOf(statusCode)):DeleteHistoryResult.unspecifiedFailure());
				}
				return null;
			}

			public void onPostExecute(Object result) {
				if (this.callback != null) {
					this.callback.call(this.result);
				}
			}
		});
	}

	public final void importRecentSearches(final Action1<RecentSearchList> searchesCallback, final Action1<ImportRecentSearchesResult> resultCallback, final LogoutListener listener)
	{
		this.executor.process(new Job() {
			// Stays null unless a 200 body is parsed. onPostExecute passes it on unconditionally,
			// so searchesCallback receives null on every failure path.
			private RecentSearchList recentSearches;

			public void onPrepare() {}

			public Object doInBackground() {
				InputStream isHistory = null;
				try {
					HttpContext context = SearchHistoryService.this.sessionStore.getContext();
					String accessToken = SearchHistoryService.this.authHeaderProvider.resolve(listener);
					SearchHistoryService.this.sessionStore.setContext(context, accessToken);

					HttpResponse response = HttpRequests.httpGet(SearchHistoryService.this.endpoints.getSearchHistoryUrl(), context);
					// A null response is reported as failure code 1 with no body, the same result
					// as the IOException path. Note that resultCallback is invoked from
					// doInBackground here, not from onPostExecute.
					if (response == null) {
						if (resultCallback != null) {
							resultCallback.call(ImportRecentSearchesResult.failure(1, null));
						}
					}
					else {
						StatusLine statusLine = response.getStatusLine();
						int statusCode = statusLine.getStatusCode();
						String info = String.format("Status code : %d", new Object[] { Integer.valueOf(statusCode) });
						String info2 = String.format("Status      : %s", new Object[] { statusLine.getReasonPhrase() });
						// The body is read before the status is checked, so that the generic
						// failure branch can carry the raw bytes.
						isHistory = response.getEntity().getContent();
						String history = IoUtils.readString(isHistory);
						// getBytes uses the platform default charset.
						byte[] responseText = history.getBytes();
						if (statusCode == 200) {
							info = String.format("History     : %s", new Object[] { history });
							this.recentSearches = SearchHistoryService.this.historyParser.lookup(history);
						}
						else if (statusCode == 503) {
							if (resultCallback != null) {
								resultCallback.call(ImportRecentSearchesResult.internalServerError());
							}
						}
						else if (resultCallback != null) {
							resultCallback.call(ImportRecentSearchesResult.failure(statusCode, responseText));
						}
					}
				} catch (IOException ex) {
					if (resultCallback != null) {
						resultCallback.call(ImportRecentSearchesResult.failure(1, null));
					}
				} finally {
					// Runs on every path, including exceptions. isHistory is still null here when
					// no response or entity stream was obtained.
					IoUtils.closeQuietly(isHistory);
				}
				return null;
			}

			public void onPostExecute(Object result) {
				if (searchesCallback != null)
					searchesCallback.call(this.recentSearches);
			}
		});
	}

	public final void saveRecentSearches(final List<RemoteSearch> searches)
	{
		this.executor.process(new Job() {
			private Action1<ImportRecentSearchesResult> callback = null;
			// Replaced with success as soon as any response arrives, whatever its status code. A
			// null response or an IOException keeps this failure value.
			private ImportRecentSearchesResult result = ImportRecentSearchesResult.failure(1, null);

			public void onPrepare() {}

			public Object doInBackground() {

				HttpContext context = SearchHistoryService.this.sessionStore.getContext();
				// No caller listener is available here, so an EmptySessionListener is passed to
				// resolve in its place.
				SearchHistoryService.this.sessionStore.setContext(context, SearchHistoryService.this.authHeaderProvider.resolve(new EmptySessionListener()));
				try {
					// The searches list is serialized by the RecentSearchStore serializer into the
					// JSON request body.
					HttpResponse response = HttpRequests.postJson(SearchHistoryService.this.endpoints.getSearchHistoryImportUrl(), searches, SearchHistoryService.this.serializer, context);
					if (response != null) {
						InputStream isHistory = response.getEntity().getContent();
						String history;
						// The inner finally closes the stream even if reading fails. An
						// IOException from the read then reaches the outer catch with result still
						// at failure.
						try {
							history = IoUtils.readString(isHistory);
						} finally {
							IoUtils.closeQuietly(isHistory);
						}
						String info = String.format("Status code : %d", new Object[] { Integer.valueOf(response.getStatusLine().getStatusCode()) });
						String info2 = String.format("Status      : %s", new Object[] { response.getStatusLine().getReasonPhrase() });
						String info3 = String.format("Result      : %s", new Object[] { history });

						this.result = ImportRecentSearchesResult.success();
					}
				} catch (IOException e) {
				}
				return null;
			}

			public void onPostExecute(Object result) {
				if (this.callback != null) {
					this.callback.call(this.result);
				}
			}
		});
	}
}
