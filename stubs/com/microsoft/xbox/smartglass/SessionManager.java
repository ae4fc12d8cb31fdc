// Stand-in for the console SDK, which no registry serves (only what the smartglass plug-in uses):
// one session at a time to a console, over TCP. Each record on the wire is a kind, a title id and a payload
// (Record); ConsoleStandIn is the other end. Disconnected is reported whenever a session ends, however it ends.
package com.microsoft.xbox.smartglass;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class SessionManager {
    private static final int CONNECT_TIMEOUT_MS = 2000;

    private final List<SessionManagerListener> mListeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, ActiveTitleState> mActiveTitles = new ConcurrentHashMap<>();
    private final Map<Integer, AuxiliaryStream> mAuxiliaryStreams = new ConcurrentHashMap<>();
    private Socket mSocket;
    private DataOutputStream mOut;

    public void addListener(SessionManagerListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(SessionManagerListener listener) {
        mListeners.remove(listener);
    }

    public void connect(PrimaryDevice device, ClientResolution resolution, ReconnectPolicy policy) {
        connect(device.host, resolution, policy);
    }

    public synchronized void connect(String host, ClientResolution resolution, ReconnectPolicy policy) {
        disconnect();
        Socket socket = new Socket();
        mSocket = socket;
        new Thread(() -> run(socket, host, resolution), "SGPlatform session").start();
    }

    public synchronized void disconnect() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                // closed all the same
            }
            mSocket = null;
            mOut = null;
            mActiveTitles.clear();
        }
    }

    public List<ActiveTitleState> getActiveTitles() {
        return new ArrayList<>(mActiveTitles.values());
    }

    public void startChannel(MessageTarget target, int channel) {
        send("start", target.titleId, new byte[0]);
    }

    public void stopChannel(MessageTarget target) {
        send("stop", target.titleId, new byte[0]);
    }

    public void sendTitleMessage(String json, MessageTarget target) {
        send("json", target.titleId, json.getBytes(StandardCharsets.UTF_8));
    }

    public AuxiliaryStream getAuxiliaryStream(int titleId) {
        return mAuxiliaryStreams.computeIfAbsent(titleId, id -> new AuxiliaryStream(this, id));
    }

    synchronized void send(String kind, int titleId, byte[] data) {
        if (mOut == null) {
            throw new IllegalStateException("No session to a console is open");
        }
        try {
            Record.write(mOut, kind, titleId, data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void run(Socket socket, String host, ClientResolution resolution) {
        SGResult result;
        try {
            InetSocketAddress console = SGPlatform.sConsoleAddress;
            if (console == null) {
                throw new IOException("SGPlatform is not initialized");
            }
            socket.connect(new InetSocketAddress(host, console.getPort()), CONNECT_TIMEOUT_MS);
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            synchronized (this) {
                mOut = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            }
            send("hello", 0, (SGPlatform.sClientInformation.displayName + " " + resolution.width + "x" + resolution.height)
                    .getBytes(StandardCharsets.UTF_8));
            callListeners(listener -> listener.onConnectionStateChanged(ConnectionState.Connected, SGResult.SUCCESS));
            while (true) {
                receive(Record.read(in));
            }
        } catch (IOException | RuntimeException e) {
            result = socket.isClosed() ? SGResult.SUCCESS : SGResult.of(e.toString());
        }
        synchronized (this) {
            if (mSocket == socket) {
                disconnect();
            }
        }
        callListeners(listener -> listener.onConnectionStateChanged(ConnectionState.Disconnected, result));
    }

    private void receive(Record record) {
        String text = new String(record.data, StandardCharsets.UTF_8);
        switch (record.kind) {
        case "title":
            String[] state = text.split(" ");
            ActiveTitleState title = new ActiveTitleState(record.titleId, ActiveTitleLocation.valueOf(state[0]),
                    Boolean.parseBoolean(state[1]));
            if (title.titleLocation == ActiveTitleLocation.Closed) {
                mActiveTitles.remove(title.titleId);
            } else {
                mActiveTitles.put(title.titleId, title);
            }
            callListeners(listener -> listener.onTitleChanged(title));
            break;
        case "channel":
            callListeners(listener -> listener.onChannelEstablished(new MessageTarget(record.titleId), SGResult.of(text)));
            break;
        case "json":
            JsonMessage message = new JsonMessage(text);
            callListeners(listener -> listener.onMessageReceived(message));
            break;
        case "aux-open":
            getAuxiliaryStream(record.titleId).opened(SGResult.of(text));
            break;
        case "aux":
            getAuxiliaryStream(record.titleId).received(record.data);
            break;
        }
    }

    private void callListeners(Consumer<SessionManagerListener> call) {
        SGPlatform.post(() -> mListeners.forEach(call));
    }

    /** One record of the session: a kind ("hello", "title", "start", "channel", "json", "aux", ...), a title id, bytes. */
    static class Record {
        final String kind;
        final int titleId;
        final byte[] data;

        private Record(String kind, int titleId, byte[] data) {
            this.kind = kind;
            this.titleId = titleId;
            this.data = data;
        }

        static Record read(DataInputStream in) throws IOException {
            String kind = in.readUTF();
            int titleId = in.readInt();
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            return new Record(kind, titleId, data);
        }

        static void write(DataOutputStream out, String kind, int titleId, byte[] data) throws IOException {
            out.writeUTF(kind);
            out.writeInt(titleId);
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        }
    }
}
