/*
 * Signs users in with email credentials or a Facebook credential, registers accounts, resends
 * confirmation e-mails, and supplies access tokens to other services. Each public action runs a
 * Job on the executor: doInBackground posts to an endpoint through HttpRequests, and onPostExecute
 * maps the status code through one of the static tables to a result for the callback.
 * parseAuthResponse turns a successful login into an AccessToken stored in cachedToken. resolve
 * reuses that token until it is within five minutes of expiry, then refreshes it by logging in
 * again with the credentials kept in loginState. After a successful login, the recent searches
 * from recentSearchesDelegate are uploaded through the search-history service.
 */
package net.brasaro.android.api.socialskyscanner;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.protocol.HttpContext;
import org.codehaus.jackson.map.ObjectMapper;

import com.solvito.util.IoUtils;
import com.solvito.util.Logger;

import net.brasaro.android.api.AppConfiguration;
import net.brasaro.android.api.delegates.Action1;
import net.brasaro.android.api.delegates.Action2;
import net.brasaro.android.api.delegates.Func0;

import unnamed.DefaultUtilAdapter;
import unnamed.DeviceCapabilities;
import unnamed.InputProcessor;
import unnamed.Job;
import unnamed.TitledItem;

public class SocialLoginService implements CallbackTokenResolver, SocialLoginApi {
	private static final String LOG_TAG = Logger.buildTag("skyscanner", SocialLoginService.class);

	/**
	 * 4030 and 4031 are not real HTTP codes. parseForbiddenStatus produces them from a 403, which
	 * is why 403 itself is absent here. Any other code, including 0 for no response, goes to
	 * LoginResult.failure.
	 */
	private static final Map<Integer, LoginResult> loginResults = new HashMap<>();

	static {
		loginResults.put(200, LoginResult.success());
		loginResults.put(400, LoginResult.badCredentials());
		loginResults.put(401, LoginResult.badCredentials());
		loginResults.put(4030, LoginResult.notConfirmed());
		loginResults.put(4031, LoginResult.tooMany());
		loginResults.put(503, LoginResult.serverError());
	}

	/**
	 * 201 is absent because loginWithFacebookAsync handles it separately. 4030 again comes from
	 * parseForbiddenStatus.
	 */
	private static final Map<Integer, FacebookLoginResult> facebookLoginResults;

	static {
		facebookLoginResults = new HashMap<>();
		facebookLoginResults.put(200, FacebookLoginResult.success());
		facebookLoginResults.put(202, FacebookLoginResult.invalidEmail());
		facebookLoginResults.put(400, FacebookLoginResult.badRequest());
		facebookLoginResults.put(409, FacebookLoginResult.conflict());
		facebookLoginResults.put(503, FacebookLoginResult.serverError());
		facebookLoginResults.put(4030, FacebookLoginResult.unconfirmedEmail());
	}

	/**
	 * Registration success is 201, not 200. Unlisted codes carry the response body in
	 * RegistrationResult.failure.
	 */
	private static final Map<Integer, RegistrationResult> registrationResults;

	static {
		registrationResults = new HashMap<>();
		registrationResults.put(201, RegistrationResult.success());
		registrationResults.put(400, RegistrationResult.badRequest());
		registrationResults.put(403, RegistrationResult.unconfirmedRegistration());
		registrationResults.put(409, RegistrationResult.alreadyRegistered());
		registrationResults.put(503, RegistrationResult.serverError());
	}

	/**
	 * Shared by resendVerificationEmail and resendFacebookEmail. Unlisted codes leave those jobs
	 * at unspecifiedFailure.
	 */
	private static final Map<Integer, ResendEmailResult> resendEmailResults;

	static {
		resendEmailResults = new HashMap<>();
		resendEmailResults.put(200, ResendEmailResult.success());
		resendEmailResults.put(400, ResendEmailResult.badRequest());
		resendEmailResults.put(404, ResendEmailResult.userNotFound());
		resendEmailResults.put(503, ResendEmailResult.serverError());
	}

