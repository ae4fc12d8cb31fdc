/*
 * Runs one background thread per instance. The thread opens a UDP socket and sends the same
 * wake-up datagram to the console's address and port, sleeping between sends, until it is
 * interrupted or sending fails. startWakeup and stopWakeup are synchronized, so a start after a
 * stop begins a fresh thread, while a second start during a run does nothing.
 */
package com.ralverio.companionutil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Wakes a console from rest mode: sends it a wake-up datagram every half second, naming the
 * account whose device is registered with it, until stopWakeup.
 */
final class CompanionUtilWakeup {
    private static final int INTERVAL_MS = 500;
    private final String ipAddress;
    private final int port;
    private final String accountId;
    private Thread thread;

    CompanionUtilWakeup(String ipAddress, int port, String accountId) {
        this.ipAddress = ipAddress;
        this.port = port;
        this.accountId = accountId;
    }

    synchronized void startWakeup() {
        // A thread that ended on its own after an IOException is still non-null here, so
        // startWakeup will not restart it until stopWakeup clears it.
        if (thread == null) {
            thread = new Thread(this::send, "CompanionUtilWakeup");
            thread.start();
        }
    }

    /**
     * Returns once the sending thread has ended, so no datagram leaves after it.
     */
    synchronized void stopWakeup() {
        if (thread != null) {
            // The interrupt either breaks the sleep with InterruptedException or is seen by the
            // loop test before the next send.
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the caller's interrupt flag; the thread field is still cleared below.
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }

    private void send() {
        // A null account id is sent as an empty value, so the header line is always present.
        byte[] data = ("WAKEUP * HTTP/1.1\naccount-id:" + (accountId == null ? "" : accountId) + "\ndevice-discovery-protocol-version:00020020\n")
                .getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            // The host is resolved once before the loop; an unresolvable address raises an
            // IOException and the thread ends without sending.
            DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName(ipAddress), port);
            while (!Thread.currentThread().isInterrupted()) {
                socket.send(packet);
                Log2.debug("Send Wakeup");
                Thread.sleep(INTERVAL_MS);
            }
        } catch (InterruptedException e) {
            Log2.debug("Wakeup stopped");
        } catch (IOException e) {
            Log2.warn("Wakeup " + e.getClass() + " = " + e.getMessage());
        }
    }
}
