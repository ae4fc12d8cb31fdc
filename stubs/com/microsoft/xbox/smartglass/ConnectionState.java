// Stand-in for the console SDK, which no registry serves (only what the smartglass plug-in uses):
// the states a session reports.
package com.microsoft.xbox.smartglass;

public enum ConnectionState {
    Connected, Disconnected
}