	private final InputProcessor<Void, Void> executor;
	private final HttpRequests httpRequester;
	private final SocialApiUrls endpoints;
	private final TitledItem deviceInfo;
	private final CredentialStore loginState;
	/**
	 * Both delegates are called afresh after each successful login, so the current service and
	 * search list are picked up at that moment.
	 */
	private final Func0<RecentSearchService> searchHistoryDelegate;
	private final Func0<List<RemoteSearch>> recentSearchesDelegate;
	private final AuthCookieManager contextProvider;
	private final DeviceCapabilities identityProvider;
	/**
	 * The same slot serves email and Facebook logins. It is written by the login jobs'
	 * onPostExecute and by resolve, and read by resolve and getAuthUrl.
	 */
	private AccessToken cachedToken;

	public SocialLoginService(HttpRequests httpRequester, InputProcessor<Void, Void> executor,
	                          TitledItem deviceInfo, SocialApiUrls endpoints, CredentialStore loginState,
	                          Func0<RecentSearchService> searchHistoryDelegate,
	                          Func0<List<RemoteSearch>> recentSearchesDelegate,
	                          AuthCookieManager contextProvider, DeviceCapabilities identityProvider) {
		this.executor = executor;
		this.httpRequester = httpRequester;
		this.endpoints = endpoints;
		this.deviceInfo = deviceInfo;
		this.loginState = loginState;
		this.searchHistoryDelegate = searchHistoryDelegate;
		this.recentSearchesDelegate = recentSearchesDelegate;
		this.contextProvider = contextProvider;
		this.identityProvider = identityProvider;
	}

	/**
	 * When no response arrived, accessToken and userId are null and statusCode is 0. responseBody
	 * is filled only for a 200 with an entity, so the failure results built from it carry null for
	 * every other code.
	 */
	private final class AuthResponse {
		public final AccessToken accessToken;
		public final String userId;
		public final int statusCode;
		public final byte[] responseBody;

		AuthResponse(AccessToken accessToken, String userId, int statusCode, byte[] responseBody) {
			this.accessToken = accessToken;
			this.userId = userId;
			this.statusCode = statusCode;
			this.responseBody = responseBody;
		}
	}

	/**
	 * userId here is the ssaccounts cookie value, which differs from the UserId field of the
	 * response body. expiresAt is compared directly with the current time in milliseconds.
	 */
	private final class AccessToken {
		public final String accessToken;
		public final String userId;
		private long expiresAt;

		public AccessToken(String accessToken, long expiresAt, String userId) {
			this.accessToken = accessToken;
			this.expiresAt = expiresAt;
			this.userId = userId;
		}

		/**
		 * An already expired token gives a negative difference and also counts. Example: expiresAt
		 * = now + 200000 gives 200000 < 300000, so the method returns true.
		 */
		public final boolean isExpiringSoon() {
			// Expiring within the next 5 minutes counts as soon.
			return (this.expiresAt - new Date().getTime()) < 300000;
		}
	}

	@Override
	public final void loginWithEmail(final LoginCredentials credentials, final Action1<LoginResult> callback) {
		this.executor.process(new Job() {
			private AuthResponse authResponse;

			@Override
			public void onPrepare() {
			}

			@Override
			public Object doInBackground() {
				this.authResponse = SocialLoginService.this.performLogin(credentials);
				return null;
			}

			@Override
			public void onPostExecute(Object result) {
				// Overwritten even on failure, when it becomes null. The next resolve then logs in
				// again.
				SocialLoginService.this.cachedToken = this.authResponse.accessToken;
				// Set before saveUser, so the stored user carries the server's UserId.
				credentials.userId = authResponse.userId;

				// Saving the user and uploading searches happen only inside this check, so a null
				// callback skips them. Both steps happen before the callback runs.
				if (callback != null) {
					int statusCode = this.authResponse.statusCode;

					if (SocialLoginService.loginResults.containsKey(statusCode)) {
						if (statusCode == 200) {
							SocialLoginService.this.loginState.saveUser(credentials);

							List<RemoteSearch> searches = new ArrayList<>();
							// Whatever the delegate returns is copied into a fresh ArrayList
							// before it is uploaded.
							for (RemoteSearch search : SocialLoginService.this.recentSearchesDelegate.call()) {
								searches.add(search);
							}

							SocialLoginService.this.searchHistoryDelegate.call().saveRecentSearches(searches);
						}
						LoginResult loginResultObj2 = SocialLoginService.loginResults.get(statusCode);
						callback.call(loginResultObj2);
					} else {
						// Example: no response gives statusCode 0, which is not in the table, so
						// the callback gets failure(0, null).
						callback.call(LoginResult.failure(statusCode, this.authResponse.responseBody));
					}
				}
			}

		});
	}

