// Stand-in for the console SDK, which no registry serves (only what the smartglass plug-in uses):
// auxiliary stream callbacks, called on the platform's callback thread.
package com.microsoft.xbox.smartglass;

public class AuxiliaryStreamListener {
    public void onConnect() {
    }

    public void onReceive(AuxiliaryStreamReadStats readStats) {
    }

    public void onError(SGResult result) {
    }
}
