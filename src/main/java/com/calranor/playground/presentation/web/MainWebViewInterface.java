/*
 * Bridges the main web page to the playground client: JavaScript calls logout, prefilled account
 * info, version, authentication and analytics, and results return through stored callback scripts
 * run by invokeCallback. The constructor registers an event handler and starts a self-rescheduling
 * poll on the main looper that checks a pending logout future. close releases the handler, and
 * that also ends the poll. A logout completes through the handler's OnLogoutSucceeded or, on
 * failure, through the poll, and both paths reach onLogoutSucceeded, which fires the stored
 * callback once.
 */
package com.calranor.playground.presentation.web;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.calranor.playground.AccountInfoCreation;
import com.calranor.playground.EventHandlerInterface;
import com.calranor.playground.Facade;
import com.calranor.playground.Flows;
import com.calranor.playground.FutureVoid;
import com.calranor.playground.presentation.PlaygroundManager;

/** Main webview interface for both the game/app html */
public class MainWebViewInterface extends WebViewInterface {

	String m_eventCallback    = null;
	AnalyticsHook m_analyticsHook = null;
	EventHandlerInterface m_eventHandlerInterface = null;

	/**
	 * Pending result of the last logout request; it is null when none is in flight and is cleared
	 * by onLogoutSucceeded.
	 */
	FutureVoid m_futureLogout;
	
	/**
	 * Registers the event handler and starts the periodic update loop.
	 */
    public MainWebViewInterface(Context _context) {
    	super(_context);
    	
    	m_eventHandlerInterface = new MainWebViewInterfaceEventHandler();
    	
    	Facade facade = PlaygroundManager.getFacade();
    	
    	facade.GetEventsClient().RegisterEventCallback(m_eventHandlerInterface);

    	m_logoutCallback = null;
        // m_deltaTime already holds 16 here, because field initializers run right after super()
        // and before this body.
        m_handler = new android.os.Handler(_context.getMainLooper());
        // Polls update() every m_deltaTime ms until the interface is closed.
        m_handler.postDelayed(new Runnable(){
            public void run() {
				// After close nulls this field, the tick already posted runs once more, sees null
				// and returns without calling update or rescheduling.
				if (m_eventHandlerInterface != null) {
	            	update();
					m_handler.postDelayed(this, m_deltaTime);
				}
            }}, m_deltaTime);
    }

   	public void close()
   	{
   		super.close();
   		Log.i("Playground", "closing MainWebViewInterface");
   		// The null guard makes a second close a no-op for the event handler.
   		if (m_eventHandlerInterface != null)
   		{
			Facade facade = PlaygroundManager.getFacade();
	    	facade.GetEventsClient().UnregisterEventCallback(m_eventHandlerInterface);
	    	m_eventHandlerInterface.delete();
	    	m_eventHandlerInterface = null;
   		}

   		if (m_analyticsHook != null)
   		{
   			m_analyticsHook.delete();
   			m_analyticsHook = null;
   		}
   		
   	}

	// JS Part
	
    /** Forces the playground client to log out */
    @android.webkit.JavascriptInterface
    public void logout(java.lang.String _logoutCallback) {
       	Log.i("Playground", "js is invoking logout");
        Facade facade = PlaygroundManager.getFacade();
        m_logoutCallback = _logoutCallback;
        // A second call replaces both the stored callback and the future, so only the latest
        // callback is answered.
        m_futureLogout = facade.GetAuthenticationClient().Logout();
    }	
	
    private void update()
    {
    	// Only failure is handled here; success arrives as an event through
    	// MainWebViewInterfaceEventHandler.OnLogoutSucceeded.
    	if (m_futureLogout != null) {
    		if (m_futureLogout.HasFailed()) {
    			Log.d("Playground", String.format("Logout failed with error code=%s, ", (m_futureLogout.GetError()).getCode().toString()));
    			// Bypass the error and consider the client as logged out.
    			onLogoutSucceeded();
    		}
    	}
    }

	/** Set Prefilled email and password. */
    @android.webkit.JavascriptInterface
    public void setPrefilledAccountInfo(java.lang.String _email, java.lang.String _password) {
		Log.i("Playground", "js is invoking setPrefilledAccountInfo");
    	AccountInfoCreation accountInfo = new AccountInfoCreation();
        accountInfo.setEmail(_email);
        accountInfo.setPassword(_password);
		PlaygroundManager.getFacade().GetAuthenticationClient().SetPrefilledAccountInfo(accountInfo);
    }
	
