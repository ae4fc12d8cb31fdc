package com.ralverio.companionutil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

/**
 * Stand-in for the console that the pairing library pairs with (a device, not rebuilt here), on a
 * loopback address. It answers the SRCH datagram on UDP port 987 in the text format that
 * CompanionUtilDiscovery reads, takes CompanionUtilWakeup's datagrams, and serves the TCP session
 * with the library's own packet classes: hello with a fresh seed, client auth (it holds the private
 * key whose public half LoginProcessor carries), then the encrypted stream with login (PIN and
 * passcode), boot with the obstruction dialog, OSK, status, standby and logout. Its answers follow
 * from what it is sent and from its setup. It serves one session at a time.
 */
public final class ConsoleStandIn implements Closeable {
    private static final int DISCOVERY_PORT = 987;
    private static final int PROTOCOL_VERSION = 0x00020000;
    private static final String SYSTEM_VERSION = "07020001";
    /** PKCS#8 private key, the pair of the public key in LoginProcessor. */
    private static final String PRIVATE_KEY = ""
            + "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQCzvekvDF0cYiFtKyETrIisl4bZkMXeCmPOVm32yWYBk2FISI3Q"
            + "kGRhsbu15QQrNAdegIDT87dkJxFEWhiPQLjWhta+FbHqyF3YEn/HNT6uCT9sSwVe8BGII27CydGn9L72xIfseGQ3J1sIL6+dfIsL"
            + "iw+9O7072HkyqhHBgsTy1r6xYqtBiYBKUm/iWHxeBNx3JxBhQOgolWzjigaB5emx56LOpV0LVns7FyklGAEMI2ZkaD1rEccH/XVm"
            + "qUA3wsDPCX0Mjdc121PzAa348KpX4N6fWEs7tLzWQBPQ/QwuXqKOhQwOrmr5NerQhWkdQDt3uD43PGlpVLBbAIFeMJKvAgMBAAEC"
            + "ggEACnH4WZgV1x7qw13Uw8Bsht8dYopTvVYMO8LxC/zjNSc76Yfx2dNySe0as/TVm68f2IGOOwL4PtU4Xyj/MV/4/dqDIzO+jZ7M"
            + "OVDF5S02ccWuzlvDuaMo2aj5eE9jJCgIau272mWaqUvbseuXgIbqy6ZuqTgOBKrNTEDu3Dh9uoDgR4WPycR3RfsG4YWIui9Sm30E"
            + "QTZ/b1UO1L/v7vTAlv7cr6idhZ2fXO4lH5BgT9tPH7o3LPIwN/IRZbqqaE9r3hwjP1xMzLHarVe0kdkJty1XIVO9FSeraL6D44PQ"
            + "T/hHJz2+4eqjvHnfsseAxrzMs9xw+QE+61RCw37PgGnVqQKBgQDiP/mv32ku/vG/UfBh5qc614YXNy0y2DiieQgGMMVD56Nopns9"
            + "tI/wt4EpdtSpxKhV8yRgyqPsDOXBn2YW9pjQ0peFqaMrmbfbMR6lWMLPHmFnP0b3B+EAcU0Cm3Nz8o/UXoQz1pqWGGXwlzFlCSlM"
            + "4N0YCleBoY8fLuXY74JupwKBgQDLYGGIlhoyriJr5ceAsLMLvW6CglE8iNN8n8KV4l+PhjYh/ZhhquxAeEJXnxr8Ham3AaBteIK/"
            + "yDkNj82fBa/1U+3b3FfJwfA5/v73/FPuXgb1D9Fxt+TFeX1cBVQZxwKn59FhXdo/v0NhDqovjWm/qQdjyMqyCNOknVyQwawEuQKB"
            + "gQDSPejkSZMQnNBAnP/nudKEl2p/gEJ8EPjv4dBXEFL/Ou1affnf6T4ozh00Trxn1dsno32WhDe3TnTibCEODbELu+YZyv1Zsspq"
            + "4UY9GDJPDUguDVsAi03Gf4K0fYfXovuMuRfYo/+aoql33MeFv/GlAv/xKwsN5vd8XrQv1sE52QKBgQCN/2dZ9GOqSwbhive2lKkO"
            + "Y18LZG3P9EClXO6BtCLAlRaquONyHeMCSHUZtI8kxJlAm7QleuTffq7HF0ab516pzcXfooLw7aYK+E2RW+5GGgSFilvUKG9kqaSr"
            + "YVUNAnSKQ0Nf1iWSKLqkw5ZzySqylRQByaoskBklcHG26GJwkQKBgHmFIBW5XU/g++MCHviYGwwZO3pIs+NcU/aZwwjtUA61w87N"
            + "40fR9L+GOa1DrO995Dq741rGZAxc7bE9cYG5pPFD89z0lUdxC7N7RSkz7j95q9i7cjtrcSnYXSAShq51PznGso8DQh9b9xNkn4GQ"
            + "/Cfzfmpxsp9Pwi0dDCYS5jEO"
            ;

