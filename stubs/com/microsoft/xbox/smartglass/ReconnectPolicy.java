// Stand-in for the console SDK, which no registry serves (only what the smartglass plug-in uses):
// how a dropped session reconnects; this stand-in never reconnects.
package com.microsoft.xbox.smartglass;

public class ReconnectPolicy {
    public ReconnectPolicy(int retries, int delayMs) {
    }
}
