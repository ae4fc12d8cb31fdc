// Stand-in for the console SDK, which no registry serves (only what the smartglass plug-in uses):
// the platform. It talks to ConsoleStandIn over a loopback transport of its own; the configuration names the console
// as "host:port" (discovery asks on that UDP port, sessions connect to that TCP port of the host they are given).
// Every listener is called on the one callback thread here, in the order the events came.
package com.microsoft.xbox.smartglass;

import android.content.Context;
import android.util.Log;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SGPlatform {
    private static final ExecutorService sCallbackThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "SGPlatform callbacks");
        thread.setDaemon(true);
        return thread;
    });
    private static final DiscoveryManager sDiscoveryManager = new DiscoveryManager();
    private static final SessionManager sSessionManager = new SessionManager();

    static volatile ClientInformation sClientInformation;
    static volatile InetSocketAddress sConsoleAddress;

    public static void initialize(ClientInformation clientInformation, Context context) {
        String configuration = clientInformation.configuration;
        int colon = configuration.lastIndexOf(':');
        if (colon < 0) {
            throw new IllegalArgumentException("The configuration names no console as host:port: " + configuration);
        }
        int port = Integer.parseInt(configuration.substring(colon + 1));
        sConsoleAddress = new InetSocketAddress(configuration.substring(0, colon), port);
        sClientInformation = clientInformation;
    }

    public static void uninitialize() {
        sDiscoveryManager.cancel();
        sSessionManager.disconnect();
        sConsoleAddress = null;
        sClientInformation = null;
    }

    public static DiscoveryManager getDiscoveryManager() {
        return sDiscoveryManager;
    }

    public static SessionManager getSessionManager() {
        return sSessionManager;
    }

    static void post(Runnable callback) {
        sCallbackThread.execute(() -> {
            try {
                callback.run();
            } catch (RuntimeException e) {
                Log.e("SGPlatform", "A listener failed", e);
            }
        });
    }
}
