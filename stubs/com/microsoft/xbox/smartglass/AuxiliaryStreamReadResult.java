// Stand-in for the console SDK, which no registry serves (only what the smartglass plug-in uses):
// the bytes one read took, and what is readable after it.
package com.microsoft.xbox.smartglass;

public class AuxiliaryStreamReadResult {
    public final byte[] data;
    public final AuxiliaryStreamReadStats readStats;

    AuxiliaryStreamReadResult(byte[] data, AuxiliaryStreamReadStats readStats) {
        this.data = data;
        this.readStats = readStats;
    }
}
