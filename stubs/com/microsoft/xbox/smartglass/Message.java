// Stand-in for the console SDK, which no registry serves (only what the smartglass plug-in uses):
// a message received on a title channel.
package com.microsoft.xbox.smartglass;

public class Message {
}
