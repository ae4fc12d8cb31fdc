// Stand-in for the console SDK, which no registry serves (only what the smartglass plug-in uses):
// where a running title shows; Closed once it has ended.
package com.microsoft.xbox.smartglass;

public enum ActiveTitleLocation {
    Full, Closed
}
