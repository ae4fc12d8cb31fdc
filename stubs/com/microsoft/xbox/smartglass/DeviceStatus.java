// Stand-in for the console SDK, which no registry serves (only what the smartglass plug-in uses):
// a console's status as its discovery answer gives it.
package com.microsoft.xbox.smartglass;

public enum DeviceStatus {
    Available
}
