// Stand-in for the console SDK, which no registry serves (only what the smartglass plug-in uses):
// what a client device offers the console.
package com.microsoft.xbox.smartglass;

public enum DeviceCapabilities {
    Touch, Accelerometer
}