	@android.webkit.JavascriptInterface
	public void getPgVersionInfo(String _jsCallback) {
		Log.i("Playground", "js is invoking getPgVersionInfo");
		Facade facade = PlaygroundManager.getFacade();
		try {
			org.json.JSONObject jsonVersion = new org.json.JSONObject("{}");
			// With branch name main and changelist 1234, the callback's {result} becomes
			// {"versionInfo":"PG_main_1234"}.
			jsonVersion.put("versionInfo", "PG_" + facade.GetBranchName() + "_" + facade.GetChangelist());
			invokeCallback(_jsCallback, jsonVersion.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

   	/**
	 * Launch the authentication steps 
	 * @param _authenticationCallback  Callback invoked when the authentication flow closes.
	 */
	@android.webkit.JavascriptInterface
	public void launchAuthentication(java.lang.String _authenticationCallback) {
		Log.i("Playground", "js is invoking launchAuthentication");
        m_launchAuthenticationCallback = _authenticationCallback;
		// JavaScript-bridge methods run on a WebView background thread, so the flow launch is
		// posted to the UI thread; the stored callback fires later from OnFlowClosed.
		m_activity.runOnUiThread(new Runnable(){
       		public void run() {
				Facade facade = PlaygroundManager.getFacade();
				facade.GetFlowsClient().LaunchAuthenticationFlow();
			}});
	}
	
    /**
     * Called from JS to connect to the analytics system
     */
	@android.webkit.JavascriptInterface
	public void bindAnalyticsHook(java.lang.String _eventCallback)
	{
		Log.i("Playground", "js is invoking bindAnalyticsHook");

    	// While a hook exists, later calls only replace the JavaScript callback that events are
    	// sent to.
    	if (m_analyticsHook == null)
    	{
			m_analyticsHook = new AnalyticsHook(this);
			Facade facade = PlaygroundManager.getFacade();
			facade.GetAnalyticsClient().SetAnalyticsHook(m_analyticsHook);
		}
		m_eventCallback = _eventCallback;
	}
	
    /**
     * Reached from both the poll and the event handler; because the callback and future are nulled
     * after use, a second arrival does nothing beyond the null checks.
     */
    protected void onLogoutSucceeded()
    {
    	// Check if we need to call the callback.
    	if (m_logoutCallback != null) {
			invokeCallback(m_logoutCallback);
			m_logoutCallback = null;
		}
    	
    	// Clear the future anyway.
    	if (m_futureLogout != null) {
    		m_futureLogout.delete();
    		m_futureLogout = null;
    	}
    }

    /** Sends an event to the web side through the bound event callback. */
    public void sendEventToWeb(String eventName, String jsonData)
    {
    	try {
			org.json.JSONObject jsonEvent = new org.json.JSONObject("{}");
			jsonEvent.put("name", eventName);
			// data is put as a String, so a JSON payload reaches the page as a quoted string field
			// that the page must parse again; if no event callback is bound, invokeCallback drops
			// the message.
			jsonEvent.put("data", jsonData);
			invokeCallback(m_eventCallback, jsonEvent.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	// HTTP calls.
	@android.webkit.JavascriptInterface
	public void httpGET(java.lang.String anURL, java.lang.String anHeader, java.lang.String aCallback)
	{
		// These HTTP entry points only log a warning and never run aCallback, so a page waiting on
		// one gets no reply.
		Log.w("Playground", "Http calls are not included in this build.");
	}
	
    @android.webkit.JavascriptInterface
    public void httpPOST(java.lang.String anURL, java.lang.String anHeader, java.lang.String anMsg, java.lang.String aCallback)
    {
		Log.w("Playground", "Http calls are not included in this build.");
    }

	@android.webkit.JavascriptInterface
	public void httpPUT(java.lang.String anURL, java.lang.String anHeader, java.lang.String anMsg, java.lang.String aCallback)
	{
		Log.w("Playground", "Http calls are not included in this build.");
	}
	
	@android.webkit.JavascriptInterface
	public void httpDELETE(java.lang.String anURL, java.lang.String anHeader, java.lang.String anMsg, java.lang.String aCallback)
	{
		Log.w("Playground", "Http calls are not included in this build.");
	}
	
	/** Protected Part. */
	protected Handler m_handler = null;
	/**
	 * Poll interval for update() in milliseconds; 16 ms is about one frame at 60 Hz.
	 */
	protected int m_deltaTime   = 16;
	
    /** Handle the event for the main webview interface. */
    public class MainWebViewInterfaceEventHandler extends WebViewInterface.WebViewInterfaceEventHandler {
		public MainWebViewInterfaceEventHandler(){
			super();
		}
		
    	public void OnLogoutSucceeded() {
    		onLogoutSucceeded();
    	}

		public void OnFlowClosed(Flows anFlow, boolean anIsInterruption) {
		
			// super runs first, so a pending checkAuthentication callback is answered before the
			// launchAuthentication callback.
			super.OnFlowClosed(anFlow,anIsInterruption);
			
			// Flows other than kAuthenticationFlow have no case here and are ignored.
			switch (anFlow) {
		    case kAuthenticationFlow:
		
		    	if (m_launchAuthenticationCallback != null) { 
		            invokeCallback(m_launchAuthenticationCallback);
		            m_launchAuthenticationCallback = null;
		        }
		    	
		        break;
		    }

		}
	
		public void OnFlowClosing(Flows anFlow, boolean anIsInterruption) {
			
			super.OnFlowClosing(anFlow,anIsInterruption);
			
		}

		public void OnHardwareBack(Flows anFlow)
		{
			super.OnHardwareBack(anFlow);
		}

    }
} // MainWebViewInterface
