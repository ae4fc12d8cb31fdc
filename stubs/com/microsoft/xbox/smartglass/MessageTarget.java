// Stand-in for the console SDK, which no registry serves (only what the smartglass plug-in uses):
// the title a channel talks to.
package com.microsoft.xbox.smartglass;

public class MessageTarget {
    public final int titleId;

    public MessageTarget(int titleId) {
        this.titleId = titleId;
    }
}