    private final InetAddress address;
    private final String name;
    private final String pinCode;
    private final String passCode;
    private final DatagramSocket udp;
    private final Thread udpThread;
    private final Map<String, String> titles = new ConcurrentHashMap<>();
    private final Set<String> registeredAccounts = ConcurrentHashMap.newKeySet();
    private volatile int port;
    private volatile ServerSocket listener;
    private volatile Socket client;
    private volatile boolean standby;
    private volatile boolean supportsStandby = true;
    private volatile String runningTitleId;
    private volatile int wakeups;
    private volatile boolean oskOpened;
    private volatile String oskText = "";
    private String oskOpenText = "";
    private int oskMaxLength;
    private int dialogId;
    private int lastDialogId;
    // the session being served
    private byte[] seed;
    private Cipher encryptor;
    private Cipher decryptor;
    private boolean loggedIn;

    /**
     * @param passCode the console's 4-digit passcode, or null when it has none
     */
    public ConsoleStandIn(String address, String name, String pinCode, String passCode) throws IOException {
        this.address = InetAddress.getByName(address);
        this.name = name;
        this.pinCode = pinCode;
        this.passCode = passCode;
        udp = new DatagramSocket(new InetSocketAddress(this.address, DISCOVERY_PORT));
        openListener();
        udpThread = new Thread(this::answerDatagrams, "ConsoleStandIn-udp");
        udpThread.setDaemon(true);
        udpThread.start();
    }

    public void install(String titleId, String titleName) {
        titles.put(titleId, titleName);
    }

    /** Starts an installed title, as if from the console's own menu. */
    public void launch(String titleId) {
        runningTitleId = titleId;
    }

    /** An account whose device was registered with the console before. */
    public void register(String accountId) {
        registeredAccounts.add(accountId);
    }

    /** A console without rest mode: it says so at login and leaves standby requests unanswered. */
    public void setSupportsStandby(boolean supportsStandby) {
        this.supportsStandby = supportsStandby;
    }

    /** Opens the console's on-screen keyboard with this text, holding at most maxLength characters. */
    public synchronized void openOsk(String text, int maxLength) {
        oskOpened = true;
        oskText = text;
        oskOpenText = text;
        oskMaxLength = maxLength;
    }

    /**
     * Rest mode closes the running app, the session and the session port; discovery then answers
     * 620. Waking opens the port again. A standby request puts the console to rest when its
     * session ends.
     */
    public synchronized void setStandby(boolean rest) throws IOException {
        standby = rest;
        if (rest) {
            runningTitleId = null;
            oskOpened = false;
            dialogId = 0;
            listener.close();
            Socket current = client;
            if (current != null) {
                current.close();
            }
        } else if (listener.isClosed()) {
            openListener();
        }
    }

    public boolean isStandby() {
        return standby;
    }

    public int getPort() {
        return port;
    }

    public String getRunningTitleId() {
        return runningTitleId;
    }

    public int getWakeupCount() {
        return wakeups;
    }

    public boolean isOskOpened() {
        return oskOpened;
    }

    public String getOskText() {
        return oskText;
    }

