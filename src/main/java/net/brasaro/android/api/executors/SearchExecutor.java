/*
 * Runs one search on a worker thread. The source schedules it first, then supplies a response
 * itself or lets executeRequest perform an HTTP GET or POST. The body is parsed, the source
 * post-processes the result, and the listener is called. cancel and waitFor set volatile flags and
 * cancel the parser, and run checks these flags between steps and returns early. Its finally block
 * resets the flags, resumes the parser and reschedules any requested restart. morePending holds
 * paging state from the last result and feeds the next URI.
 */
package net.brasaro.android.api.executors;

import com.solvito.util.IoUtils;
import com.solvito.util.Logger;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import net.brasaro.android.api.AppConfiguration;
import net.brasaro.android.api.HttpContextHolder;
import net.brasaro.android.api.delegates.Action0;
import net.brasaro.android.api.exception.JsonParsingFailureException;
import net.brasaro.android.api.exception.ServerRequestException;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.searchresults.SearchResult;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

import unnamed.ResultParser;

public final class SearchExecutor<T extends SearchResult> implements SearchTask<T> {

	private static final String TAG = Logger.buildTag("FarefinderSearch", SearchExecutor.class);

	private final ResultListener<T> listener;
	private final SearchRequest<T> source;
	/**
	 * Created lazily by getParser. run and cancel share it, so cancelling it interrupts an ongoing
	 * parse.
	 */
	private ResultParser<T> parser;
	private final RequestConfigurer requestBuilder;
    private final Action0 completionCallback;
	/**
	 * Holds the delay passed to waitFor while a run is active. The finally block in run applies
	 * it.
	 */
	private long delay = 0;

	private boolean running = false;
	/**
	 * Set from the previous result and passed to buildUri through UrlOptions, so the next request
	 * can ask for more results.
	 */
	private boolean morePending = false;
    private boolean finished = false;
    /**
     * Volatile so that flags set by cancel or waitFor on another thread are seen by the checks in
     * run.
     */
    private volatile boolean cancelled = false;
	private volatile boolean restartRequested = false;

	public SearchExecutor(ResultListener<T> listener, SearchRequest<T> source, RequestConfigurer requestBuilder) {
		this(listener, source, requestBuilder, null);
	}

	public SearchExecutor(ResultListener<T> listener, SearchRequest<T> source, RequestConfigurer requestBuilder, Action0 completionCallback) {
		this.completionCallback = completionCallback;
		this.listener = listener;
		this.source = source;
		this.requestBuilder = requestBuilder;
	}

	@Override
	public final SearchRequest<T> getExecutor() {
		return source;
	}

	@Override
	public final boolean isRunning() {
		return running;
	}

    @Override
    public final boolean hasFinished() {
        return finished;
    }

	@Override
	public final void retry() {
		waitFor(0);
	}

    @Override
    public final void waitFor(long delay) {
        // While running, a restart is only flagged and the parser cancelled. run then stops at its
        // next check, and its finally block calls setTimeout with the stored delay. When idle, the
        // delay is scheduled at once.
        if (running) {
            restartRequested = true;
            this.delay = delay;
            getParser().cancel();
        } else {
            listener.setTimeout(delay);
        }
    }

	@Override
	public final synchronized void cancel() {
        // The flag is cleared in run's finally block, so a cancel affects only the run in
        // progress.
        cancelled = true;
		getParser().cancel();
	}

    @Override
    public final boolean isCancelled() {
        return cancelled;
    }

    private boolean shouldStop() {
        return cancelled || restartRequested;
    }

	@Override
	public final void run() {
		try {
			running = true;

            // The source schedules its next step before any work starts, and a stop requested
            // during that call ends the run.
            source.scheduleNext(this);
            if (shouldStop()) {
                return;
            }

            // Perform search
            ResponseData responseData = source.execute(this);
            if (responseData == null) {
                responseData = executeRequest();
            }
            if (shouldStop()) {
                return;
            }

            // Parse result
			final T result = getParser().parse2(responseData.body);
			if (shouldStop()) {
				return;
			}

			// A null parse result ends the run without calling the listener.
			if (result == null) {
				return;
			}

			source.onSearchResult(result, responseData);
			if (shouldStop()) {
				return;
			}

            // running is cleared before handleResult. A waitFor call from inside the listener
            // callback therefore schedules directly instead of flagging a restart.
            running = false;
            handleResult(result);

		} catch (final ConnectTimeoutException ex) {
            running = false;
			listener.onError(new ServerRequestException("Timeout occurred connecting to the search server", ServerRequestException.Reason.ConnectionFailed, ex));
        } catch (final SocketTimeoutException ex) {
            running = false;
            listener.onError(new ServerRequestException("Timeout occurred waiting for a response to the search request", ServerRequestException.Reason.ConnectionFailed, ex));
		} catch (final UnknownHostException ex) {
			running = false;
			listener.onError(new ServerRequestException("Failed to find host for the search request. The user may not be connected to the internet", ServerRequestException.Reason.ConnectionFailed, ex));
		} catch (final ServerRequestException ex) {
            running = false;
            listener.onError(ex);
        } catch (final JsonParsingFailureException ex) {
            running = false;
            listener.onError(new ServerRequestException("Invalid json", ServerRequestException.Reason.JsonParsingFailed, ex));
		} catch (final Exception ex) {
            running = false;
            listener.onError(new ServerRequestException("Unknown error occurred when performing search", ServerRequestException.Reason.Unknown, ex));
		} finally {
            // This runs on every exit, including the early returns. It re-arms the parser for
            // reuse and turns a pending restart into a scheduled timeout.
            cancelled = false;
			getParser().resume();
			running = false;
			if (restartRequested) {
				restartRequested = false;
				listener.setTimeout(delay);
			}
		}
	}

