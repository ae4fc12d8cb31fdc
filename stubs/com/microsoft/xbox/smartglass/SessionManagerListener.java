// Stand-in for the console SDK, which no registry serves (only what the smartglass plug-in uses):
// session callbacks, called on the platform's callback thread.
package com.microsoft.xbox.smartglass;

public class SessionManagerListener {
    public void onConnectionStateChanged(ConnectionState state, SGResult result) {
    }

    public void onTitleChanged(ActiveTitleState title) {
    }

    public void onChannelEstablished(MessageTarget target, SGResult result) {
    }

    public void onMessageReceived(Message message) {
    }
}
