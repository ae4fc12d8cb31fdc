/*
 * Base JavaScript bridge that stores callback scripts from the page and later runs them on the UI
 * thread through a JavascriptExecuter. checkAuthentication answers at once with session JSON when
 * the client is authenticated. It answers with an empty object when no login can still happen, and
 * otherwise keeps the callback until WebViewInterfaceEventHandler re-runs the check on the first
 * close of the authentication flow. Callbacks reach the page only after setJavascriptExecuter has
 * been called; until then they are logged and dropped.
 */
package com.calranor.playground.presentation.web;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.calranor.playground.EventHandlerInterface;
import com.calranor.playground.Facade;
import com.calranor.playground.Flows;
import com.calranor.playground.presentation.PlaygroundManager;

/** Protected WebViewInterface implementation (access to internal data). */
public class WebViewInterface
{
    protected Activity m_activity;

    /** Authentication/friends list/logout properties. */
    protected String m_launchAuthenticationCallback = null;
    protected String m_launchFriendsCallback = null;
    protected String m_checkAuthenticationCallback = null;
    protected String m_logoutCallback = null;

    /**
     * Set when the authentication flow first closes; while it is false and flows are running,
     * checkAuthenticationImpl defers its answer.
     */
    protected boolean m_autoLoginFinished;

    JavascriptExecuter m_jsExecuter = null;

	public WebViewInterface(Context _context)
	{
		// The context must be an Activity; any other Context throws ClassCastException here.
		m_activity = (Activity)_context;
		m_autoLoginFinished = false;


	}

	public void close()
	{
	}

	/** Forces the playground client to check the authentication state. */
	@android.webkit.JavascriptInterface
	public void checkAuthentication(java.lang.String _checkAuthenticationCallback) {
		Log.i("Playground", "js is invoking checkAuthentication");
		m_checkAuthenticationCallback = _checkAuthenticationCallback;
		checkAuthenticationImpl();
	}

	/** Forces the playground client to send an event. */
	@android.webkit.JavascriptInterface
	public void sendEvent(final java.lang.String name, final java.lang.String jsonString) {
		Log.i("Playground", "js is invoking sendEvent");

		m_activity.runOnUiThread(new Runnable(){
			public void run() {
				Facade facade = PlaygroundManager.getFacade();
				facade.GetAnalyticsClient().SendEvent(name, jsonString);
			}});
    }

    protected String getSessionInfo() {
		// Stays null when the client is not authenticated or building the JSON throws, and callers
		// read null as no session.
		String sessionInfoJson = null;
		com.calranor.playground.Facade facade = com.calranor.playground.presentation.PlaygroundManager.getFacade();
		if (facade.GetAuthenticationClient().IsAuthenticated()) {
			com.calranor.playground.SessionInfo sessionInfo = facade.GetAuthenticationClient().GetSessionInfo();
			// This variable must be json sessionInfo
			org.json.JSONObject sessionInfoJsonObj;
			try {
				sessionInfoJsonObj = new org.json.JSONObject("{}");
				sessionInfoJsonObj.put("ticket", sessionInfo.GetTicket());
				sessionInfoJsonObj.put("sessionId", sessionInfo.GetSessionId());
				sessionInfoJsonObj.put("userId", sessionInfo.GetUserId().GetString());
				sessionInfoJsonObj.put("nameOnPlatform", sessionInfo.GetNameOnPlatform());
				sessionInfoJsonObj.put("environment", sessionInfo.GetEnvironmentName());

				// Placeholder timestamp.
				sessionInfoJsonObj.put("timeStamp", 0);
				sessionInfoJson = sessionInfoJsonObj.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sessionInfoJson;
	}

	protected void checkAuthenticationImpl()
	{
		String sessionInfoJson = getSessionInfo();
		if ( sessionInfoJson != null)
		{
			invokeCallback(m_checkAuthenticationCallback, sessionInfoJson);
		}
		else
		{
			// Not authenticated: answer with an empty result only if auto-login is over or no flow
			// is running; otherwise keep the callback for OnFlowClosed.
			if ( (m_autoLoginFinished || !PlaygroundManager.getFacade().GetFlowsClient().FlowsRunning()) )
			{
				invokeCallback(m_checkAuthenticationCallback);
			}
		}
	}
	
	public void invokeCallback(final String _callbackScript) {
		invokeCallback(_callbackScript, "{}");
	}
	
	public void invokeCallback(final String _callbackScript, final String _param) {
		if (_callbackScript != null)
		{
			m_activity.runOnUiThread(new Runnable(){
    		public void run() {	
					// Every {result} token is replaced, so onAuth({result}) with param {} runs as
					// javascript: onAuth({}).
					String resultScript = _callbackScript.replace("{result}", _param);
					if( m_jsExecuter != null )
					{
						Log.i("Playground", "Executing javascript -- " + _callbackScript);
						m_jsExecuter.runJavascript("javascript: " + resultScript);
					}
					else
					{
						Log.e("Playground", "No javascript executer is set!");
					}
				}});
		}
	}
    	
	public void setJavascriptExecuter(JavascriptExecuter jsExecuter)
	{
	    m_jsExecuter = jsExecuter;
	}
	
	public class WebViewInterfaceEventHandler extends EventHandlerInterface {
		public void OnFlowClosed(Flows anFlow, boolean anIsInterruption)
		{
			switch (anFlow)
			{
				case kAuthenticationFlow:
					// Once m_autoLoginFinished is set, later closes skip this block, and the
					// callback is cleared so it is answered at most once from here.
					if (!m_autoLoginFinished)
					{
						m_autoLoginFinished = true;
						if (m_checkAuthenticationCallback != null)
						{ 
							checkAuthenticationImpl();
							m_checkAuthenticationCallback = null;
						}
					}
					
					break;
			}
		}
	}

	/**
	 * Receives the full script, already prefixed with javascript:.
	 */
	public interface JavascriptExecuter{
		void runJavascript(String javascript);
	}
} // WebViewInterface