	@Override
	public final void register(final LoginCredentials credentials, final Action1<RegistrationResult> callback) {
		this.executor.process(new Job() {
			// Remains failure(1, null) when postRegistration returns no response.
			private RegistrationResult result = RegistrationResult.failure(1, null);

			@Override
			public Object doInBackground() {
				SocialCredentials userCredentials = SocialLoginService.this.buildLoginRequest(credentials);
				HttpResponse response = HttpRequests.postRegistration(SocialLoginService.this.endpoints.getRegistrationUrl(), userCredentials);
				if (response != null) {
					String info = String.format("Status code : %d", response.getStatusLine().getStatusCode());

					String info2 = String.format("Status      : %s", response.getStatusLine().getReasonPhrase());
					int statusCode = response.getStatusLine().getStatusCode();
					if (SocialLoginService.registrationResults.containsKey(statusCode)) {
						this.result = SocialLoginService.registrationResults.get(statusCode);
					} else {
						// The body is read only for unmapped codes, so it can travel with the
						// failure. If reading throws, responseText stays null.
						InputStream content = null;
						byte[] responseText = null;
						try {
							content = response.getEntity().getContent();
							responseText = IoUtils.readString(content).getBytes();
						} catch (IOException ex) {
							ex.printStackTrace();
						} finally {
							IoUtils.closeQuietly(content);
						}
						this.result = RegistrationResult.failure(statusCode, responseText);
					}
				}
				return null;
			}

			@Override
			public void onPostExecute(Object result) {
				if (callback != null) {
					callback.call(this.result);
				}
			}

			@Override
			public void onPrepare() {
			}
		});
	}

	@Override
	public final void resendVerificationEmail(final LoginCredentials credentials, final Action1<ResendEmailResult> callback) {
		this.executor.process(new Job() {
			private ResendEmailResult result = ResendEmailResult.unspecifiedFailure();

			@Override
			public Object doInBackground() {
				// Posts the raw LoginCredentials, not the SocialCredentials wrapper used for login
				// and registration. The body is never read.
				HttpResponse response = HttpRequests.postSkyscannerLogin(SocialLoginService.this.endpoints.
						getResendConfirmationUrl(), credentials);
				if (response != null) {
					String info = String.format("Status code : %d", response.getStatusLine().getStatusCode());

					String info2 = String.format("Status      : %s", response.getStatusLine().getReasonPhrase());
					int statusCode = response.getStatusLine().getStatusCode();
					if (SocialLoginService.resendEmailResults.containsKey(statusCode)) {
						this.result = SocialLoginService.resendEmailResults.get(statusCode);
					}
				}
				return null;
			}

			@Override
			public void onPostExecute(Object result) {
				if (callback != null) {
					callback.call(this.result);
				}
			}

			@Override
			public void onPrepare() {
			}
		});
	}

	/**
	 * Blocking network call, used by the login job and by resolve. The context is passed on so
	 * that parseAuthResponse can read the ssaccounts cookie from it.
	 */
	private AuthResponse performLogin(LoginCredentials credentials) {
		SocialCredentials userCredentials = this.buildLoginRequest(credentials);
		HttpContext context = contextProvider.getContext();
		HttpResponse response = HttpRequests.postSkyscannerSignIn(
				this.endpoints.getAuthenticationUrl(), userCredentials, context);
		return parseAuthResponse(response, context);
	}

