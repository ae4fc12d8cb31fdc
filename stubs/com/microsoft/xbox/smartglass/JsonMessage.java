// Stand-in for the console SDK, which no registry serves (only what the smartglass plug-in uses):
// a JSON text message received on a title channel.
package com.microsoft.xbox.smartglass;

public class JsonMessage extends Message {
    public final String text;

    JsonMessage(String text) {
        this.text = text;
    }
}
