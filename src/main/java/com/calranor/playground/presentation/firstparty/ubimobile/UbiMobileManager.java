/*
 * Static bridge to the Ubimobile toolkit. init chooses the environment that every later toolkit
 * call uses. checkLogin fetches and saves an access token and reports the outcome as a boolean.
 * login hands the kept token to the caller, and removeToken deletes the stored token. Each handler
 * answers through OnSuccess; checkLogin conveys failure only as false.
 */
package com.calranor.playground.presentation.firstparty.ubimobile;

import android.app.Activity;
import android.util.Log;

import com.calranor.playground.ExternalAccountInfo;
import com.calranor.playground.FirstPartyCheckLogin;
import com.calranor.playground.FirstPartyLogin;
import com.calranor.playground.UbiMobileRemoveToken;

import ubisoft.mobile.UbimobileToolkit;

public class UbiMobileManager {
	/**
	 * Set only by a successful checkLogin; a failed checkLogin and removeToken clear it. login
	 * hands over this value, which is null when no such token is kept.
	 */
	private static String m_token = null;
	
	/**
	 * Stays PROD until init is called with useUat true.
	 */
	public static UbimobileToolkit.UbiservicesEnvironment m_environment = UbimobileToolkit.UbiservicesEnvironment.PROD;

	public static void setLaunchActivity(Activity activity) {
		UbimobileToolkit.init(activity);
	}

	static public void init(boolean useUat) {
		m_environment = (useUat) ? UbimobileToolkit.UbiservicesEnvironment.UAT :
				UbimobileToolkit.UbiservicesEnvironment.PROD;
	}

	public static void checkLogin(FirstPartyCheckLogin firstPartyCheckLogin) {
		boolean loggedIn = false;
		// Cleared first, so a failed fetch or save never leaves an older token for login.
		m_token = null;

		String token = UbimobileToolkit.ubimobileAccessToken_get(m_environment);
		if (token != null && !token.isEmpty()) {
			// A token counts as logged in only when the save succeeds. A null or empty token, or a
			// failed save, yields false.
			if (!UbimobileToolkit.ubimobileAccessToken_save(m_environment, token)) {
				Log.e("Playground", "Unable to save the ubimobile access token.");
			} else {
				loggedIn = true;
				m_token = token;
			}
		} else {
			Log.e("Playground", "Unable to get an ubimobile access token.");
		}

		firstPartyCheckLogin.GetCallback().OnSuccess(loggedIn);
	}

	public static void login(FirstPartyLogin firstPartyLogin) {
		ExternalAccountInfo externalAccountInfo = new ExternalAccountInfo();
		externalAccountInfo.setToken(m_token);
		firstPartyLogin.GetCallback().OnSuccess(externalAccountInfo);
	}

	public static void removeToken( UbiMobileRemoveToken ubiMobileRemoveToken) {
		UbimobileToolkit.ubimobileAccessToken_delete(m_environment);
		m_token = null;
		ubiMobileRemoveToken.GetCallback().OnSuccess();
	}
}
