// Stand-in for the console (a device) that the console SDK stand-in talks to, on 127.0.0.1: it answers discovery on
// a UDP port and takes sessions on the TCP port of the same number (configure the platform with
// "127.0.0.1:" + getPort()). It is Available, of type XboxOne, and runs one title with focus; it greets a client whose
// title channel opens, echoes each JSON message, and reads the AUXC frames of the aux stream. Everything it got is
// listed, in order, in received().
package com.microsoft.xbox.smartglass;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConsoleStandIn implements Closeable {
    public static final int AUX_STRING = 0x41555843; // "AUXC"
    public static final int AUX_BINARY = 0xC1555843; // "AUXC" with bit 31 set
    public static final int AUX_PING = 0x41555850;   // "AUXP"

    private final String mName;
    private final int mTitleId;
    private volatile boolean mTitleRunning = true;
    private final ServerSocket mServer;
    private final DatagramSocket mDiscovery;
    private final List<Session> mSessions = new CopyOnWriteArrayList<>();
    private final List<String> mReceived = new CopyOnWriteArrayList<>();

    public ConsoleStandIn(String name, int titleId) throws IOException {
        mName = name;
        mTitleId = titleId;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        mServer = new ServerSocket(0, 5, loopback);
        mDiscovery = new DatagramSocket(mServer.getLocalPort(), loopback);
        start(this::answerDiscovery);
        start(this::acceptSessions);
    }

    public int getPort() {
        return mServer.getLocalPort();
    }

    /** "discovery", "hello <client> <w>x<h>", "start <title>", "json <text>", "aux string <text>", "disconnected", ... */
    public List<String> received() {
        return mReceived;
    }

    /** A frame as the plug-in's aux protocol has it: chunk id, payload size, payload (big-endian). */
    public static byte[] auxFrame(int chunkId, byte[] payload) {
        return ByteBuffer.allocate(8 + payload.length).putInt(chunkId).putInt(payload.length).put(payload).array();
    }

    /** Sends these bytes, as they are, on the aux stream of each session that has it open. */
    public void sendAux(byte[] bytes) throws IOException {
        for (Session session : mSessions) {
            if (session.mAuxOpen) {
                session.send("aux", bytes);
            }
        }
    }

    public void closeTitle() throws IOException {
        mTitleRunning = false;
        for (Session session : mSessions) {
            session.send("title", ActiveTitleLocation.Closed + " false");
        }
    }

    public void dropSessions() throws IOException {
        for (Session session : mSessions) {
            session.mSocket.close();
        }
    }

    @Override
    public void close() throws IOException {
        synchronized (mSessions) {
            mServer.close();
        }
        mDiscovery.close();
        dropSessions();
    }

    private static void start(Runnable work) {
        Thread thread = new Thread(work, "console stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private void answerDiscovery() {
        byte[] answer = (mName + "\n" + DeviceStatus.Available + "\n" + DeviceType.XboxOne).getBytes(StandardCharsets.UTF_8);
        try {
            while (true) {
                DatagramPacket probe = new DatagramPacket(new byte[64], 64);
                mDiscovery.receive(probe);
                mReceived.add("discovery");
                mDiscovery.send(new DatagramPacket(answer, answer.length, probe.getSocketAddress()));
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void acceptSessions() {
        try {
            while (true) {
                Session session = new Session(mServer.accept());
                synchronized (mSessions) {
                    // an accept under way when close() shut the port may still return a session
                    if (mServer.isClosed()) {
                        session.mSocket.close();
                        return;
                    }
                    mSessions.add(session);
                }
                start(session::serve);
            }
        } catch (IOException e) {
            // closed
        }
    }

    private class Session {
        private final Socket mSocket;
        private final DataOutputStream mOut;
        private final ByteArrayOutputStream mAuxBytes = new ByteArrayOutputStream();
        private volatile boolean mAuxOpen;

        Session(Socket socket) throws IOException {
            mSocket = socket;
            mOut = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        synchronized void send(String kind, String text) throws IOException {
            send(kind, text.getBytes(StandardCharsets.UTF_8));
        }

        synchronized void send(String kind, byte[] data) throws IOException {
            SessionManager.Record.write(mOut, kind, mTitleId, data);
        }

        void serve() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(mSocket.getInputStream()));
                if (mTitleRunning) {
                    send("title", ActiveTitleLocation.Full + " true");
                }
                while (true) {
                    SessionManager.Record record = SessionManager.Record.read(in);
                    String text = new String(record.data, StandardCharsets.UTF_8);
                    String noTitle = record.titleId == mTitleId && mTitleRunning ? "" : "NoSuchTitle";
                    if (!record.kind.equals("aux")) {
                        mReceived.add(record.kind + " " + (record.data.length > 0 ? text : record.titleId));
                    }
                    switch (record.kind) {
                    case "json":
                        send("json", text);
                        break;
                    case "start":
                        send("channel", noTitle);
                        if (noTitle.isEmpty()) {
                            send("json", "{\"message\":\"Welcome\",\"console\":\"" + mName + "\"}");
                        }
                        break;
                    case "aux-open":
                        mAuxOpen = noTitle.isEmpty();
                        send("aux-open", noTitle);
                        break;
                    case "aux-close":
                        mAuxOpen = false;
                        break;
                    case "aux":
                        mAuxBytes.write(record.data);
                        readAuxFrames();
                        break;
                    }
                }
            } catch (IOException e) {
                mReceived.add("disconnected");
            }
            mSessions.remove(this);
            try {
                mSocket.close();
            } catch (IOException e) {
                // closed all the same
            }
        }

        private void readAuxFrames() {
            ByteBuffer frames = ByteBuffer.wrap(mAuxBytes.toByteArray());
            while (frames.remaining() >= 8 && frames.remaining() - 8 >= frames.getInt(frames.position() + 4)) {
                int chunkId = frames.getInt();
                byte[] payload = new byte[frames.getInt()];
                frames.get(payload);
                mReceived.add(chunkId == AUX_BINARY ? "aux binary " + Arrays.toString(payload)
                        : "aux string " + new String(payload, StandardCharsets.UTF_8));
            }
            mAuxBytes.reset();
            mAuxBytes.write(frames.array(), frames.position(), frames.remaining());
        }
    }
}
