package com.ralverio.companionutil;

import android.content.Context;

/**
 * The environment of the account servers that the library signs in to, and their address. The address is a
 * setting, the system property "companionutil.server.&lt;environment name&gt;" (for example
 * http://127.0.0.1:8080); no address is written into the code.
 */
public class CompanionUtilNpConfig {
    private static volatile int sServer;

    /**
     * Chooses the environment by the server number of the initial info (0 is the live environment).
     */
    public static void setServer(int server) {
        sServer = server;
    }

    /**
     * "np" for server 0, "np&lt;N&gt;" for server N.
     */
    public String getNpName(Context context) {
        return sServer == 0 ? "np" : "np" + sServer;
    }

    public static String getServerUrl(String npName) {
        return System.getProperty("companionutil.server." + npName);
    }
}
