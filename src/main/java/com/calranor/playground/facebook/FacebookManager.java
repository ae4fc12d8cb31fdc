package com.calranor.playground.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calranor.playground.CommonDisplayEventType;
import com.calranor.playground.DisplayCallbackInterface;
import com.calranor.playground.DisplayEvent;
import com.calranor.playground.ExternalAccountInfo;
import com.calranor.playground.FirstPartyCheckLogin;
import com.calranor.playground.FirstPartyLogin;
import com.calranor.playground.presentation.R;
import com.facebook.login.FacebookLoginService;

/**
 * Static side of the Facebook first party: FirstPartyBinder hands it the launch activity, the root view, the activity
 * results and the user's cancel of the login page. A login goes through the Facebook app when one answers its
 * action (started for a result from the launch activity), else through the service's login page in a web view in
 * FirstPartyLoginView's container; the token it gives is handed to the SDK's FirstPartyLogin.
 */
public class FacebookManager {
	static final int REQUEST_CODE = 0xFACE;
	static final String REDIRECT_URI = "playground-facebook://login";

	private static Activity m_activity = null;
	private static ViewGroup m_rootView = null;
	private static DisplayCallbackInterface m_displayCallback = null;
	private static FirstPartyLogin m_pendingLogin = null;
	/** The token of the last sign-in; the player stays signed in to Facebook while the service accepts it. */
	private static String m_token = null;

	public static void setLaunchActivity(Activity activity) {
		m_activity = activity;
	}

	public static void setRootView(ViewGroup rootView) {
		m_rootView = rootView;
	}

	static void bindDisplayCallback(DisplayCallbackInterface callback) {
		m_displayCallback = callback;
	}

	static void checkLogin(FirstPartyCheckLogin firstPartyCheckLogin) {
		firstPartyCheckLogin.GetCallback().OnSuccess(m_token != null && FacebookLoginService.profile(m_token) != null);
	}

	static void login(FirstPartyLogin firstPartyLogin) {
		m_pendingLogin = firstPartyLogin;
		if (m_token != null && FacebookLoginService.profile(m_token) != null) {
			signedIn(m_token);
			return;
		}
		Intent app = new Intent(FacebookLoginService.ACTION_LOGIN);
		if (m_activity.getPackageManager().resolveActivity(app, 0) != null) {
			m_activity.startActivityForResult(app, REQUEST_CODE);
			return;
		}
		ViewGroup container = (ViewGroup) m_rootView.findViewById(R.id.firstparty_webview_container);
		WebView webView = new WebView(container.getContext());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(REDIRECT_URI)) {
					return false;
				}
				signedIn(Uri.parse(url.replace('#', '?')).getQueryParameter(FacebookLoginService.EXTRA_TOKEN));
				return true;
			}
		});
		container.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webView.loadUrl(FacebookLoginService.loginUrl(REDIRECT_URI));
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || m_pendingLogin == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			signedIn(data.getStringExtra(FacebookLoginService.EXTRA_TOKEN));
		} else {
			onCancelLogin();
		}
	}

	/** The player left the login: the SDK's flow goes back, and a later answer of the page is dropped. */
	public static void onCancelLogin() {
		if (m_pendingLogin != null) {
			m_pendingLogin = null;
			m_displayCallback.OnDisplayEvent(new DisplayEvent(CommonDisplayEventType.kOnCancel.swigValue()));
		}
	}

	private static void signedIn(String token) {
		FirstPartyLogin login = m_pendingLogin;
		if (login == null) {
			return;
		}
		// A token that the service refuses ends in the SDK's error, and the screen stays for the player to leave.
		if (FacebookLoginService.profile(token) != null) {
			m_pendingLogin = null;
		}
		m_token = token;
		ExternalAccountInfo externalAccountInfo = new ExternalAccountInfo();
		externalAccountInfo.setToken(token);
		login.GetCallback().OnSuccess(externalAccountInfo);
	}
}
