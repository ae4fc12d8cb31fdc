// Stand-in for the console SDK, which no registry serves (only what the smartglass plug-in uses):
// what the client tells the platform about itself; configuration names the console as host:port.
package com.microsoft.xbox.smartglass;

import java.util.EnumSet;

public class ClientInformation {
    public String configuration;
    public EnumSet<DeviceCapabilities> capabilities;
    public String displayName;
    public int osMajorVersion;
    public int osMinorVersion;
    public int version;
}
