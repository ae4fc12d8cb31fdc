package com.calranor.playground.facebook;

import android.app.Activity;
import android.content.Intent;

/**
 * Static side of the Facebook first party: FirstPartyBinder hands it the launch activity, the activity results and
 * the user's cancel of the login page.
 */
public class FacebookManager {
	private static Activity m_activity = null;

	public static void setLaunchActivity(Activity activity) {
		m_activity = activity;
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No Facebook login has been started from m_activity, so no result belongs to it.
	}

	public static void onCancelLogin() {
		// No Facebook login is pending, so there is nothing to cancel.
	}
}
