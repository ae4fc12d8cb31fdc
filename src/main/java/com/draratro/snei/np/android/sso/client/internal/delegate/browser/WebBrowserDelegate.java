/*
 * Implements browser-based sign-in on top of AbstractDelegate. Each public operation first builds
 * OAuth client data and, where needed, an authorization or sign-out URI from the service URL. It
 * then passes a DelegateTask to startTask and returns its AccountManagerFuture. Each task runs
 * checkPrecondition, then execute → runTask, and finally onResult or onError. Token flows open the
 * browser activity through startActivityAndWait and exchange a code or a refresh token for tokens.
 * They also verify the access token and record the resulting digest as the current user and as the
 * refresh-token key in the token store. Errors become bundles, with a view intent attached when
 * the reason code calls for one.
 */
package com.draratro.snei.np.android.sso.client.internal.delegate.browser;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.draratro.snei.np.android.sso.client.BrowserActivity;
import com.draratro.snei.np.android.sso.client.InvalidInstanceException;
import com.draratro.snei.np.android.sso.client.SsoType;
import com.draratro.snei.np.android.sso.client.internal.delegate.AbstractDelegate;
import com.draratro.snei.np.android.sso.client.internal.delegate.DelegateFactory;
import com.draratro.snei.np.android.sso.client.internal.delegate.DelegateListener;
import com.draratro.snei.np.android.sso.client.internal.delegate.DelegateStateId;
import com.draratro.snei.np.android.sso.client.internal.delegate.DelegateTask;
import com.draratro.snei.np.android.sso.client.internal.ssl.SslSocketFactoryProvider;
import com.draratro.snei.np.android.sso.client.internal.util.ExceptionBundler;
import com.draratro.snei.np.android.sso.client.internal.util.PreconditionChecker;
import com.draratro.snei.np.android.sso.share.data.CommonReasonCode;
import com.draratro.snei.np.android.sso.share.data.CommonReasonCodeSpec;
import com.draratro.snei.np.android.sso.share.oauth.common.OAuthClientInfo;
import com.draratro.snei.np.android.sso.share.oauth.common.OAuthResponseParser;
import com.draratro.snei.np.android.sso.share.oauth.common.OAuthResponseParserUtils;
import com.draratro.snei.np.android.sso.share.oauth.common.OAuthToken;
import com.draratro.snei.np.android.sso.share.oauth.exception.AccountWebAppException;
import com.draratro.snei.np.android.sso.share.oauth.exception.NpamException;
import com.draratro.snei.np.android.sso.share.oauth.exception.NpamReasonCodeException;
import com.draratro.snei.np.android.sso.share.oauth.exception.OAuthResponseParserException;
import com.draratro.snei.np.android.sso.share.oauth.exception.VersaException;
import com.draratro.snei.np.android.sso.share.oauth.exception.VersaProtocolException;
import com.draratro.snei.np.android.sso.share.oauth.exception.VersaServerException;
import com.draratro.snei.np.android.sso.share.oauth.versa.VersaCheckTokenData;
import com.draratro.snei.np.android.sso.share.oauth.versa.VersaOAuthClientOption;
import com.draratro.snei.np.android.sso.share.oauth.versa.VersaUtils;

import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

public class WebBrowserDelegate extends AbstractDelegate {
	/**
	 * Resolved once in the constructor and never reassigned; it is non-null for any constructed
	 * instance, because the constructor throws otherwise.
	 */
	private final Class<? extends Activity> browserActivityClass;

	/**
	 * Returns the matching SSLSocketFactory instance for the specified access
	 * url.
	 * 
	 * @param url
	 *            The url.
	 * @return Returns an SSLSocketFactory instance.
	 */
	private static SSLSocketFactory getSslSocketFactoryForUrl(String url) {
		// The factory is chosen only by the host of the URL's root URI, so URLs that differ only
		// in path or query get the same factory.
		return SslSocketFactoryProvider.getInstance().getSSLSocketFactory(VersaUtils.getRootUri(url).getHost());
	}


