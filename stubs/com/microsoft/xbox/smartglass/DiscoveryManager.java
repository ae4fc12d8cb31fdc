// Stand-in for the console SDK, which no registry serves (only what the smartglass plug-in uses):
// discovery. discover() sends one UDP probe to the configured console address; each answer ("name\nstatus\ntype")
// within the window is a presence update, then discovery completes. cancel() ends it without completing.
package com.microsoft.xbox.smartglass;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiscoveryManager {
    private static final int WINDOW_MS = 500;
    private static final byte[] PROBE = "discover".getBytes(StandardCharsets.UTF_8);

    private final List<DiscoveryManagerListener> mListeners = new CopyOnWriteArrayList<>();
    private DatagramSocket mSocket;

    public void addListener(DiscoveryManagerListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(DiscoveryManagerListener listener) {
        mListeners.remove(listener);
    }

    public synchronized void discover() {
        cancel();
        InetSocketAddress console = SGPlatform.sConsoleAddress;
        try {
            if (console == null) {
                throw new IOException("SGPlatform is not initialized");
            }
            DatagramSocket socket = new DatagramSocket();
            socket.send(new DatagramPacket(PROBE, PROBE.length, console));
            mSocket = socket;
            new Thread(() -> receiveAnswers(socket), "SGPlatform discovery").start();
        } catch (IOException e) {
            SGPlatform.post(() -> mListeners.forEach(DiscoveryManagerListener::onDiscoverCompleted));
        }
    }

    public synchronized void cancel() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }

    private void receiveAnswers(DatagramSocket socket) {
        long end = System.currentTimeMillis() + WINDOW_MS;
        byte[] buffer = new byte[512];
        try {
            for (long left = WINDOW_MS; left > 0; left = end - System.currentTimeMillis()) {
                socket.setSoTimeout((int) left);
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                socket.receive(answer);
                String[] fields = new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8).split("\n");
                PrimaryDevice device = new PrimaryDevice(fields[0], answer.getAddress().getHostAddress(),
                        DeviceStatus.valueOf(fields[1]), DeviceType.valueOf(fields[2]));
                SGPlatform.post(() -> mListeners.forEach(listener -> listener.onPresenceUpdated(device)));
            }
        } catch (SocketTimeoutException e) {
            // the window has ended
        } catch (IOException e) {
            return; // canceled
        }
        socket.close();
        SGPlatform.post(() -> mListeners.forEach(DiscoveryManagerListener::onDiscoverCompleted));
    }
}
