/*
 * Device traits kept in an eagerly created singleton: whether to treat the device as a TV and
 * whether it is a tablet. initialize must run with an activity before the getters mean anything;
 * until then both report false. The TV flag is true if the UI mode is television or if any
 * attached input device has both gamepad and joystick sources.
 */
package com.calranor.playground.presentation;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.util.Log;
import android.view.InputDevice;

public final class DeviceInfoManager {

    private static final DeviceInfoManager m_instance = new DeviceInfoManager();
    private boolean m_isAndroidTv = false;
    private boolean m_isTablet = false;

    private DeviceInfoManager() {
    }

    public static DeviceInfoManager instance() {
        return m_instance;
    }

    public void initialize(Activity activity) {
        Log.v("Playground", "Checking for Android TV");

        final UiModeManager uiModeManager = (UiModeManager)activity.getApplicationContext().getSystemService(Context.UI_MODE_SERVICE);
        m_isAndroidTv = (uiModeManager.getCurrentModeType() == android.content.res.Configuration.UI_MODE_TYPE_TELEVISION);
        Log.v("Playground", "(uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) [" + m_isAndroidTv + "]");
        // A connected full gamepad also counts, so any device with such a controller attached at
        // initialize time reports as a TV.
        m_isAndroidTv |= hasGamePad();
        Log.v("Playground", "CurrentModeType==TV || hasGamePad [" + m_isAndroidTv + "]");

        // Read from a boolean resource, so the value follows the resource qualifiers of the
        // activity's configuration.
        m_isTablet = activity.getResources().getBoolean(R.bool.isTablet);
    }

    public boolean isAndroidTv() {
        return m_isAndroidTv;
    }

    public boolean isTablet() {
        return m_isTablet;
    }

    private boolean hasGamePad() {
        boolean gamePadPresent = false;
        Log.v("Playground", "Checking gamePadPresent [" + gamePadPresent + "]");

        // Only devices known at this moment are checked; a controller connected after initialize
        // is not seen.
        int[] deviceIds = InputDevice.getDeviceIds();
        for(int deviceId : deviceIds) {
            InputDevice dev = InputDevice.getDevice(deviceId);
            Log.v("Playground", "Checking hasGamePad - device id:[" + deviceId + "], descriptor:[" + dev.getName() + "]");
            int sources = dev.getSources();

            // A device counts only if it has both gamepad buttons and control sticks.
            boolean deviceHasGamePad = ((sources & InputDevice.SOURCE_GAMEPAD)
                    == InputDevice.SOURCE_GAMEPAD);
            boolean deviceHasJoyStick = ((sources & InputDevice.SOURCE_JOYSTICK)
                    == InputDevice.SOURCE_JOYSTICK);

            // Once true it stays true, so one matching device is enough, while every device is
            // still checked and logged.
            gamePadPresent = (gamePadPresent || (deviceHasGamePad && deviceHasJoyStick));
            Log.v("Playground", "Checked deviceHasGamePad deviceHasJoyStick -> gamePadPresent [" + deviceId + "][" + deviceHasGamePad + "][" + deviceHasJoyStick + "]->[" + gamePadPresent + "]");
        }

        Log.v("Playground", "Checked gamePadPresent [" + gamePadPresent + "]");
        return gamePadPresent;
    }
}