	@Override
	public final void loginWithFacebookAsync(final Credentials accessToken, final Action1<FacebookLoginResult> callback) {
		this.executor.process(new Job() {
			private AuthResponse authResponse;

			@Override
			public void onPrepare() {
			}

			@Override
			public Object doInBackground() {
				this.authResponse = SocialLoginService.this.performFacebookLogin(accessToken);
				return null;
			}

			@Override
			public void onPostExecute(Object result) {
				SocialLoginService.this.cachedToken = this.authResponse.accessToken;

				if (callback != null) {
					int statusCode = this.authResponse.statusCode;

					// In this variant, the credentials are stored as unverified for every status,
					// before any status is checked, as long as a callback exists.
					accessToken.userId = this.authResponse.userId;

					SocialLoginService.this.loginState.saveUnverifiedFacebookCredentials(accessToken);

					// A 201 means the account exists but the e-mail still needs verifying. The
					// callback gets the credentials attached, and no searches are uploaded.
					if (statusCode == 201) {
						Action1 callbackCopy = callback;
						Credentials credentialsCopy = accessToken;
						callbackCopy.call(new FacebookLoginResult(FacebookLoginResult.Status.SuccessButVerifyEmail, 0, null, credentialsCopy));
					} else {
						if (SocialLoginService.facebookLoginResults.containsKey(statusCode)) {
							if (statusCode == 200) {
								accessToken.userId = this.authResponse.userId;

								SocialLoginService.this.loginState.saveFacebookCredentials(accessToken);

								List<RemoteSearch> searches = new ArrayList<>();
								for (RemoteSearch search : SocialLoginService.this.recentSearchesDelegate.call()) {
									searches.add(search);
								}

								SocialLoginService.this.searchHistoryDelegate.call().saveRecentSearches(searches);
							}
							FacebookLoginResult loginResultObj2 = SocialLoginService.facebookLoginResults.get(statusCode);
							callback.call(loginResultObj2);
						} else {
							callback.call(FacebookLoginResult.failure(statusCode, this.authResponse.responseBody));
						}
					}
				}
			}
		});
	}

	@Override
	public final void loginWithFacebook(final Credentials accessToken, final Action2<Credentials, FacebookLoginResult> callback) {
		this.executor.process(new Job() {
			private AuthResponse authResponse;

			@Override
			public void onPrepare() {
			}

			@Override
			public Object doInBackground() {
				this.authResponse = SocialLoginService.this.performFacebookLogin(accessToken);
				return null;
			}

			@Override
			public void onPostExecute(Object result) {
				// Unlike loginWithFacebookAsync, nothing is saved as unverified here. 201 is not
				// in the table, so it becomes failure(201, null).
				SocialLoginService.this.cachedToken = this.authResponse.accessToken;

				if (callback != null) {
					int statusCode = this.authResponse.statusCode;

					if (SocialLoginService.facebookLoginResults.containsKey(statusCode)) {
						if (statusCode == 200) {
							accessToken.userId = this.authResponse.userId;

							SocialLoginService.this.loginState.saveFacebookCredentials(accessToken);

							List<RemoteSearch> searches = new ArrayList<>();
							for (RemoteSearch search : SocialLoginService.this.recentSearchesDelegate.call()) {
								searches.add(search);
							}
							SocialLoginService.this.searchHistoryDelegate.call().saveRecentSearches(searches);
						}
						FacebookLoginResult loginResultObj2 = SocialLoginService.facebookLoginResults.get(statusCode);
						callback.call(accessToken, loginResultObj2);
					} else {
						callback.call(accessToken, FacebookLoginResult.failure(statusCode, this.authResponse.responseBody));
					}
				}
			}

		});
	}

	@Override
	public final void resendFacebookEmail(final Credentials accessToken, final Action2<Credentials, ResendEmailResult> callback) {
		this.executor.process(new Job() {
			private ResendEmailResult result = ResendEmailResult.unspecifiedFailure();

			@Override
			public Object doInBackground() {
				// Posts the Facebook credentials to the same resend URL as the e-mail variant.
				HttpResponse response = HttpRequests.postFacebookLogin(SocialLoginService.this.endpoints.getResendConfirmationUrl(), accessToken);
				if (response != null) {
					String info = String.format("Status code : %d", response.getStatusLine().getStatusCode());
					String info2 = String.format("Status      : %s", response.getStatusLine().getReasonPhrase());
					int statusCode = response.getStatusLine().getStatusCode();
					if (SocialLoginService.resendEmailResults.containsKey(statusCode)) {
						this.result = SocialLoginService.resendEmailResults.get(statusCode);

					}
				}
				return null;
			}

			@Override
			public void onPostExecute(Object result) {
				if (callback != null) {
					callback.call(accessToken, this.result);
				}
			}

			@Override
			public void onPrepare() {
			}
		});
	}