	/**
	 * Synchronized so that concurrent calls from run and cancel create only one parser.
	 */
	private synchronized ResultParser<T> getParser() {
		if (parser == null) {
			parser = source.createRequest();
		}
		return parser;
	}

	/**
	 * finished is the inverse of isMoreResultsPending(). The completion callback fires only when
	 * finished is true, and before the listener receives the result.
	 */
	private void handleResult(T result) {
		morePending = result.isMoreResultsPending();
        finished = !morePending;
        if (finished) {
            if (completionCallback != null) {
                completionCallback.call();
            }
        }
		listener.onResult(result, source.getDelay());
	}

	@Override
	public final ResponseData executeRequest() throws IOException, ServerRequestException, URISyntaxException {
		ResponseData responseData;
		// Both the connect and the read timeout are 20000 ms. Exceeding them raises the
		// ConnectTimeoutException or SocketTimeoutException that run reports.
		final HttpParams httpParams = new BasicHttpParams();
		httpParams.setParameter(CoreProtocolPNames.USER_AGENT, AppConfiguration.buildName);
		HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
		HttpConnectionParams.setSoTimeout(httpParams, 20000);

		// A new client is created for each call, and its connection manager is shut down in the
		// finally block.
		final HttpClient client = new DefaultHttpClient(httpParams);

		final HttpContext httpContext = HttpContextHolder.getContext();

		final URI uri = source.buildUri(new UrlOptions(morePending));

		HttpPost httpPost = null;
		HttpResponse response;
		InputStream is = null;
		InputStreamReader isr = null;
		responseData = new ResponseData();
		try {
			if (source.getRequestMethod() == HttpRequestMethod.POST) {
				httpPost = new HttpPost(uri);
				httpPost.addHeader("Accept", "application/json");
				httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
				httpPost.addHeader("Accept-Encoding", "gzip");

				final Search search = source.getSearch();
				if (search != null) {
					// Search parameters are added only when the source has a Search, while the
					// source's own headers are always applied.
					requestBuilder.configure(httpPost, search);
				}

				source.applyHeaders(httpPost);

				// Stopping here returns a ResponseData with no body, and run then returns at its
				// own shouldStop check before parsing.
				if (shouldStop()) {
					return responseData;
				}

                if (!(client instanceof HttpClient)) {
                    response = client.execute(httpPost, httpContext);
                } else {
                    response = HttpInstrumentation.execute(client, httpPost, httpContext);
                }
			} else {
				final HttpGet httpGet = new HttpGet(uri);
				httpGet.addHeader("Accept", "application/json");
				httpGet.addHeader("Accept-Encoding", "gzip");
				source.applyHeaders(httpGet);

				if (shouldStop()) {
					return responseData;
				}

                if (!(client instanceof HttpClient)) {
                    response = client.execute(httpGet, httpContext);
                } else {
                    response = HttpInstrumentation.execute(client, httpGet, httpContext);
                }
				httpPost = null;
			}

            //Copy headers from response into the response data
            responseData.copyHeaders(response.getAllHeaders());

			final HttpEntity entity = response.getEntity();
			Header contentEncodingHeader = response.getFirstHeader("Content-Encoding");
			// gzip is requested, but the stream is decompressed only when the response says it is
			// gzip-encoded.
			if (contentEncodingHeader != null && contentEncodingHeader.getValue().equalsIgnoreCase("gzip")) {
				is = new GZIPInputStream(entity.getContent());
			} else {
				is = entity.getContent();
			}

			// The body is read in 2048-char chunks with a stop check before each one. read returns
			// -1 at end of stream, which ends the loop.
			final char[] read = new char[2048];
			final StringBuilder builtString = new StringBuilder();
			isr = new InputStreamReader(is, "UTF-8");
			int count;
			do {
				if (shouldStop()) {
					return responseData;
				}
				count = isr.read(read, 0, read.length);
				if (count > 0) {
					builtString.append(read, 0, count);
				}
			} while (count >= 0);
			// The decoded text is turned back into bytes with the platform's default charset.
			responseData.body = builtString.toString().getBytes();
			final int statusCode = response.getStatusLine().getStatusCode();
			// The status is checked only after the whole body is read. The source's handler may
			// throw, for example a ServerRequestException for a 401.
			source.handleResponse(statusCode, responseData.body, this);
		} finally {
			// The streams are closed, a POST is aborted and the connection manager is shut down on
			// every path, including early returns.
			IoUtils.closeQuietly(is);
			IoUtils.closeQuietly(isr);
			if (httpPost != null) {
				httpPost.abort();
			}
			client.getConnectionManager().shutdown();
		}

		return responseData;
	}
}
