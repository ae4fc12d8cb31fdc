// Stand-in for the console SDK, which no registry serves (only what the smartglass plug-in uses):
// the client's screen size and dpi, sent to the console when a session opens.
package com.microsoft.xbox.smartglass;

public class ClientResolution {
    public final short width;
    public final short height;
    public final short dpiX;
    public final short dpiY;

    public ClientResolution(short width, short height, short dpiX, short dpiY) {
        this.width = width;
        this.height = height;
        this.dpiX = dpiX;
        this.dpiY = dpiY;
    }
}