	private AuthResponse performFacebookLogin(Credentials accessToken) {
		// Carries the same device title, subtitle and channel as buildLoginRequest, but wraps the
		// Facebook credentials.
		SearchCredentials userCredentials = new SearchCredentials(accessToken, deviceInfo.getTitle(), deviceInfo.getSubtitle(), identityProvider.getChannel());
		HttpContext context = contextProvider.getContext();
		HttpResponse response = HttpRequests.postFacebookSignIn(endpoints.getAuthenticationUrl(), userCredentials, context);
		return parseAuthResponse(response, context);
	}

	@Override
	public final void getAuthUrl(final Action1<String> callback, final LogoutListener listener) {
		this.executor.process(new Job() {
			// Stays "" when the user is not logged in or no token could be obtained.
			private String token = "";

			@Override
			public void onPrepare() {
			}

			@Override
			public Object doInBackground() {
				if (SocialLoginService.this.isLoggedIn()) {
					// May refresh cachedToken first. What is returned afterwards is the
					// cookie-derived userId of the token, not the access token string.
					String accessToken = SocialLoginService.this.resolve(listener);
					AccessToken current = SocialLoginService.this.cachedToken;
					if (!DefaultUtilAdapter.isBlank(accessToken) && current != null) {
						this.token = current.userId;
					}
				}
				return null;
			}

			@Override
			public void onPostExecute(Object result) {
				if (callback != null) {
					callback.call(this.token);
				}
			}

		});
	}

	/**
	 * Only a 200 response is parsed for a token. A 403 is rewritten into a synthetic code, and any
	 * other status passes through unchanged, with 0 meaning no response.
	 */
	private AuthResponse parseAuthResponse(HttpResponse response, HttpContext context) {
		AccessToken token = null;
		String userId = null;
		int statusCode = 0;
		byte[] creds = null;
		if (response != null) {
			StatusLine statusLine = response.getStatusLine();
			statusCode = statusLine.getStatusCode();
			String info = String.format("Status code : %d", statusCode);
			info = String.format("Status      : %s", statusLine.getReasonPhrase());
			if (statusCode == 200) {
				try {
					HttpEntity entity = response.getEntity();

					if (entity != null) {
						String responseText = IoUtils.readString(entity.getContent());
						// The raw body is kept so that callers can attach it to a failure result.
						creds = responseText.getBytes();
						ObjectMapper objectMapper = new ObjectMapper();
						org.codehaus.jackson.JsonNode tree = objectMapper.readTree(responseText);
						// Expected shape:
						// {"Token":{"AccessToken":...,"UnixExpiry":...},"UserId":...}. Either
						// Token field missing leaves token null while the status stays 200.
						org.codehaus.jackson.JsonNode tokenNode = tree.get("Token");

						org.codehaus.jackson.JsonNode jsonNode2 = tokenNode != null ? tokenNode.get("AccessToken") : null;
						org.codehaus.jackson.JsonNode jsonNode3 = tokenNode != null ? tokenNode.get("UnixExpiry") : null;

						if (jsonNode2 != null && jsonNode3 != null) {
							token = new AccessToken(jsonNode2.getTextValue(), jsonNode3.getLongValue(), AuthCookieManager.getCookieValue(context, "ssaccounts"));
						}

						org.codehaus.jackson.JsonNode jsonNode4 = tree.get("UserId");
						if (jsonNode4 != null) {
							userId = jsonNode4.getTextValue();
						}
					}

				} catch (IOException e) {
					// On a read or parse error, userId is cleared and statusCode stays 200, so a
					// mapped success can arrive without a token.
					userId = null;
				}
			} else if (statusCode == 403) {
				statusCode = parseForbiddenStatus(response);
			}
		}
		AuthResponse authResponse = new AuthResponse(token, userId, statusCode, creds);
		return authResponse;
	}

