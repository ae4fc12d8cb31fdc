/*
 * Fills a DeviceInfo with the device's default time zone ID and this app's installed version name,
 * each method writing into the object it is given instead of returning a value.
 */
package com.calranor.playground.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calranor.playground.DeviceInfo;
import com.calranor.playground.DeviceInfoManagerInterface;

import java.util.TimeZone;

public class DeviceInfoManager extends DeviceInfoManagerInterface {

    public DeviceInfoManager(){

    }

    public DeviceInfoManager(Context contextAndroid){
        m_context = contextAndroid;
    }

    @Override
    public void GetTimezoneID(DeviceInfo outDeviceInfo){
        outDeviceInfo.setTimezoneID(TimeZone.getDefault().getID());
    }

    @Override
    public void GetApplicationBundleVersion(DeviceInfo outDeviceInfo){
       String finalReturnedApkVersion = "";

        if(!finalReturnedApkVersion.isEmpty()) {
            outDeviceInfo.setBundleVersion(finalReturnedApkVersion);
        }
        else {
            // Fall back to the version name from the installed package
            try {
                // Looks up this app's own package with flags 0 and copies its versionName; on
                // NameNotFoundException the stack trace is printed and the bundle version is left
                // unset.
                PackageInfo pInfo = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 0);
                outDeviceInfo.setBundleVersion(pInfo.versionName);
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the Context constructor sets this; the no-argument constructor leaves it null.
     */
    private Context m_context;
}