	/**
	 * Instantiates a new delegate.
	 * 
	 * @param context
	 *            the context
	 * @param listeners
	 *            the listeners
	 * @param providedStateFlags
	 *            the state flags
	 * @param factory
	 *            the delegate factory instance
	 */
	public WebBrowserDelegate(Context context, List<DelegateListener> listeners,
			int providedStateFlags, DelegateFactory factory) {
		// The superclass must run first because getFactory() below depends on the state it sets
		// up.
		super(context, listeners, providedStateFlags, factory);

		/*
		 * Resolve the browser activity class and fail if it is not available.
		 */
		this.browserActivityClass = getFactory().findActivityClass(BrowserActivity.class);
		// Failing here means every later call to getBrowserActivity() returns a usable class, so
		// the tasks never check it themselves.
		if (this.browserActivityClass == null) {
			throw new IllegalStateException("BrowserActivity is not found.");
		}
	}


	/**
	 * Builds the result bundle for all methods which retrieve auth
	 * token.
	 * 
	 * @param oatoken
	 *            The token data.
	 * @param checkTokenData
	 *            The check token data.
	 * @return Returns the result bundle.
	 */
	private Bundle buildResultBundle(
			com.draratro.snei.np.android.sso.share.oauth.common.OAuthToken oatoken, VersaCheckTokenData checkTokenData) {

		// KEY_BOOLEAN_RESULT set to true marks the bundle as a success; the handleResult methods
		// of getAuthToken and signInAsAnotherUser test this key to move to SignedIn.
		Bundle resultBundle = new Bundle();
		resultBundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
		resultBundle.putString(AccountManager.KEY_ACCOUNT_NAME, checkTokenData.name);
		resultBundle.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.draratro.snei.np.android.account");
		resultBundle.putString(AccountManager.KEY_AUTHTOKEN, oatoken.accessToken);
		// The absolute expiry and the token type are stored under short fixed keys that consumers
		// must read with the same literals.
		resultBundle.putLong("SRQ", oatoken.expiresAbsolute);
		resultBundle.putString("dfg", oatoken.tokenType);

		// The id token is added only when it is non-empty, so a missing key means no id token was
		// issued.
		if (!TextUtils.isEmpty(oatoken.idToken)) {
			resultBundle.putString("V4e", oatoken.idToken);
		}

		// The digest is the same value the token flows store as the current user and use as the
		// user key for the refresh token.
		resultBundle.putString("pl1", checkTokenData.digest);

		return resultBundle;
	}


