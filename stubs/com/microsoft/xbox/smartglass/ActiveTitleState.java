// Stand-in for the console SDK, which no registry serves (only what the smartglass plug-in uses):
// one title running on the console.
package com.microsoft.xbox.smartglass;

public class ActiveTitleState {
    public final int titleId;
    public final ActiveTitleLocation titleLocation;
    public final boolean hasFocus;

    ActiveTitleState(int titleId, ActiveTitleLocation titleLocation, boolean hasFocus) {
        this.titleId = titleId;
        this.titleLocation = titleLocation;
        this.hasFocus = hasFocus;
    }
}
