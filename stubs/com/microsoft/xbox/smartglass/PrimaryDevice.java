// Stand-in for the console SDK, which no registry serves (only what the smartglass plug-in uses):
// a console found by discovery.
package com.microsoft.xbox.smartglass;

public class PrimaryDevice {
    public final String name;
    public final String host;
    public final DeviceStatus status;
    public final DeviceType type;

    PrimaryDevice(String name, String host, DeviceStatus status, DeviceType type) {
        this.name = name;
        this.host = host;
        this.status = status;
        this.type = type;
    }
}
