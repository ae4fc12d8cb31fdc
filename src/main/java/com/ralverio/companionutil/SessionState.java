package com.ralverio.companionutil;

/**
 * The running flag of a session, read by its threads and cleared by SocketManager.stopSession.
 */
final class SessionState {
    private volatile boolean running;

    void init() {
        running = true;
    }

    boolean isRunning() {
        return running;
    }

    void stop() {
        running = false;
    }
}
