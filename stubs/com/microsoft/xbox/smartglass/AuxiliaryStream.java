// Stand-in for the console SDK, which no registry serves (only what the smartglass plug-in uses):
// a title's auxiliary byte stream, carried in "aux" records of the session. Bytes received while it is open are kept
// until read(n) takes them.
package com.microsoft.xbox.smartglass;

import java.io.ByteArrayOutputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.function.Consumer;

public class AuxiliaryStream {
    private final SessionManager mSession;
    private final int mTitleId;
    private final ByteArrayOutputStream mReceived = new ByteArrayOutputStream();
    private volatile AuxiliaryStreamListener mListener;

    AuxiliaryStream(SessionManager session, int titleId) {
        mSession = session;
        mTitleId = titleId;
    }

    public void open(AuxiliaryStreamListener listener) {
        mListener = listener;
        send("aux-open", new byte[0]);
    }

    public void close() {
        mListener = null;
        synchronized (this) {
            mReceived.reset();
        }
        send("aux-close", new byte[0]);
    }

    public void write(byte[] data) {
        send("aux", data);
    }

    /** Takes the next count bytes (fewer only if fewer were received). */
    public synchronized AuxiliaryStreamReadResult read(int count) {
        byte[] received = mReceived.toByteArray();
        count = Math.min(count, received.length);
        mReceived.reset();
        mReceived.write(received, count, received.length - count);
        AuxiliaryStreamReadStats readStats = new AuxiliaryStreamReadStats(received.length - count);
        return new AuxiliaryStreamReadResult(Arrays.copyOf(received, count), readStats);
    }

    void opened(SGResult result) {
        callListener(listener -> {
            if (result.isSuccess()) {
                listener.onConnect();
            } else {
                listener.onError(result);
            }
        });
    }

    void received(byte[] data) {
        if (mListener == null) {
            return;
        }
        synchronized (this) {
            mReceived.write(data, 0, data.length);
        }
        callListener(listener -> listener.onReceive(new AuxiliaryStreamReadStats(available())));
    }

    private synchronized int available() {
        return mReceived.size();
    }

    private void send(String kind, byte[] data) {
        try {
            mSession.send(kind, mTitleId, data);
        } catch (IllegalStateException | UncheckedIOException e) {
            callListener(listener -> listener.onError(SGResult.of(e.toString())));
        }
    }

    private void callListener(Consumer<AuxiliaryStreamListener> call) {
        SGPlatform.post(() -> {
            AuxiliaryStreamListener listener = mListener;
            if (listener != null) {
                call.accept(listener);
            }
        });
    }
}
