/*
 * A lazily created singleton that hands out one shared authentication display controller built
 * with the stored activity. setActivity must be called before the first create and before any
 * destroy, because both use that activity. Repeated creates return the same controller and ignore
 * the new callback. Destroy clears the reference on the UI thread, so the next create builds a
 * fresh controller.
 */
package com.calranor.playground.presentation;

import android.app.Activity;
import android.util.Log;

import com.calranor.playground.AuthenticationDisplayControllerInterface;
import com.calranor.playground.DisplayCallbackInterface;
import com.calranor.playground.DisplayControllerFactoryInterface;
import com.calranor.playground.presentation.authentication.AuthenticationDisplayController;

public class DisplayControllerFactory extends DisplayControllerFactoryInterface {

	private static DisplayControllerFactory m_instance = null;

	private Activity m_activity;

	public static DisplayControllerFactory instance() {
		if (m_instance == null) {
			m_instance = new DisplayControllerFactory();
		}
		return m_instance;
	}

	public static void releaseInstance() {
		// Calls the inherited delete, then drops the static reference so the next instance() call
		// builds a new object.
		m_instance.delete();
		m_instance = null;
	}

	public void setActivity(Activity activity) {
		m_activity = activity;
	}

	/**
	 * Null until the first create and again after a destroy has run on the UI thread.
	 */
	public AuthenticationDisplayController m_authenticationDisplayController = null;

	private Runnable m_runnableDestroyAuthenticationDisplayController = null;

	private DisplayControllerFactory() {
		m_authenticationDisplayController = null;

		// Built once here and reused by every destroy request.
		m_runnableDestroyAuthenticationDisplayController = new Runnable() {
			@Override
			public void run() {
				Log.v("Playground", "removing reference to authentication display controller...");
				m_authenticationDisplayController = null;
			}
		};
	}

	@Override
	public final AuthenticationDisplayControllerInterface CreateAuthenticationDisplayController(DisplayCallbackInterface callback) {
		if (m_authenticationDisplayController == null) {
			m_authenticationDisplayController = new AuthenticationDisplayController(m_activity, callback);
		}
		return m_authenticationDisplayController;
	}

	@Override
	public final void DestroyAuthenticationDisplayController(AuthenticationDisplayControllerInterface controller) {
		// The reference is cleared on the UI thread
		m_activity.runOnUiThread(m_runnableDestroyAuthenticationDisplayController);
	}

	public void UpdateFromPresentation() {
		// Does nothing when no controller is held, such as before the first create or after a
		// destroy.
		if (m_authenticationDisplayController != null) {
			m_authenticationDisplayController.UpdateFromPresentation();
		}
	}
}
