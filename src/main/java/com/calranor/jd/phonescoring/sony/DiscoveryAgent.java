/*
 * Finds consoles on a background thread that runs its own Looper, and collects them into
 * mConsoles. discover stores the title ids, clears earlier results and starts the thread. run
 * binds the companion service and, once the bind succeeds, sets the initial info and starts
 * discovery, then blocks in Looper.loop until a discovery message or an error quits the loop, and
 * finally unbinds. The caller must call setContext with an Activity first, then poll update() so
 * that isCompleted can turn true; the count and get accessors lock the same list the handler
 * fills.
 */
package com.calranor.jd.phonescoring.sony;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralverio.companionutil.CompanionUtilDiscoveryResult;
import com.ralverio.companionutil.CompanionUtilInitialInfo;
import com.ralverio.companionutil.CompanionUtilManager;
import com.ralverio.companionutil.CompanionUtilServerData;
import com.ralverio.companionutil.ICompanionUtilManagerOnCallbackListener;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryAgent implements Runnable
{
	class Console
	{
		public String ip;
		public String name;
		public String titleId;
	}
	
	private Context mContext = null;
	
	private Thread mDiscoveryThread = null;
	
	private String[] mTitleIDs = null;
	
	private static final int REQUEST_CODE_OFFSET = 255;
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    
    private List<Console> mConsoles = new ArrayList<Console>();
    
	public void setContext(final Context context)
	{
		mContext = context;
	}
	
	public void discover(final String[] titleIDs)
	{
		System.out.println("PS4 - Discovery started");
		
		mTitleIDs = titleIDs;
		
		mConsoles.clear();
		
		// The field stays non-null until update() sees this thread dead, so isCompleted reads
		// false from here until then.
		mDiscoveryThread = new Thread(this);
		
		mDiscoveryThread.start();
	}
	
	/**
	 * Also true before the first discover, because the field starts null.
	 */
	public boolean isCompleted()
	{
		return (mDiscoveryThread == null);
	}
	
	public int getDiscoveredConsoleCount()
	{
		synchronized(mConsoles)
		{
			return mConsoles.size();
		}
	}
	
	public Console getDiscoveredConsole(final int index)
	{
		synchronized(mConsoles)
		{
			return mConsoles.get(index);
		}
	}
	
	/**
	 * Only this method clears the thread field, so without regular polling isCompleted never
	 * becomes true.
	 */
	public void update()
	{
		if (mDiscoveryThread != null)
		{
			if (!mDiscoveryThread.isAlive())
			{
				System.out.println("PS4 - Discovery finished");
				mDiscoveryThread = null;
			}
		}
	}
	
    @Override
    public void run()
    {
        // Must come before the handler and manager are built, so the handler attaches to this
        // thread's queue and Looper.loop below has a looper to run.
        Looper.prepare();
        final CompanionUtilManager companionManager = new CompanionUtilManager(REQUEST_CODE_OFFSET);
        // Captured so the callback can end this thread's loop on failure paths.
        final Looper looper = Looper.myLooper();
        // The cast means mContext must be an Activity, or the thread dies here with a
        // ClassCastException.
        companionManager.bindService((Activity) mContext, new CompanionMessageHandler(),
			new ICompanionUtilManagerOnCallbackListener()
			{
				@Override
				public void resultCallback(Object obj)
				{
					final int result = ((Integer) obj).intValue();
					
					if (result == Activity.RESULT_OK)
					{
						try
						{
							final CompanionUtilInitialInfo info = new CompanionUtilInitialInfo();
							
							info.setClientId(CLIENT_ID);
							info.setClientSecret(CLIENT_SECRET);
							info.setServer(0);
							
							companionManager.setInitialInfo(info);
						}
						catch (final Exception e)
						{
							e.printStackTrace();
						}
						
						try
						{
							final ArrayList<String> titleIds = new ArrayList<String>();
							
							// A null mTitleIDs throws inside this try, so it lands in the catch
							// below and quits the loop like any other start failure.
							for(final String titleId : mTitleIDs)
							{
								titleIds.add(titleId);
							}
							
							companionManager.startDiscovery(titleIds);
						}
						catch (final Exception e)
						{
							e.printStackTrace();
							// no discovery result will come to quit the loop
							looper.quit();
						}
					}
					else
					{
						System.out.println("Failed to bind to service!");
						looper.quit();
					}
				}
			}
        );
        
		// Blocks until the handler receives a discovery result or a failure path calls quit; only
		// then does the code go on to unbind.
		Looper.loop();
		
		try
		{
			companionManager.unbindService(null);
		}
		catch (final Exception e)
		{
			// with no service bound (the bind failed), unbindService throws
			e.printStackTrace();
		}
    }
    
    /**
     * Constructed on the discovery thread after Looper.prepare, so handleMessage runs there and
     * Looper.myLooper() inside it is that thread's looper.
     */
    class CompanionMessageHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
				// discovery result
				case CompanionUtilManager.NOTIFY_DISCOVERY:
				{
					final CompanionUtilDiscoveryResult result = (CompanionUtilDiscoveryResult) msg.obj;
					final List<CompanionUtilServerData> serverList;
					
					// Only an error value of -1 keeps the server list; any other value adds no
					// consoles, but the loop still ends.
					if (result.getError() == -1)
					{
						serverList = result.getServerDataList();
					}
					else
					{
						serverList = new ArrayList<CompanionUtilServerData>();
					}
					
					synchronized(mConsoles)
					{
						for(final CompanionUtilServerData server : serverList)
						{
							System.out.println("Found PS4 server: " + server.getIpAddress() + ", " + server.getName());
							
							final Console console = new Console();
							console.ip = server.getIpAddress();
							console.name = server.getName();
							// Consoles without a connectable game get an empty title id rather
							// than null.
							console.titleId = server.isConnectableGame() ? server.getConnectableGameNpTitleId() : "";
							
							mConsoles.add(console);
						}
					}
					
					// One discovery message ends the run, so the results come from that single
					// notification.
					Looper.myLooper().quit();
					break;
				}
            }
        }
    }
}
