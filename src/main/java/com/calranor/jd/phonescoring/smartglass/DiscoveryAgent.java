/*
 * Finds Xbox One consoles on the network and records which title has focus on each. discover()
 * registers both listeners and starts SmartGlass discovery, and DiscoveryListener queues each
 * available Xbox One it hears about. The caller then polls update(), which takes one queued device
 * at a time and connects to it. SessionListener turns the title-change callback into a JSON string
 * in the results and disconnects, and the Disconnected callback clears the in-progress slot so the
 * next device can be checked. getDiscoveredConsoles() drains whatever results have been collected
 * so far.
 */
package com.calranor.jd.phonescoring.smartglass;

import android.util.Log;

import com.microsoft.xbox.smartglass.ActiveTitleState;
import com.microsoft.xbox.smartglass.ClientResolution;
import com.microsoft.xbox.smartglass.ConnectionState;
import com.microsoft.xbox.smartglass.DeviceStatus;
import com.microsoft.xbox.smartglass.DeviceType;
import com.microsoft.xbox.smartglass.DiscoveryManager;
import com.microsoft.xbox.smartglass.DiscoveryManagerListener;
import com.microsoft.xbox.smartglass.PrimaryDevice;
import com.microsoft.xbox.smartglass.ReconnectPolicy;
import com.microsoft.xbox.smartglass.SGPlatform;
import com.microsoft.xbox.smartglass.SGResult;
import com.microsoft.xbox.smartglass.SessionManager;
import com.microsoft.xbox.smartglass.SessionManagerListener;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DiscoveryAgent
{	
	/**
	 * JSON strings for consoles already checked. It is a concurrent queue because listener
	 * callbacks add to it while the caller drains it.
	 */
	private ConcurrentLinkedQueue<String> mDiscoveredConsoles = new ConcurrentLinkedQueue<String>();
	/**
	 * Set by onDiscoverCompleted or cancel. Once it is true, presence updates stop queueing
	 * devices.
	 */
	private boolean mIsCompleted = false;
	private boolean mIsCanceled = false;
	/**
	 * Keeps listeners from being added twice when discover runs again before update or cancel has
	 * removed them.
	 */
	private boolean mListenersRegistered = false;
	
	private DiscoveryManager mDiscoveryManager = null;
	private DiscoveryListener mDiscoveryListener = new DiscoveryListener();
	private SessionManager mSessionManager = null;
	private SessionListener mSessionListener = new SessionListener();
	private ClientResolution mClientResolution = null;
	
	private int[] mTitleIDs = null;
	/**
	 * Devices waiting for a title check. Only one at a time moves into mConsoleBeingChecked and
	 * gets a connection.
	 */
	private ConcurrentLinkedQueue<PrimaryDevice> mConsolesToCheck = new ConcurrentLinkedQueue<PrimaryDevice>();
	/**
	 * The device with an open title-check connection, or null when none is in flight. It is
	 * written under mConsoleBeingCheckedLock.
	 */
	private PrimaryDevice mConsoleBeingChecked = null;
	private final Object mConsoleBeingCheckedLock = new Object();
	
	public DiscoveryAgent(ApplicationContext appContext)
	{
		mClientResolution = appContext.getClientResolution();
		mDiscoveryManager = SGPlatform.getDiscoveryManager();
		mSessionManager = SGPlatform.getSessionManager();
	}
	
	/**
	 * Resets the flags and clears earlier results before discovery starts, so a repeat call does
	 * not report stale consoles.
	 */
	public void discover(int[] titleIDs)
	{
		mIsCompleted = false;
		mIsCanceled = false;
		mTitleIDs = titleIDs;
		mDiscoveredConsoles.clear();
		registerListeners();
		mDiscoveryManager.discover();
		Log.d("JD_SmartGlass", "Discovery started (title ids: " + Arrays.toString(mTitleIDs) + ")");
	}
	
	/**
	 * Stops discovery, removes the listeners and marks the run done. It forces down any open check
	 * connection and empties the queue, so isCompleted can return true at once.
	 */
	public void cancel()
	{
		mDiscoveryManager.cancel();
		unregisterListeners();
		mIsCompleted = true;
		mIsCanceled = true;
		synchronized (mConsoleBeingCheckedLock)
		{
			if (mConsoleBeingChecked != null)
			{
				mSessionManager.disconnect(); // force disconnection
			}
            mConsoleBeingChecked = null;			
		}
		mConsolesToCheck.clear();
		Log.d("JD_SmartGlass", "Discovery canceled.");
	}
	
	public boolean isCompleted()
	{
		// All three conditions are needed, because discovery can report completion while devices
		// are still queued or a connection is still waiting for its title callback.
		return mIsCompleted && mConsoleBeingChecked == null && mConsolesToCheck.isEmpty();
	}
	
	public String[] getDiscoveredConsoles()
	{
		// The size is read once, so results that arrive during the loop stay queued for the next
		// call.
		String[] discoveredConsoles = new String[mDiscoveredConsoles.size()];
		for (int i = 0; i < discoveredConsoles.length; ++i)
		{
			// remove() takes each entry out, so a console is returned by only one call.
			discoveredConsoles[i] = mDiscoveredConsoles.remove();
		}
		return discoveredConsoles;
	}
	
	/**
	 * Meant to be polled. Each call starts at most one check, and only when none is in flight, so
	 * consoles are connected one after another. It returns true once isCompleted holds and then
	 * removes the listeners.
	 */
	public boolean update()
	{
		if (!mConsolesToCheck.isEmpty() && mConsoleBeingChecked == null && !mIsCanceled)
		{
			// Check titles on each console sequentially
			PrimaryDevice device;
			synchronized (mConsoleBeingCheckedLock)
			{
				device = mConsoleBeingChecked = mConsolesToCheck.poll();
			}
			// cancel() may have drained the queue since it was checked above.
			if (device != null)
				triggerCheckTitlesOnDevice(device);
		}
		
		boolean isCompleted = isCompleted();
		if (isCompleted)
		{
			unregisterListeners();
		}
		return isCompleted;
	}
	
	private void triggerCheckTitlesOnDevice(PrimaryDevice device)
	{
		Log.d("JD_SmartGlass", "Checking titles for device " + device.name + " (" + device.host + ")");
		// The outcome arrives through SessionListener callbacks, not through the return of this
		// call.
		mSessionManager.connect(device, mClientResolution, new ReconnectPolicy(0, 0));
	}
	
	private void registerListeners()
	{
		if (!mListenersRegistered)
		{
			mDiscoveryManager.addListener(mDiscoveryListener);
			mSessionManager.addListener(mSessionListener);
			mListenersRegistered = true;
		}
	}
	
	private void unregisterListeners()
	{
		if (mListenersRegistered)
		{
			mDiscoveryManager.removeListener(mDiscoveryListener);
			mSessionManager.removeListener(mSessionListener);
			mListenersRegistered = false;
		}
	}
	
	class DiscoveryListener extends DiscoveryManagerListener
	{
		@Override
		public void onPresenceUpdated(PrimaryDevice device)
		{
			Log.d("JD_SmartGlass", "Presence update for device " + device.name + " (" + device.host + ")");
			Log.d("JD_SmartGlass", "Device status: " + device.status + ", type: " + device.type);
			// Devices reported after completion or cancel are ignored, as are consoles that are
			// not available or are not Xbox One.
			if (!mIsCompleted && device.status == DeviceStatus.Available && device.type == DeviceType.XboxOne)
			{
				mConsolesToCheck.add(device);
				Log.d("JD_SmartGlass", "Queueing device " + device.name + " (" + device.host + ") for title check");
			}
		}
		
		@Override
	    public void onDiscoverCompleted() { 
			Log.d("JD_SmartGlass", "Discovery completed.");
			mIsCompleted = true;
		}
	}
	
	class SessionListener extends SessionManagerListener
	{
		@Override
		public void onConnectionStateChanged(ConnectionState state, SGResult errorDetail)
		{
			// Clearing the slot on any disconnect is what lets the next update() call start the
			// next queued device.
			if (state == ConnectionState.Disconnected)
			{
				synchronized (mConsoleBeingCheckedLock)
				{
					if (mConsoleBeingChecked != null)
					{
            			mConsoleBeingChecked = null;
					}
				}
			}
		}
		
		@Override
		public void onTitleChanged(ActiveTitleState activeTitleState)
		{
			Log.d("JD_SmartGlass", "title changed to " + activeTitleState.titleId + "(has focus: " + activeTitleState.hasFocus + ")");
			List<ActiveTitleState> activeTitleStates = mSessionManager.getActiveTitles();
			Log.d("JD_SmartGlass", "Found " + activeTitleStates.size() + " active titles");
			int focusedTitleId = 0; // 0 when no title has focus
			// The first title with focus wins, and the rest are not examined.
			for (ActiveTitleState state : activeTitleStates)
			{
				if (state.hasFocus)
				{
					focusedTitleId = state.titleId;
					break;
				}
			}
			Log.d("JD_SmartGlass", "Focused title: " + focusedTitleId);
			synchronized (mConsoleBeingCheckedLock)
			{
				if (mConsoleBeingChecked != null)
				{
					// For example, host h, name Den and no focused title give
					// {"host":"h","name":"Den","titleId":0}.
					String consoleJsonObject = "{\"host\":\"" + mConsoleBeingChecked.host + "\",\"name\":\"" + mConsoleBeingChecked.name + "\",\"titleId\":" + focusedTitleId + "}";
					Log.d("JD_SmartGlass", "Found console: " + consoleJsonObject);
					mDiscoveredConsoles.add(consoleJsonObject);
				}
			}
			// The disconnect leads to a Disconnected callback, which frees the slot for the next
			// device.
			mSessionManager.disconnect(); // force disconnection
		}
	}
}
