/*
 * Builds and sends the app's HTTP requests: plain GET and DELETE to a given URL, and POSTs whose
 * bodies are JSON made from a search list or from credential objects. Each call creates its own
 * DefaultHttpClient and runs the request through HttpInstrumentation.execute. It returns the
 * HttpResponse, or null when execution throws IOException, so callers must check for null before
 * reading status or body. POST bodies are turned into text, wrapped in a UTF-8 StringEntity and
 * sent with a Content-Type of application/json.
 */
package net.brasaro.android.api.socialskyscanner;

import com.solvito.util.Logger;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RecentSearchStore;

public class HttpRequests {
	/**
	 * Holds the negation of desiredAssertionStatus, so it is false when assertions are enabled for
	 * this class. The UnsupportedEncodingException handlers below throw AssertionError only in
	 * that case; otherwise they fall through with no entity set, and the POST goes out without a
	 * body.
	 */
	private static boolean assertionsDisabled = !HttpRequests.class
			.desiredAssertionStatus();
	private static final String LOG_TAG = Logger.buildTag("skyscanner",
			HttpRequests.class);

	/**
	 * Passes the caller's HttpContext to execute, so state held in it, such as cookies, takes part
	 * in the exchange; an IOException yields null instead of propagating.
	 */
	public static HttpResponse httpGet(String url, HttpContext context) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(url);
			return HttpInstrumentation.execute(httpclient, httpget, context);

		} catch (IOException e1) {
			return null;
		}

	}

	/**
	 * The RecentSearchStore converts the list to a Jackson tree, and that tree's string form
	 * becomes the UTF-8 body. The conversion runs before the try blocks, so an exception it throws
	 * escapes this method instead of becoming null.
	 */
	public static HttpResponse postJson(String url,
			List<RemoteSearch> dataToPost, RecentSearchStore dataFormatter,
			HttpContext context) {

		org.codehaus.jackson.JsonNode bodyContent = dataFormatter.toJson(dataToPost);
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);

		httppost.setHeader("Content-Type", "application/json");

		StringEntity entity;
		try {
			entity = new StringEntity(bodyContent.toString(), "UTF-8");
			httppost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			// we know that UTF-8 is supported so this assertion can be ignored.
			if (!assertionsDisabled)
				throw new AssertionError("Use a valid encoding");
		}

		try {
			HttpResponse response = HttpInstrumentation.execute(httpclient, httppost, context);
			return response;
		} catch (IOException e) {
			return null;
		}

	}

	/**
	 * Both login helpers delegate to postCredentials and differ only in which credential field
	 * supplies the email and in the fixed Provider string.
	 */
	public static HttpResponse postSkyscannerLogin(String url,
			LoginCredentials credentials) {
		return postCredentials(url, credentials.email, "Skyscanner");
	}

	public static HttpResponse postFacebookLogin(String url,
			Credentials credentials) {
		return postCredentials(url, credentials.username, "Facebook");
	}

	/**
	 * Sends an object with just the Email and Provider keys; unlike the sign-in methods it gives
	 * execute no HttpContext.
	 */
	private static HttpResponse postCredentials(String url,
			String username, String provider) {
		JSONObject bodyContent = new JSONObject();

		// A JSONException here is swallowed, so the body keeps whichever keys were added before
		// it; the other builders handle it the same way.
		try {
			bodyContent.put("Email", username);
			bodyContent.put("Provider", provider);
		} catch (JSONException e) {
		}

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);

		httppost.setHeader("Content-Type", "application/json");

		StringEntity entity;
		try {
			entity = new StringEntity(JSONObjectInstrumentation.toString(bodyContent), "UTF-8");
			httppost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			// we know that UTF-8 is supported so this assertion can be ignored.
			if (!assertionsDisabled)
				throw new AssertionError("Use a valid encoding");
		}

		try {
			HttpResponse response = HttpInstrumentation.execute(httpclient, httppost);
			return response;
		} catch (IOException e2) {
			return null;
		}
	}

	/**
	 * Sends a flat object: Market, Locale and channel come from secret, token and userId, and the
	 * one password field is written twice, under password and passwordretype.
	 */
	public static HttpResponse postRegistration(String url,
			SocialCredentials userDetails) {
		JSONObject bodyContent = new JSONObject();

		try {
			bodyContent.put("Market", userDetails.secret);
			bodyContent.put("Locale", userDetails.token);
			bodyContent.put("channel", userDetails.userId);
			bodyContent.put("email", userDetails.network.email);
			bodyContent.put("password", userDetails.network.password);
			bodyContent.put("passwordretype", userDetails.network.password);
		} catch (JSONException e) {
		}

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);

		httppost.setHeader("Content-Type", "application/json");

		StringEntity entity;
		try {
			entity = new StringEntity(JSONObjectInstrumentation.toString(bodyContent), "UTF-8");
			httppost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			// we know that UTF-8 is supported so this assertion can be ignored.
			if (!assertionsDisabled)
				throw new AssertionError("Use a valid encoding");
		}

		try {
			HttpResponse response = HttpInstrumentation.execute(httpclient, httppost);
			return response;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Nests Email and Password in a Credentials object, next to Provider, Market, Locale and
	 * channel at the top level.
	 */
	public static HttpResponse postSkyscannerSignIn(String url,
			SocialCredentials userDetails, HttpContext context) {
		JSONObject bodyContent = new JSONObject();
		JSONObject credentials = new JSONObject();

		try {
			bodyContent.put("Provider", "Skyscanner");
			bodyContent.put("Market", userDetails.secret);
			bodyContent.put("Locale", userDetails.token);
			bodyContent.put("channel", userDetails.userId);
			// The nested object is attached while still empty; JSONObject.put keeps the reference
			// rather than a copy, so the Email and Password added next still appear when the body
			// is serialized.
			bodyContent.put("Credentials", credentials);
			credentials.put("Email", userDetails.network.email);
			credentials.put("Password", userDetails.network.password);
		} catch (JSONException e) {
		}

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);

		httppost.setHeader("Content-Type", "application/json");

		StringEntity entity;
		try {
			entity = new StringEntity(JSONObjectInstrumentation.toString(bodyContent), "UTF-8");
			httppost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			// we know that UTF-8 is supported so this assertion can be ignored.
			if (!assertionsDisabled)
				throw new AssertionError("Use a valid encoding");
		}

		try {
			HttpResponse response = HttpInstrumentation.execute(httpclient, httppost, context);
			return response;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Fills Market, Locale and channel from secondaryValue, primaryValue and tertiaryValue, and
	 * puts the FacebookToken inside Credentials.
	 */
	public static HttpResponse postFacebookSignIn(String url,
			SearchCredentials userDetails, HttpContext context) {
		JSONObject bodyContent = new JSONObject();
		JSONObject credentials = new JSONObject();

		try {

			bodyContent.put("Provider", "Facebook");
			bodyContent.put("Market", userDetails.secondaryValue);
			bodyContent.put("Locale", userDetails.primaryValue);
			bodyContent.put("channel", userDetails.tertiaryValue);
			bodyContent.put("Credentials", credentials);

			credentials.put("FacebookToken",
					userDetails.credentials.token);

			String email = userDetails.credentials.username; 
			// Email is included only when the credentials carry a username; a null one leaves the
			// key out of Credentials entirely.
			if (email != null) {
				credentials.put("Email", email);

			}
		} catch (JSONException e) {
		}

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);

		httppost.setHeader("Content-Type", "application/json");

		StringEntity entity;
		try {
			entity = new StringEntity(JSONObjectInstrumentation.toString(bodyContent), "UTF-8");
			httppost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			// we know that UTF-8 is supported so this assertion can be ignored.
			if (!assertionsDisabled)
				throw new AssertionError("Use a valid encoding");
		}

		try {
			HttpResponse response = HttpInstrumentation.execute(httpclient, httppost, context);
			return response;
		} catch (IOException e) {
			return null;
		}

	}

	/**
	 * Works like httpGet, but with a DELETE request: a new client for each call, the caller's
	 * context, and null on IOException.
	 */
	public static HttpResponse httpDelete(String url, HttpContext context) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpDelete httpdelete = new HttpDelete(url);

			return HttpInstrumentation.execute(httpclient, httpdelete, context);

		} catch (IOException e1) {
			return null;
		}
	}
}