	private static int parseForbiddenStatus(HttpResponse response) {
		//handle 403 status from the authentication API
		//returning a custom status code of 4030 for not confirmed state
		//returning a custom status code of 4031 when the IP is blocked
		int statusCode = 4030;
		// Falls back to 4030 when there is no entity, the body is empty, the JSON has no IpBlocked
		// field, or that field is false. Example: a body of {"IpBlocked":true} yields 4031.
		HttpEntity entity = null;
		try {
			entity = response.getEntity();
			if (entity != null) {
				String responseText = IoUtils.readString(entity.getContent());
				if (responseText.length() > 0) {
					String jsonString = String.format("Response  : %s", responseText);
					ObjectMapper objectMapper = new ObjectMapper();
					org.codehaus.jackson.JsonNode tree = objectMapper.readTree(responseText);
					if (tree != null) {
						org.codehaus.jackson.JsonNode jsonNode1 = tree.get("IpBlocked");
						if ((jsonNode1 != null && jsonNode1.getBooleanValue())) {
							statusCode = 4031;
						}
					}
				}
			}
		} catch (IOException e) {
			//set authentication status to unconfirmed
			statusCode = 4030;
		}
		return statusCode;
	}

	/**
	 * Bundles the user's credentials with the device title, subtitle and channel, for both login
	 * and registration.
	 */
	private SocialCredentials buildLoginRequest(LoginCredentials credentials) {
		return new SocialCredentials(credentials, this.deviceInfo.getTitle(), deviceInfo.getSubtitle(),
				this.identityProvider.getChannel());
	}


	@Override
	public final String getProviderName() {
		// Stored user credentials take priority. Their username is returned only while isLoggedIn,
		// whereas the Facebook username does not depend on sessionFlag. Otherwise the result is
		// null.
		String providerName = null;

		if (loginState.hasUserCredentials()) {
			if (this.isLoggedIn()) {
				providerName = loginState.getUser().username;
			}
		} else if (loginState.hasFacebookToken()) {
			if (loginState.hasFacebookToken()) {
				providerName = loginState.getFacebookCredentials().username;
			}
		}

		return providerName;
	}

	@Override
	public final boolean isLoggedIn() {
		// Requires the global sessionFlag as well as stored credentials of either kind.
		return AppConfiguration.sessionFlag && (loginState.hasUserCredentials()
				|| loginState.hasFacebookToken());
	}

	@Override
	public final boolean isFacebookConnected() {
		// True only when no one is logged in, chineseBuild is off, and sessionFlag is on.
		return !isLoggedIn() && !AppConfiguration.chineseBuild && AppConfiguration.sessionFlag;
	}

	@Override
	public final String resolve(LogoutListener listener) {
		// Returns "" when sessionFlag is off, no credentials are stored, or the refresh login
		// produced no token.
		String accessToken = "";
		AuthResponse authResponse;

		if (AppConfiguration.sessionFlag) {
			if (this.loginState.hasUserCredentials()) {

				// Refreshes when there is no cached token or it is within five minutes of expiry.
				// The refresh is a blocking login, so this method must be called off the callback
				// path, as the jobs do from doInBackground.
				if ((this.cachedToken == null) || this.cachedToken.isExpiringSoon()) {
					authResponse = this.performLogin(this.loginState.getUser());
					// The listener must be non-null here. A 401 on the email refresh (and a 400 on
					// the Facebook refresh below) triggers listener.onComplete.
					if (authResponse.statusCode == 401) {
						listener.onComplete();
					}

					// Stored even when null, so a failed refresh is retried on the next call.
					this.cachedToken = authResponse.accessToken;
				}

				AccessToken current = this.cachedToken;
				if (current != null) {
					accessToken = current.accessToken;
				}
			} else if (this.loginState.hasFacebookToken()) {
				if (loginState.hasFacebookToken()) {
					if ((this.cachedToken == null) || this.cachedToken.isExpiringSoon()) {
						// Stored Facebook credentials are used only when no email user exists,
						// matching the priority in getProviderName.
						authResponse = this.performFacebookLogin(this.loginState.getFacebookCredentials());
						if (authResponse.statusCode == 400) {
							listener.onComplete();
						}

						this.cachedToken = authResponse.accessToken;
					}

					AccessToken current = this.cachedToken;
					if (current != null) {
						accessToken = current.accessToken;
					}
				}
			}
		}
		return accessToken;
	}
}
