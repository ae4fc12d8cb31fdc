package com.ralverio.companionutil;

/**
 * What CompanionUtilManager.setInitialInfo needs once per bound session: the client id and
 * secret that sign-in and authorization use, and the server environment.
 */
public class CompanionUtilInitialInfo implements Cloneable {
    private String mClientId;
    private String mClientSecret;
    private int mServer;

    public String getClientId() {
        return mClientId;
    }

    public void setClientId(String clientId) {
        mClientId = clientId;
    }

    public String getClientSecret() {
        return mClientSecret;
    }

    public void setClientSecret(String clientSecret) {
        mClientSecret = clientSecret;
    }

    public int getServer() {
        return mServer;
    }

    public void setServer(int server) {
        mServer = server;
    }

    @Override
    public CompanionUtilInitialInfo clone() {
        try {
            return (CompanionUtilInitialInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