	/**
	 * Builds the result bundle holding the authorization code.
	 * 
	 * @param authCode
	 *            The authorization code.
	 * @return Returns the result bundle.
	 */
	private static Bundle buildTokenBundle(String authCode) {

		// The authorization code goes under KEY_AUTHTOKEN, the same key the token methods use for
		// the access token; no account name or type is set.
		Bundle resultBundle = new Bundle();
		resultBundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
		resultBundle.putString(AccountManager.KEY_AUTHTOKEN, authCode);

		return resultBundle;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public SsoType getSsoType() {
		return SsoType.WEB_BROWSER;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isSupportedAccount(String signedInOnlineId) {
		return super.isSupportedAccount(signedInOnlineId);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getServiceUrl() {
		return super.getServiceUrl();
	}


	/** {@inheritDoc} */
	@Override
	public AccountManagerFuture<Bundle> getAuthCode(
			final Activity activity, final String clientId, final String redirectUri,
			final String scope, final String loginEntranceId, Bundle loginExtras,
			final AccountManagerCallback<Bundle> callback, final Handler handler,
			final boolean isSignInAsAnotherUser) throws InvalidInstanceException, UnsupportedOperationException {

		// Throws InvalidInstanceException on the calling thread before any URI is built or any
		// task is started.
		checkValidInstance();

		final String serviceUrl = getServiceUrl();
		// No client secret is passed here; the precondition therefore uses isValidForAuthorize
		// rather than isValid.
		final OAuthClientInfo clientInfo = new OAuthClientInfo(clientId, null, scope, redirectUri);
		final VersaOAuthClientOption clientOption = new VersaOAuthClientOption();
		clientOption.setServiceEntity(loginEntranceId);
		clientOption.setDuid(getDuid(loginExtras));
		clientOption.setQueryExtras(loginExtras);

		// isSignInAsAnotherUser selects the prompt variant of the authorization URI. Both variants
		// request response type "code" and pass this delegate's hashCode string as the last
		// argument. The URI is built once and captured by the task for both the browser launch and
		// the error intent.
		final Uri authUri = (isSignInAsAnotherUser ?
					VersaUtils.createAuthorizationPromptUri(
							serviceUrl, "code", clientInfo, clientOption, String.valueOf(hashCode())) :
					VersaUtils.createAuthorizationUri(
							serviceUrl, "code", clientInfo, clientOption, String.valueOf(hashCode())));

		// getCallbackHandler(handler) decides which handler delivers the callback; the anonymous
		// task only routes to runTask, handleResult and handleError.
		return startTask(new DelegateTask(getContext(), callback, getCallbackHandler(handler)){
			@Override
			protected Object onResult(DelegateTask.State state, Object result) {
				return handleResult(state, (Bundle)result);
			}

			@Override
			protected Object onError(DelegateTask.State state, Exception exception) throws Exception {
				return handleError(state, exception);
			}

			@Override
			protected Object execute(DelegateTask.State state) throws OperationCanceledException, NpamException {
				return runTask(state);
			}

			@Override
			protected void checkPrecondition(DelegateTask.State state) throws IllegalStateException, NpamException {
				// The global checker runs first, so its failure wins over the state and parameter
				// checks below.
				PreconditionChecker.getInstance().check();

				// Only Disposed and Invalidated are rejected; every other state falls through, and
				// the state name becomes the exception message.
				switch (state.getStateId()) {
				case Disposed:
				case Invalidated:
					throw new IllegalStateException(state.getStateId().name());
				}

				/*
				 * Check parameters
				 */
				if (!clientInfo.isValidForAuthorize()) {
					throw new IllegalArgumentException();
				}

				// A null or empty login entrance id is rejected because it is set as the service
				// entity in the authorization URI.
				if (TextUtils.isEmpty(loginEntranceId)) {
					throw new IllegalArgumentException();
				}
			}

			protected Bundle runTask(DelegateTask.State state) throws OperationCanceledException, NpamException {
	        	/*
	        	 * Show the credentials dialog.
	        	 */
	        	if (activity == null) {
	        		// The activity is checked here, inside the task, so a null activity fails at
	        		// run time with the NO_ACTIVITY reason code.
	        		throw new NpamReasonCodeException(CommonReasonCode.NO_ACTIVITY);
	        	}
	        	// Blocks until the browser activity returns; a null result is turned into a
	        	// cancellation by extractAuthCode.
	        	Bundle resultBundle = startActivityAndWait(activity, getBrowserActivity(), authUri);
	        	// The code is returned as is. There is no token exchange, no token-store write and
	        	// no state change, because handleResult passes the bundle through.
	        	return buildTokenBundle(extractAuthCode(resultBundle));
			}

			protected Bundle handleError(DelegateTask.State state, Exception exception) throws Exception {
				// The same authUri is handed over so the error bundle can carry an intent that
				// reopens this authorization page.
				return buildErrorBundle(state, exception, authUri);
			}

			protected Bundle handleResult(DelegateTask.State state, Bundle result) {
				return result;
			}
		});
	}


	/** {@inheritDoc} */
	@Override
	public AccountManagerFuture<Bundle> getAuthToken(final boolean isSwitchUser,
			final Activity activity, final String clientId, final String clientSecret,
			final String redirectUri, final String scope, final String loginEntranceId,
			Bundle loginExtras, final AccountManagerCallback<Bundle> callback,
			final Handler handler) throws InvalidInstanceException {

		checkValidInstance();

		final String serviceUrl = getServiceUrl();
		// The client secret is included here, so the precondition uses the stricter isValid check.
		final OAuthClientInfo clientInfo = new OAuthClientInfo(clientId, clientSecret, scope, redirectUri);
		final VersaOAuthClientOption clientOption = new VersaOAuthClientOption();
		clientOption.setServiceEntity(loginEntranceId);
		clientOption.setDuid(getDuid(loginExtras));
		clientOption.setQueryExtras(loginExtras);

		// This method always uses the plain authorization URI, never the prompt variant.
		final Uri authUri = VersaUtils.createAuthorizationUri(
							serviceUrl, "code", clientInfo, clientOption, String.valueOf(hashCode()));
		return startTask(new DelegateTask(getContext(), callback, getCallbackHandler(handler)){
			@Override
			protected Object onResult(DelegateTask.State state, Object result) {
				return handleResult(state, (Bundle)result);
			}

			@Override
			protected Object onError(DelegateTask.State state, Exception exception) throws Exception {
				return handleError(state, exception);
			}

			@Override
			protected Object execute(DelegateTask.State state) throws OperationCanceledException, NpamException {
				return runTask(state);
			}

			@Override
			protected void checkPrecondition(DelegateTask.State state) throws IllegalStateException, NpamException {
				PreconditionChecker.getInstance().check();

				switch (state.getStateId()) {
				case Disposed:
				case Invalidated:
					throw new IllegalStateException(state.getStateId().name());
				}

				/*
				 * Check parameters
				 */
				if (!clientInfo.isValid()) {
					throw new IllegalArgumentException();
				}

				if (TextUtils.isEmpty(loginEntranceId)) {
					throw new IllegalArgumentException();
				}

			}

			protected Bundle runTask(DelegateTask.State state) throws OperationCanceledException, NpamException {
		    	OAuthToken token = null;

		    	// Unless switching users, a silent refresh is tried first, and the browser is
		    	// shown only if no token results.
		    	if (!isSwitchUser) {
				    // Try to sign in with the stored refresh token
					String user = getTokenStore().findUser(serviceUrl);
					// The refresh token is looked up by service URL, user, client id, redirect URI
					// and entrance id; a change in any of these finds no token and leads to the
					// browser flow.
					String refreshToken = getTokenStore().getRefreshToken(serviceUrl, user, clientId, redirectUri, loginEntranceId);
					// The socket factory is fetched even when no refresh token exists; it is used
					// only if the refresh call runs.
					SSLSocketFactory sslSocketFactory = getSslSocketFactoryForUrl(serviceUrl);

					if (!TextUtils.isEmpty(refreshToken)) {
						try {
							token = VersaUtils.retrieveTokenByRefreshToken(
									serviceUrl, clientInfo, clientOption, refreshToken, sslSocketFactory);
						} catch (VersaException e) {
							// A refresh failure whose reason code spec asks for an intent is
							// swallowed, leaving token null so the browser flow runs below. Any
							// other VersaException propagates to handleError.
							if (!shouldReturnIntent(e)) {
								throw e;
							}
						}
					}
				}

				// token is still null here when switching user, when no refresh token was stored,
				// or when a refresh failure was swallowed above.
				if (token == null) {
					/*
					 * User needs to login
					 */
					
					/*
					 * Show the credentials dialog.
					 */
					if (activity == null) {
						throw new NpamReasonCodeException(CommonReasonCode.NO_ACTIVITY);
					}
					// Any cancel result from the browser surfaces from extractAuthCode as
					// OperationCanceledException.
					Bundle resultBundle = startActivityAndWait(activity, getBrowserActivity(), authUri);
					String grantCode = extractAuthCode(resultBundle);

					// This fetch happens only on the browser path, because the variable in the
					// refresh branch is out of scope here.
					SSLSocketFactory sslSocketFactory = getSslSocketFactoryForUrl(serviceUrl);

					// Retrieve tokens by grant code
					token = VersaUtils.retrieveTokenByGrantCode(
									serviceUrl, clientInfo, clientOption, grantCode, sslSocketFactory);
				}

				VersaCheckTokenData checkTokenData;
				try {
					// verifyAccessToken supplies the account name and digest used below.
					// NoSuchAlgorithmException is wrapped with a fixed reason code so it leaves
					// runTask as an NpamException.
					checkTokenData = VersaUtils.verifyAccessToken(serviceUrl, clientInfo, token.accessToken);
				} catch (NoSuchAlgorithmException e) {
					throw new NpamReasonCodeException(-2146566143, e);
				}
		    	

		    	// Store current user name
		    	setCurrentUser(checkTokenData.digest);

		    	// Store the user's account refresh token
		    	getTokenStore().putRefreshToken(
						serviceUrl, checkTokenData.digest, clientId, redirectUri, loginEntranceId, token.refreshToken);

		        // Before this return the digest becomes the current user and the token's refresh
		        // token is stored under it; on the refresh path the newly returned refresh token
		        // is written back.
		        return buildResultBundle(token, checkTokenData);
			}

			protected Bundle handleError(DelegateTask.State state, Exception exception) throws Exception {
				// Errors from the refresh, browser or verify steps all get the authorization URI
				// as their possible recovery intent.
				return buildErrorBundle(state, exception, authUri);
			}

			protected Bundle handleResult(DelegateTask.State state, Bundle result) {
				// runTask always sets the flag to true, so every normal result moves the state to
				// SignedIn.
				if (result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT)) {
					state.changeState(DelegateStateId.SignedIn, null);
				}
				return result;
			}
		});
	}


	/** {@inheritDoc} */
	@Override
	public AccountManagerFuture<Bundle> signInAsAnotherUser(
			final Activity activity, final String clientId, final String clientSecret,
			final String redirectUri, final String scope, final String loginEntranceId,
			Bundle loginExtras, final AccountManagerCallback<Bundle> callback, final Handler handler) throws InvalidInstanceException {

		checkValidInstance();

		final String serviceUrl = getServiceUrl();
		final OAuthClientInfo clientInfo = new OAuthClientInfo(clientId, clientSecret, scope, redirectUri);
		final VersaOAuthClientOption clientOption = new VersaOAuthClientOption();
		clientOption.setServiceEntity(loginEntranceId);
		clientOption.setDuid(getDuid(loginExtras));
		clientOption.setQueryExtras(loginExtras);

		final Uri authUri = VersaUtils.createSignInAsAnotherUserUri(
						serviceUrl, "YOUR_SIGN_IN_APP_ID", "code", clientInfo, clientOption, String.valueOf(hashCode()));
		return startTask(new DelegateTask(getContext(), callback, getCallbackHandler(handler)){
			@Override
			protected Object onResult(DelegateTask.State state, Object result) {
				return handleResult(state, (Bundle)result);
			}

			@Override
			protected Object onError(DelegateTask.State state, Exception exception) throws Exception {
				return handleError(state, exception);
			}

			@Override
			protected Object execute(DelegateTask.State state) throws OperationCanceledException, NpamException {
				return runTask(state);
			}

			@Override
			protected void checkPrecondition(DelegateTask.State state) throws IllegalStateException, NpamException {
				PreconditionChecker.getInstance().check();

				switch (state.getStateId()) {
				case Disposed:
				case Invalidated:
					throw new IllegalStateException(state.getStateId().name());
				}

				/*
				 * Check parameters
				 */
				if (!clientInfo.isValid()) {
					throw new IllegalArgumentException();
				}

				if (TextUtils.isEmpty(loginEntranceId)) {
					throw new IllegalArgumentException();
				}

				// Unlike getAuthToken, a null activity is rejected in the precondition, before the
				// task executes.
				if (activity == null) {
					throw new NpamReasonCodeException(CommonReasonCode.NO_ACTIVITY);
				}
			}

			protected Bundle runTask(DelegateTask.State state) throws OperationCanceledException, NpamException {
				/*
				 * Show the credentials dialog.
				 */
				Bundle resultBundle = startActivityAndWait(activity, getBrowserActivity(), authUri);
				// No stored refresh token is tried; this flow always goes through the browser and
				// the grant-code exchange.
				String grantCode = extractAuthCode(resultBundle);

				SSLSocketFactory sslSocketFactory = getSslSocketFactoryForUrl(serviceUrl);

				// Retrieve tokens by grant code
				OAuthToken token = VersaUtils.retrieveTokenByGrantCode(
								serviceUrl, clientInfo, clientOption, grantCode, sslSocketFactory);

				VersaCheckTokenData checkTokenData;
				try {
					checkTokenData = VersaUtils.verifyAccessToken(serviceUrl, clientInfo, token.accessToken);
				} catch (NoSuchAlgorithmException e) {
					throw new NpamReasonCodeException(-2146566143, e);
				}

		    	// Store current user name
		    	setCurrentUser(checkTokenData.digest);

		    	// Store the user's account refresh token
		    	getTokenStore().putRefreshToken(
						serviceUrl, checkTokenData.digest, clientId, redirectUri, loginEntranceId, token.refreshToken);

		        // As in getAuthToken, the current user and the stored refresh token are replaced
		        // before the result bundle is built.
		        return buildResultBundle(token, checkTokenData);
			}

			protected Bundle handleError(DelegateTask.State state, Exception exception) throws Exception {
				return buildErrorBundle(state, exception, authUri);
			}

			protected Bundle handleResult(DelegateTask.State state, Bundle result) {
				// The explicit default false behaves like the one-argument getBoolean, because a
				// missing key reads as false either way.
				if (result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT, false)) {
					state.changeState(DelegateStateId.SignedIn, null);
				}
				return result;
			}
		});
	}


	/** {@inheritDoc} */
	@Override
	public AccountManagerFuture<Boolean> signOut(
			final Activity activity, final String clientId, final String clientSecret,
			final AccountManagerCallback<Boolean> callback, final Handler handler) throws InvalidInstanceException {
		// No URI is built up front; the sign-out URI is created inside runTask, and only when a
		// user is signed in.
		checkValidInstance();

		final String serviceUrl = getServiceUrl();

		// The future yields a Boolean: true when the browser sign-out page was shown, false
		// otherwise.
		return startTask(new DelegateTask(getContext(), callback, getCallbackHandler(handler)){
			@Override
			protected Object onResult(DelegateTask.State state, Object result) {
				return handleResult(state, (Boolean)result);
			}

			@Override
			protected Object onError(DelegateTask.State state, Exception exception) throws Exception {
				return handleError(state, exception);
			}

			@Override
			protected Object execute(DelegateTask.State state) throws OperationCanceledException, NpamException {
				return runTask(state);
			}

			@Override
			protected void checkPrecondition(DelegateTask.State state) throws IllegalStateException, NpamException {
				PreconditionChecker.getInstance().check();

				switch (state.getStateId()) {
				case Disposed:
				case Invalidated:
					throw new IllegalStateException(state.getStateId().name());
				}

				/*
				 * Check parameters
				 */
				if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret)) {
					// Both the client id and the client secret are required; no scope, redirect
					// URI or entrance id is used for sign-out.
					throw new IllegalArgumentException();
				}
			}

			protected Boolean runTask(DelegateTask.State state) throws OperationCanceledException, NpamException {
			   	// Use web to load the logout uri if the user has signed in before.
				if (!TextUtils.isEmpty(getCurrentUser())) {
					// This branch is reached only when a current user is recorded, so the activity
					// is required only in that case.
					if (activity == null) {
						throw new NpamReasonCodeException(CommonReasonCode.NO_ACTIVITY);
					}
					// Scope and redirect URI are null because the sign-out URI needs only the
					// client credentials.
					OAuthClientInfo clientInfo = new OAuthClientInfo(clientId, clientSecret, null, null);
					VersaOAuthClientOption clientOption = new VersaOAuthClientOption();
					clientOption.setDuid(getDuid());
					// Because this code runs inside the anonymous DelegateTask, hashCode() here is
					// the task's hash, not the delegate's.
					Uri logoutUri = VersaUtils.createSignOutUri(
									serviceUrl, clientInfo, clientOption, String.valueOf(hashCode()));
					
					// The browser result is not examined; reaching this line after the activity
					// returns is enough to report true.
					startActivityAndWait(activity, getBrowserActivity(), logoutUri);
					return true;
				} else {
					// With no current user nothing is shown, yet handleResult still clears local
					// state.
					return false;
				}
			}

			// Runs for both true and false results: it clears the current user, clears the whole
			// token store and sets SignedOut.
			protected Boolean handleResult(DelegateTask.State state, Boolean result) {
            	// Store current user name
            	setCurrentUser(null);

            	// Remove stored refresh tokens if exists
            	getTokenStore().clear();

				state.changeState(DelegateStateId.SignedOut, null);

				return result;
			}

			protected Boolean handleError(DelegateTask.State state, Exception exception) throws Exception {
            	/*
            	 * Return immediately if not signed in
            	 */
                if (!isSignedIn()) {
                	// When not signed in, any exception, NpamException or not, turns into false
                	// with no local cleanup and no state change.
                	return false;
                }

            	// Store current user name
            	setCurrentUser(null);

            	// Remove stored refresh tokens if exists
            	getTokenStore().clear();

				state.changeState(DelegateStateId.SignedOut, null);

				// Local sign-out has already happened at this point. An NpamException is then
				// reported as false, while any other exception is rethrown to the caller.
				if (exception instanceof NpamException) {
					return false;
				} else {
					throw exception;
				}
			}
		});
	}


	/** {@inheritDoc} */
	@Override
	public AccountManagerFuture<Bundle> refreshAuthToken(
			final String clientId, final String clientSecret, final String redirectUri,
			final String scope, final String loginEntranceId, Bundle loginExtras,
			final AccountManagerCallback<Bundle> callback, final Handler handler) throws InvalidInstanceException {

		checkValidInstance();

		final String serviceUrl = getServiceUrl();
		final OAuthClientInfo clientInfo = new OAuthClientInfo(clientId, clientSecret, scope, redirectUri);
		final VersaOAuthClientOption clientOption = new VersaOAuthClientOption();
		clientOption.setServiceEntity(loginEntranceId);
		clientOption.setDuid(getDuid(loginExtras));
		clientOption.setQueryExtras(loginExtras);

		final Uri authUri = VersaUtils.createAuthorizationUri(
						serviceUrl, "code", clientInfo, clientOption, String.valueOf(hashCode()));
		return startTask(new DelegateTask(getContext(), callback, getCallbackHandler(handler)){
			@Override
			protected Object onResult(DelegateTask.State state, Object result) {
				return handleResult(state, (Bundle)result);
			}

			@Override
			protected Object onError(DelegateTask.State state, Exception exception) throws Exception {
				return handleError(state, exception);
			}

			@Override
			protected Object execute(DelegateTask.State state) throws OperationCanceledException, NpamException {
				return runTask(state);
			}

			@Override
			protected void checkPrecondition(DelegateTask.State state) throws IllegalStateException, NpamException {
				PreconditionChecker.getInstance().check();

				switch (state.getStateId()) {
				case Disposed:
				case Invalidated:
				// SignedOut is also rejected here, so a refresh requires a prior sign-in state.
				case SignedOut:
					throw new IllegalStateException(state.getStateId().name());
				}

				/*
				 * Check parameters
				 */
				if (!clientInfo.isValid()) {
					throw new IllegalArgumentException();
				}

				if (TextUtils.isEmpty(loginEntranceId)) {
					throw new IllegalArgumentException();
				}

			}

			protected Bundle runTask(DelegateTask.State state) throws OperationCanceledException, NpamException {
				// The user key comes from getCurrentUser() rather than findUser, so it matches the
				// digest stored by the last successful sign-in.
				String refreshToken = getTokenStore().getRefreshToken(serviceUrl, getCurrentUser(), clientId, redirectUri, loginEntranceId);

				if (TextUtils.isEmpty(refreshToken)) {
					// With no stored refresh token the task fails with NO_REFRESH_TOKEN; there is
					// no browser fallback.
					throw new NpamReasonCodeException(CommonReasonCode.NO_REFRESH_TOKEN);
				}

				SSLSocketFactory sslSocketFactory = getSslSocketFactoryForUrl(serviceUrl);

				// Any VersaException from the refresh call propagates unchanged to handleError.
				OAuthToken token = VersaUtils.retrieveTokenByRefreshToken(
								serviceUrl, clientInfo, clientOption, refreshToken, sslSocketFactory);

				VersaCheckTokenData checkTokenData;
				try {
					checkTokenData = VersaUtils.verifyAccessToken(serviceUrl, clientInfo, token.accessToken);
				} catch (NoSuchAlgorithmException e) {
					throw new NpamReasonCodeException(-2146566143, e);
				}

				// Unlike getAuthToken, neither the current user nor the stored refresh token is
				// updated, and handleResult leaves the state unchanged.
				return buildResultBundle(token, checkTokenData);
			}

			protected Bundle handleError(DelegateTask.State state, Exception exception) throws Exception {
				// authUri is built in this method only so an error bundle can offer an intent to
				// authorize again in the browser.
				return buildErrorBundle(state, exception, authUri);
			}

			protected Bundle handleResult(DelegateTask.State state, Bundle result) {
				return result;
			}
		});
	}


	/**
	 * Extracts the authorize code from the result bundle.
	 * 
	 * @param resultBundle
	 *            The result bundle.
	 * @return The retrieved code.
	 * @throws OperationCanceledException
	 *             If no result or cancel operation is returned.
	 * @throws NpamException
	 *             If needed.
	 */
	protected static String extractAuthCode(Bundle resultBundle) throws OperationCanceledException, NpamException {
		String grantCode;
		try {
			// A null bundle means the activity returned no result; this OperationCanceledException
			// is not caught by the handlers below.
			if (resultBundle == null) {
				throw new OperationCanceledException();
			}
			// The returned URI string is read from a fixed key and parsed into a Uri from which
			// the parser reads the response.
			Uri resultUri = Uri.parse(resultBundle.getString("MPc"));

			OAuthResponseParser parser = OAuthResponseParserUtils.newParser(resultUri);
			// Failures reported here as VersaServerException or AccountWebAppException go to the
			// matching catch blocks below.
			OAuthResponseParserUtils.verifyFromAccountWebApp(parser, 302);

			try {
				grantCode = parser.getCode();
				if (TextUtils.isEmpty(grantCode)) {
					// A response without a code is a protocol error with the same codes used when
					// parsing fails, so both cases look alike to callers.
					throw new VersaProtocolException(302, 2);
				}
			} catch (OAuthResponseParserException e) {
				// The parser exception is kept as the cause while using the same error codes as
				// the missing-code case.
				throw new VersaProtocolException(302, 2, e);
			}
		} catch (VersaServerException e) {
			/*
			 * Determine from the reason code whether the user cancelled the
			 * operation.
			 */
			int reasonCode = CommonReasonCode.makeReasonCode(
							CommonReasonCode.VERSA_SERVER, e.getErrorCode());
			// The server error code is combined with the VERSA_SERVER category. If the result
			// counts as a user cancel, the caller sees OperationCanceledException instead of an
			// error.
			if (CommonReasonCode.isUserCancel(reasonCode)) {
				throw new OperationCanceledException();
			} else {
				throw e;
			}
		} catch (AccountWebAppException e) {
			/*
			 * A PDR error code that marks a user cancel is reported as
			 * OperationCanceledException, otherwise the exception is re-thrown.
			 */
			int reasonCode = CommonReasonCode.makeReasonCode(
							CommonReasonCode.ACCOUNT_WEB_APP, e.getPdrErrorCode());
			// The same cancel mapping, but the code comes from getPdrErrorCode and is combined
			// with the ACCOUNT_WEB_APP category.
			if (CommonReasonCode.isUserCancel(reasonCode)) {
				throw new OperationCanceledException();
			} else {
				throw e;
			}
		}

		// The code reaches this line only after a non-empty value was read, so callers never
		// receive null or an empty string.
		return grantCode;
	}


	/**
	 * Checks if to return intent to AccountManagerCallback.
	 * 
	 * @param e
	 *            The received exception
	 * @return Returns <code>true</code> to return an Intent to
	 *         AccountManagerCallback, or <code>false</code> for not.
	 */
	private static boolean shouldReturnIntent(VersaException e) {
		try {
			// The exception is turned into a bundle, and its reason code is read back from a fixed
			// key to look up its spec.
			Bundle bundle = ExceptionBundler.toBundle(e);
			return CommonReasonCodeSpec.lookupReasonCodeSpec(bundle.getInt("9qz")).isReturnIntentInAuthenticator();
		} catch (Exception ex) {
			// Any failure to classify the exception returns false, which makes getAuthToken
			// rethrow the original refresh error.
			return false;
		}
	}


	/**
	 * Builds the error bundle and sets the specified intent into the result.
	 * 
	 * @param state
	 *            the currently switched state
	 * @param exception
	 *            the currently occurred exception.
	 * @param intentUri
	 *            the uri which generates the intent
	 * @return Returns the Bundle instance.
	 * @throws Exception
	 *             the re-thrown exception.
	 */
	private static Bundle buildErrorBundle(
			@SuppressWarnings("unused") DelegateTask.State state, Exception exception, Uri intentUri) throws Exception {

		// Unlike shouldReturnIntent there is no catch, so an exception from bundling or lookup
		// leaves onError in place of a bundle.
		Bundle bundle = ExceptionBundler.toBundle(exception);

		if (CommonReasonCodeSpec.lookupReasonCodeSpec(bundle.getInt("9qz")).isReturnIntentInAuthenticator()) {
			// The intent is put under KEY_INTENT, where AccountManager callers look for an intent
			// to start so the user can continue in the browser.
			bundle.putParcelable(AccountManager.KEY_INTENT, createViewIntent(intentUri));
		}

		return bundle;
	}


	/**
	 * Creates an Intent to open the browser with the specified uri.
	 * 
	 * @param intentUri
	 *            the uri which generates the intent.
	 * @return Returns the Intent instance, which is not null.
	 */
	private static Intent createViewIntent(Uri intentUri) {
		// The intent names no component or package, so the system picks the activity that handles
		// the URI.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(intentUri);
		return intent;
	}


	/**
	 * Gets the browser activity class.
	 * 
	 * @return Returns the browser activity class which is not null.
	 */
	private Class<? extends Activity> getBrowserActivity() {
		// Non-null because the constructor throws when no class was found.
		return this.browserActivityClass;
	}


}
