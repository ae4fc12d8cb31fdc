/*
 * Collects device details and screen metrics, starts and stops SGPlatform with them, and keeps the
 * resulting ClientResolution for Connection.open to pass on when it connects. initialize must run
 * first, because getClientResolution returns null until then.
 */
package com.calranor.jd.phonescoring.smartglass;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.microsoft.xbox.smartglass.ClientInformation;
import com.microsoft.xbox.smartglass.ClientResolution;
import com.microsoft.xbox.smartglass.DeviceCapabilities;
import com.microsoft.xbox.smartglass.SGPlatform;

import java.util.EnumSet;

public class ApplicationContext 
{
	/**
	 * Runs once, when the class is first initialized, so the native library is loaded before any
	 * method here runs; if the library cannot be found, UnsatisfiedLinkError is thrown at that
	 * point.
	 */
	static 
	{
        System.loadLibrary("gnustl_shared");
	}
	
	public static final String LOG_TAG = "JD_SmartGlass";

    private Context						mContext;
    private ClientResolution mClientResolution;

    public ClientResolution	getClientResolution()
    {
    	return mClientResolution;
    }
    
    public void initialize(String configuration, Context context)
    {
    	Log.d(LOG_TAG, "initialize received configuration:" + configuration);
    	// retain the context for later use
    	mContext = context;
    	
    	ClientInformation clientInfo = new ClientInformation();
    	clientInfo.configuration = configuration;
    	clientInfo.capabilities = EnumSet.allOf( DeviceCapabilities.class );
    	clientInfo.displayName = Build.MODEL;
    	clientInfo.osMajorVersion = Build.VERSION.SDK_INT;
    	clientInfo.osMinorVersion = 0;
    	clientInfo.version = 2;

    	DisplayMetrics dm = new DisplayMetrics(); 
    	WindowManager wm = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE); 
    	wm.getDefaultDisplay().getMetrics(dm); 
    	int width = dm.widthPixels; //The width of the physical display in pixels
    	int height = dm.heightPixels; //The height of the physical display in pixels
    	// The float dpi values are truncated, so 420.9 becomes 420.
    	int dpi_x = (int)dm.xdpi; 
    	int dpi_y = (int)dm.ydpi; 

    	// Each value is narrowed to short, so anything above 32767 would wrap to a negative
    	// number.
    	mClientResolution = new ClientResolution((short)width, (short)height, (short)dpi_x, (short)dpi_y);

    	// A failed platform start is only logged: initialize still returns normally, and the
    	// resolution above stays set.
    	try
    	{
    		SGPlatform.initialize(clientInfo, mContext.getApplicationContext());
    	}
    	catch (Exception e)
    	{
    		Log.e(LOG_TAG, String.format("Failed to start SGPlatform: %s", e.getMessage()));
    	}

    }
    
    public void uninitialize()
    {
    	Log.d(LOG_TAG, "uninitialize");
    	SGPlatform.uninitialize();
    }

}
