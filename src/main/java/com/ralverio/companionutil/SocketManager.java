package com.ralverio.companionutil;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.function.Supplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The TCP connection of a session. read returns one whole packet per call. Once encryption is on,
 * both directions run through AES in counter mode, keyed from the console's seed and the client
 * random (see streamCipher).
 */
final class SocketManager {
    private static final int CONNECT_TIMEOUT_MS = 10 * 1000;

    public ArrayList<CommandProcessor> listeners;

    private final String ipAddress;
    private final int port;
    private final Object connectLock = new Object();
    private final Object writeLock = new Object();
    /** The result of this run's connect, which the dispatcher and send threads share. */
    private Boolean connected;
    private volatile Socket socket;
    private volatile InputStream input;
    private volatile OutputStream output;
    private SessionState status;
    private ArrayList<Thread> threads = new ArrayList<>();
    private ICompanionUtilSessionCallback callback;
    private CompanionUtilDebugSetting debugSetting;
    private Cipher encryptCipher;
    private Cipher decryptCipher;
    private volatile boolean encryptMode;

    SocketManager(String ipAddress, int port) {
        this.ipAddress = ipAddress;
        this.port = port;
    }

    /**
     * The cipher of one direction: AES-128 in counter mode, its key the first 16 bytes of
     * SHA-512(seed, random), its counter starting from the next 16 bytes for client to console and
     * from the 16 after those for console to client.
     */
    static Cipher streamCipher(byte[] serverSeed, byte[] clientRandom, boolean clientToConsole) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-512");
        digest.update(serverSeed);
        byte[] material = digest.digest(clientRandom);
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(material, 0, 16, "AES"),
                new IvParameterSpec(material, clientToConsole ? 16 : 32, 16));
        return cipher;
    }

    /**
     * Reads one packet into buffer. The cipher is asked for once the header is in, since
     * encryption may have been switched on while the read waited.
     *
     * @return the packet's length, or -1 when its length field does not fit the buffer
     */
    static int readPacket(InputStream in, byte[] buffer, Supplier<Cipher> decryptor) throws IOException {
        readFully(in, buffer, 0, CompanionUtilPacket.HEADER_SIZE);
        Cipher cipher = decryptor.get();
        decrypt(cipher, buffer, 0, CompanionUtilPacket.HEADER_SIZE);
        int length = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
        if (length < CompanionUtilPacket.HEADER_SIZE || length > buffer.length) {
            return -1;
        }
        readFully(in, buffer, CompanionUtilPacket.HEADER_SIZE, length - CompanionUtilPacket.HEADER_SIZE);
        decrypt(cipher, buffer, CompanionUtilPacket.HEADER_SIZE, length - CompanionUtilPacket.HEADER_SIZE);
        return length;
    }

    private static void decrypt(Cipher cipher, byte[] buffer, int offset, int length) {
        if (cipher != null && length > 0) {
            System.arraycopy(cipher.update(buffer, offset, length), 0, buffer, offset, length);
        }
    }

    private static void readFully(InputStream in, byte[] buffer, int offset, int length) throws IOException {
        while (length > 0) {
            int read = in.read(buffer, offset, length);
            if (read < 0) {
                throw new EOFException();
            }
            offset += read;
            length -= read;
        }
    }

    boolean connect() {
        synchronized (connectLock) {
            if (connected == null) {
                Socket newSocket = new Socket();
                try {
                    newSocket.connect(new InetSocketAddress(ipAddress, port), CONNECT_TIMEOUT_MS);
                    newSocket.setTcpNoDelay(true);
                    input = newSocket.getInputStream();
                    output = newSocket.getOutputStream();
                    socket = newSocket;
                    connected = true;
                } catch (IOException e) {
                    Log2.warn("connect " + ipAddress + ":" + port + " " + e.getClass() + " = " + e.getMessage());
                    connected = false;
                }
            }
            return connected;
        }
    }

    int read(byte[] buffer) {
        InputStream in = input;
        if (in == null) {
            return -1;
        }
        try {
            int length = readPacket(in, buffer, () -> encryptMode ? decryptCipher : null);
            if (debugSetting != null && debugSetting.isDebug()) {
                Log2.debug("recv " + length + " bytes");
            }
            return length;
        } catch (IOException e) {
            Log2.debug("read " + e.getClass() + " = " + e.getMessage());
            return -1;
        }
    }

    int write(byte[] data) {
        synchronized (writeLock) {
            OutputStream out = output;
            if (out == null || socket == null) {
                return -1;
            }
            try {
                if (debugSetting != null && debugSetting.isDebug()) {
                    Log2.debug("send " + data.length + " bytes");
                }
                out.write(encryptMode ? encryptCipher.update(data) : data);
                out.flush();
                return data.length;
            } catch (IOException e) {
                Log2.warn("write " + e.getClass() + " = " + e.getMessage());
                return -1;
            }
        }
    }

    /**
     * Ends the session run: clears running, interrupts the session's other threads, closes the
     * socket, tells every listener (-2), and reports the socket close once. A session that is not
     * running, or whose socket never opened, reports no close.
     */
    void stopSession(Thread caller) {
        Socket openSocket;
        synchronized (this) {
            if (status == null || !status.isRunning()) {
                return;
            }
            status.stop();
            openSocket = socket;
            socket = null;
        }
        Log2.debug("stopSession");
        for (Thread thread : threads) {
            if (thread != null && thread != caller) {
                thread.interrupt();
            }
        }
        if (openSocket != null) {
            try {
                openSocket.close();
            } catch (IOException e) {
                Log2.debug("close " + e.getMessage());
            }
        }
        if (listeners != null) {
            for (CommandProcessor listener : listeners) {
                listener.handleCommand(-2, null);
            }
        }
        if (openSocket != null && callback != null) {
            callback.socketCloseCallback();
        }
    }

    boolean isAlive() {
        Socket current = socket;
        return current != null && current.isConnected() && !current.isClosed();
    }

    void shutdownOutput() {
        try {
            Socket current = socket;
            if (current != null) {
                current.shutdownOutput();
            }
        } catch (IOException e) {
            Log2.debug("shutdownOutput " + e.getMessage());
        }
    }

    void setDebugSetting(CompanionUtilDebugSetting debugSetting) {
        this.debugSetting = debugSetting;
    }

    /**
     * Starts a run of the session: running is set again, and connect and encryption start over.
     */
    synchronized void setStatus(SessionState status) {
        this.status = status;
        status.init();
        synchronized (connectLock) {
            connected = null;
        }
        encryptMode = false;
    }

    void setThreads(ArrayList<Thread> threads) {
        this.threads = threads;
    }

    void setCallback(ICompanionUtilSessionCallback callback) {
        this.callback = callback;
    }

    void setEncryptKeys(byte[] serverSeed, byte[] clientRandom) {
        encryptCipher = cipher(serverSeed, clientRandom, true);
    }

    void setDecryptKeys(byte[] serverSeed, byte[] clientRandom) {
        decryptCipher = cipher(serverSeed, clientRandom, false);
    }

    private static Cipher cipher(byte[] serverSeed, byte[] clientRandom, boolean clientToConsole) {
        try {
            return streamCipher(serverSeed, clientRandom, clientToConsole);
        } catch (GeneralSecurityException e) {
            Log2.error("cipher " + e.getClass() + " = " + e.getMessage());
            return null;
        }
    }

    void setEncryptMode(boolean encryptMode) {
        this.encryptMode = encryptMode;
    }
}
