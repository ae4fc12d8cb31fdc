// Stand-in for the console SDK, which no registry serves (only what the smartglass plug-in uses):
// discovery callbacks, called on the platform's callback thread.
package com.microsoft.xbox.smartglass;

public class DiscoveryManagerListener {
    public void onPresenceUpdated(PrimaryDevice device) {
    }

    public void onDiscoverCompleted() {
    }
}