    /** Switches the console off: it answers nothing any more. */
    @Override
    public void close() throws IOException {
        udp.close();
        setStandby(true);
        try {
            udpThread.join(); // the port is free once the receiving thread has let go of it
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void openListener() throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(address, port));
        port = socket.getLocalPort();
        listener = socket;
        Thread thread = new Thread(() -> serveSessions(socket), "ConsoleStandIn-tcp");
        thread.setDaemon(true);
        thread.start();
    }

    private void answerDatagrams() {
        byte[] buffer = new byte[1024];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                if (text.startsWith("SRCH * HTTP/1.1\n")) {
                    byte[] answer = discoveryAnswer().getBytes(StandardCharsets.UTF_8);
                    udp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                } else if (text.startsWith("WAKEUP * HTTP/1.1\n")) {
                    wakeups++;
                    String account = text.replaceFirst("(?s).*\naccount-id:([^\n]*)\n.*", "$1");
                    if (standby && registeredAccounts.contains(account)) {
                        setStandby(false);
                    }
                }
            } catch (IOException e) {
                // closed
            }
        }
    }

    private String discoveryAnswer() {
        String title = runningTitleId;
        return (standby ? "HTTP/1.1 620 Server Standby\n" : "HTTP/1.1 200 Ok\n")
                + "host-id:" + String.format("%08X", address.hashCode()) + "\n"
                + "host-name:" + name + "\n"
                + "host-request-port:" + port + "\n"
                + (title == null ? "" : "running-app-name:" + titles.get(title) + "\nrunning-app-titleid:" + title + "\n")
                + "system-version:" + SYSTEM_VERSION + "\n";
    }

    private void serveSessions(ServerSocket socket) {
        while (!socket.isClosed()) {
            try (Socket accepted = socket.accept()) {
                synchronized (this) {
                    // an accept under way when rest mode or close() shut the port may still return a session
                    if (socket.isClosed()) {
                        continue;
                    }
                    client = accepted;
                }
                serve(accepted.getInputStream(), accepted.getOutputStream());
            } catch (IOException | GeneralSecurityException | CompanionUtilPacketCreateException e) {
                // the session ends
            }
        }
    }

    private void serve(InputStream in, OutputStream out) throws IOException, GeneralSecurityException, CompanionUtilPacketCreateException {
        synchronized (this) {
            seed = null;
            encryptor = null;
            decryptor = null;
            loggedIn = false;
        }
        byte[] buffer = new byte[CompanionUtilPacket.MAX_SIZE];
        boolean standbyRequested = false;
        try {
            int length;
            while ((length = SocketManager.readPacket(in, buffer, () -> decryptor)) > 0) {
                ByteBuffer packet = ByteBuffer.wrap(Arrays.copyOf(buffer, length)).order(ByteOrder.LITTLE_ENDIAN);
                CompanionUtilPacket answer;
                synchronized (this) {
                    if (packet.getInt(4) == 4) { // bye
                        return;
                    }
                    answer = answer(packet.getInt(4), packet);
                }
                if (answer != null) {
                    out.write(encryptor == null ? answer.getByte() : encryptor.update(answer.getByte()));
                    out.flush();
                }
                standbyRequested |= answer instanceof CompanionUtilPacketStandbyResult;
            }
        } finally {
            // after a standby request the console goes to rest once the client ends the session
            if (standbyRequested) {
                setStandby(true);
            }
        }
    }

    private CompanionUtilPacket answer(int type, ByteBuffer packet) throws GeneralSecurityException, CompanionUtilPacketCreateException {
        switch (type) {
        case CompanionUtilPacket.ID_HELLO: {
            int version = new CompanionUtilPacketCHello(packet).getProtocolVersion() >>> 16;
            seed = CompanionUtilRandom.randomBytes(16);
            // 2: the app is older than the console's protocol, 3: the console is older than the app's
            int result = version < PROTOCOL_VERSION >>> 16 ? 2 : version > PROTOCOL_VERSION >>> 16 ? 3 : 0;
            return new CompanionUtilPacketSHello(result, ByteBuffer.wrap(seed));
        }
        case 1: { // client auth
            ClientAuthPacket auth = new ClientAuthPacket(packet);
            if (seed == null || !auth.getSeed().equals(ByteBuffer.wrap(seed))) {
                throw new GeneralSecurityException("client auth without this session's seed");
            }
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
            rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
            byte[] random = rsa.doFinal(auth.getEncryptedRandom());
            decryptor = SocketManager.streamCipher(seed, random, true);
            encryptor = SocketManager.streamCipher(seed, random, false);
            return null;
        }
        case 6:
            return new CompanionUtilPacketLoginResult(login(new CompanionUtilPacketLoginRequest(packet)), supportsStandby ? 0 : 1);
        case 10: {
            String titleId = installed(new CompanionUtilPacketBootRequest(packet).getTitleIds());
            if (titleId == null) {
                return new CompanionUtilPacketBootResult(12);
            }
            runningTitleId = titleId;
            return new CompanionUtilPacketBootResult(0);
        }
        case 36:
            return boot(new CompanionUtilPacketBootRequest2(packet));
        case 38:
            if (new CompanionUtilPacketBootDialogCancel2(packet).getDialogId() == dialogId) {
                dialogId = 0;
            }
            return null;
        case 12:
            return new CompanionUtilPacketOSKStartResult(oskOpened ? 0 : 1, oskText);
        case 14: {
            if (!oskOpened) {
                return null;
            }
            String text = new CompanionUtilPacketOSKChangeStrings(packet).getStrings();
            oskText = text.length() > oskMaxLength ? text.substring(0, oskMaxLength) : text;
            return new CompanionUtilPacketOSKChangeStrings(oskText);
        }
        case 16:
            if (new CompanionUtilPacketOSKControl(packet).getOption() == CompanionUtilPacketOSKControl.OPTION_CANCEL) {
                oskText = oskOpenText;
            }
            oskOpened = false;
            return null;
        case 20:
            return new CompanionUtilPacketServerStatus(oskOpened ? CompanionUtilPacketServerStatus.OSK_OPENED : 0);
        case 26:
            return supportsStandby ? new CompanionUtilPacketStandbyResult(0) : null;
        case 34: { // logout; 27: already logged out
            int result = loggedIn ? 0 : 27;
            loggedIn = false;
            return new CompanionUtilPacketLogoutResult(result);
        }
        default: // app info and the rest
            return null;
        }
    }

    private int login(CompanionUtilPacketLoginRequest request) {
        String account = request.getAccountId();
        if (!registeredAccounts.contains(account)) {
            if (request.getPinCode().isEmpty()) {
                return 20;
            }
            if (!request.getPinCode().equals(pinCode)) {
                return 23;
            }
            registeredAccounts.add(account);
        }
        if (passCode != null) {
            if (request.getPassCode().isEmpty()) {
                return 22;
            }
            if (!request.getPassCode().equals(passCode)) {
                return 24;
            }
        }
        loggedIn = true;
        return 0;
    }

    private String installed(Iterable<String> titleIds) {
        for (String titleId : titleIds) {
            if (titles.containsKey(titleId)) {
                return titleId;
            }
        }
        return null;
    }

    /**
     * Another running app opens the obstruction dialog (31); a request that answers the open
     * dialog closes that app and starts the title (0).
     */
    private CompanionUtilPacket boot(CompanionUtilPacketBootRequest2 request) {
        String titleId = installed(request.getTitleIds());
        if (titleId == null) {
            return new CompanionUtilPacketBootResult2(12);
        }
        if (titleId.equals(runningTitleId)) {
            return new CompanionUtilPacketBootResult2(10, 0, 0, null, null, titleId, titles.get(titleId));
        }
        if (runningTitleId != null && (dialogId == 0 || request.getDialogId() != dialogId)) {
            dialogId = ++lastDialogId;
            return new CompanionUtilPacketBootResult2(31, dialogId, 1, titles.get(runningTitleId), null, titleId, titles.get(titleId));
        }
        dialogId = 0;
        runningTitleId = titleId;
        return new CompanionUtilPacketBootResult2(0, 0, 0, null, null, titleId, titles.get(titleId));
    }
}
