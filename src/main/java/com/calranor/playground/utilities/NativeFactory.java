/*
 * Builds one secure info manager and one device info manager at construction, both from the
 * activity's application context, and hands out those same instances on every Create call. The
 * Destroy methods ignore their argument. Each one passes a prepared Runnable to the activity's
 * runOnUiThread. That Runnable calls delete() on the held manager and then clears the field, so
 * the matching Create method returns null once it has run.
 */
package com.calranor.playground.utilities;

import android.app.Activity;
import android.content.Context;

import com.calranor.playground.DeviceInfoManagerInterface;
import com.calranor.playground.NativeFactoryInterface;
import com.calranor.playground.SecureInfoManagerInterface;

public class NativeFactory extends NativeFactoryInterface {

    public NativeFactory(android.app.Activity activity){
        m_runnableDestroySecureInfoManager = null;
        m_runnableDestroyDeviceInfoManager = null;
        m_activity = activity;
        // Both managers receive the application context rather than the activity itself.
        Context context = m_activity.getApplicationContext();
        m_secureInfoManagerInterface = new SecureInfoManager(context);
        m_deviceInfoManagerInterface = new DeviceInfoManager(context);

        // runOnUiThread runs this at once when already on the UI thread and otherwise posts it for
        // later. So the field can still be set when DestroySecureInfoManager returns.
        m_runnableDestroySecureInfoManager = new Runnable() {
            public void run() {
                m_secureInfoManagerInterface.delete();
                m_secureInfoManagerInterface = null;
            }
        };

        m_runnableDestroyDeviceInfoManager = new Runnable() {
            public void run() {
                m_deviceInfoManagerInterface.delete();
                m_deviceInfoManagerInterface = null;
            }
        };
    }

    // The secure info manager is backed by shared preferences.
    @Override
    public SecureInfoManagerInterface CreateSecureInfoManager(){
        return m_secureInfoManagerInterface;
    }

    @Override
    public DeviceInfoManagerInterface CreateDeviceInfoManager(){
        return m_deviceInfoManagerInterface;
    }

    @Override
    public void DestroySecureInfoManager(SecureInfoManagerInterface objectToDestroy){
        m_activity.runOnUiThread(m_runnableDestroySecureInfoManager);
    }

    @Override
    public void DestroyDeviceInfoManager(DeviceInfoManagerInterface deviceInfoMngrToDestroy){
        m_activity.runOnUiThread(m_runnableDestroyDeviceInfoManager);
    }

    private Activity m_activity;
    private SecureInfoManagerInterface m_secureInfoManagerInterface;
    private DeviceInfoManagerInterface m_deviceInfoManagerInterface;

    private Runnable m_runnableDestroySecureInfoManager;
    private Runnable m_runnableDestroyDeviceInfoManager;
}
