// Stand-in for the console SDK, which no registry serves (only what the smartglass plug-in uses):
// how many received bytes are still readable.
package com.microsoft.xbox.smartglass;

public class AuxiliaryStreamReadStats {
    public final int availableBytes;

    AuxiliaryStreamReadStats(int availableBytes) {
        this.availableBytes = availableBytes;
    }
}
