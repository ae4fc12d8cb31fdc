/*
 * Runs a client session over a socket, using four worker threads that share two queues and a list
 * of command processors. Public methods put numbered commands on commandQueue. The CommandThread
 * started by startSession first starts the dispatcher, send and polling threads, then hands each
 * command to every processor. DispatcherThread reads raw packets, picks a packet class from the
 * little-endian int at byte offset 4, and queues the parsed packet on sendQueue; SendThread then
 * passes each packet to every processor. Every loop runs while sessionState reports running, and
 * each of the dispatcher, send and command threads calls socket.stopSession(this) when its loop
 * ends.
 */
package com.ralverio.companionutil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class CompanionUtilSession {
    /**
     * Size of the single read buffer, 5120 bytes; each socket.read call fills at most this much,
     * and that chunk is parsed as one packet.
     */
    private static final int RECV_BUFFER_SIZE = 5 * 1024;

    /**
     * Reads from the socket and turns each chunk into a packet for SendThread. It calls
     * socket.connect() itself; if that returns false, it reports a login result built from 2050
     * and 0 to the callback and goes straight to stopSession.
     */
    final class DispatcherThread extends Thread{
        private CompanionUtilSession session;
        private DispatcherThread() {
            session = CompanionUtilSession.this;
        }
        @Override
        public final void run() {
            Log2.debug("start DispatcherThread");
            // Allocated once per thread and reused for every read; each packet gets its own copy
            // below, so later reads cannot overwrite a queued packet's bytes.
            byte[] recvBuffer = new byte[RECV_BUFFER_SIZE];
            if (session.socket.connect() == false) {
                CompanionUtilSession.this.callback.loginResultCallback(
                    new CompanionUtilPacketLoginResult(2050, 0));
            }else{
                while (sessionState.isRunning()) {
                    try {
                        int readSize = session.socket.read(recvBuffer);
                        // A negative size ends the loop, and the thread then stops the session.
                        if (readSize < 0){
                            break;
                        }
                        Log2.debug("Recv: packet any");
                        // The header must hold at least 8 bytes because getInt(4) reads bytes 4 to
                        // 7; for example, a 6-byte read ends the session rather than being parsed.
                        if(readSize < 8){
                            break;
                        }
                        // After put the buffer's position sits at readSize, but getInt(4) is an
                        // absolute read, so it is unaffected; the order is set before that read,
                        // so bytes 04 00 00 00 at offsets 4 to 7 give msgType 4.
                        ByteBuffer byteBuffer2 = ByteBuffer.allocate(readSize);
                        byteBuffer2.put(ByteBuffer.wrap(recvBuffer, 0, readSize));
                        byteBuffer2.order(ByteOrder.LITTLE_ENDIAN);
                        int msgType = byteBuffer2.getInt(4);
                        CompanionUtilPacket packet = null;
                        switch(msgType) {
                        // Types 3 and 9 are only logged, so packet stays null and nothing is
                        // queued; any type not listed falls to default and is likewise dropped
                        // without a log line.
                        case 3:
                            Log2.warn("Recv: packet BufferSizeResult");
                            break;
                        case 7:
                            Log2.debug("Recv: packet LoginResult");
                            packet = new CompanionUtilPacketLoginResult(byteBuffer2);
                                break;
                        case 9:
                            Log2.warn("Recv: packet ScreenShotResult");
                            break;
                        case 11:
                            Log2.debug("Recv: packet BootResult");
                            packet = new CompanionUtilPacketBootResult(byteBuffer2);
                            break;
                        case 13:
                            Log2.debug("Recv: packet PacketOSKStartResult");
                            packet = new CompanionUtilPacketOSKStartResult(byteBuffer2);
                            break;
                        case 14:
                            Log2.debug("Recv: packet PacketOSKChangeStrings");
                            packet = new CompanionUtilPacketOSKChangeStrings(byteBuffer2);
                            break;
                        case 16:
                            Log2.debug("Recv: packet OSKControl");
                            packet = new CompanionUtilPacketOSKControl(byteBuffer2);
                            break;
                        case 18:
                            Log2.debug("Recv: packet ServerStatus");
                            packet = new CompanionUtilPacketServerStatus(byteBuffer2);
                            break;
                        case 22:
                            Log2.debug("Recv: packet HttpdStatus");
                            packet = new CompanionUtilPacketHttpdStatus(byteBuffer2);
                            break;
                        case 24:
                            Log2.debug("Recv: packet ScreenStatus");
                            packet = new CompanionUtilPacketScreenStatus(byteBuffer2);
                                break;
                        case 27:
                            Log2.debug("Recv: packet StandbyResult");
                            packet = new CompanionUtilPacketStandbyResult(byteBuffer2);
                            break;
                        case 35:
                            Log2.debug("Recv: packet LogoutResult");
                            packet = new CompanionUtilPacketLogoutResult(byteBuffer2);
                            break;
                        case 37:
                            Log2.debug("Recv: packet BootResult2");
                            packet = new CompanionUtilPacketBootResult2(byteBuffer2);
                            break;
                        case 43:
                            Log2.debug("Recv: packet CommentViewerStartResult");
                            packet = new CompanionUtilPacketCommentViewerStartResult(byteBuffer2);
                            break;
                        case 44:
                            Log2.debug("Recv: packet commentViewerNewComment");
                            packet = new CompanionUtilPacketCommentViewerNewComment(byteBuffer2);
                            break;
                        case 46:
                            Log2.debug("Recv: packet CommentViewerNewComment2");
                            packet = new CompanionUtilPacketCommentViewerNewCommentHalf(byteBuffer2);
                            break;
                        case 48:
                            Log2.debug("Recv: packet CommentViewerEvent");
                            packet = new CompanionUtilPacketCommentViewerEvent(byteBuffer2);
                            break;
                        case 53:
                            Log2.debug("Recv: packet PAccsStartResult");
                            packet = new CompanionUtilPacketPAccsStartResult(byteBuffer2);
                            break;
                        case 54:
                            Log2.debug("Recv: packet PAccsNewComment");
                            packet = new CompanionUtilPacketPAccsNewComment(byteBuffer2);
                            break;
                        case 59:
                            Log2.debug("Recv: packet PAccsSendCommentResult");
                            packet = new CompanionUtilPacketPAccsSendCommentResult(byteBuffer2);
                            break;
                        case 56:
                            Log2.debug("Recv: packet PAccsEvent");
                            packet = new CompanionUtilPacketPAccsEvent(byteBuffer2);
                            break;
                        // Matched through the shared constant rather than a literal; its value
                        // comes from CompanionUtilPacket.
                        case CompanionUtilPacket.ID_HELLO:
                            Log2.debug("Recv: packet shello");
                            packet = new CompanionUtilPacketSHello(byteBuffer2);
                            break;
                        default:
                            break;
                        }
                        
                        if (packet != null) {
                            // sendQueue holds at most 100 packets, so put blocks here when
                            // SendThread falls behind, and no further reads happen until space
                            // frees up.
                            session.sendQueue.put(packet);
                        }
                    } catch (InterruptedException e) {
                        Log2.debug("DispatcherThread InterruptedException = " + e + "[" + e.getMessage() + "]");
                    } catch (CompanionUtilPacketCreateException e) {
                        Log2.warn("DispatcherThread PacketCreateException");
                    }
                }
            }
            session.socket.stopSession(this);
        }
    }

    /**
     * Queues a client-status command at thread start and then every 10 seconds, until the session
     * stops running or the thread is interrupted.
     */
    final class PollingThread extends Thread {
        private static final int POLLING_INTERVAL_MS = (10 * 1000);

        private CompanionUtilSession session;
        private PollingThread() {
            session = CompanionUtilSession.this;
        }

        @Override
        public final void run() {
            while (session.sessionState.isRunning()) {
                try {
                    // Goes through the command queue rather than the socket, so the status request
                    // is handled in order with other commands on CommandThread.
                    session.sendClientStatus();
                    sleep(POLLING_INTERVAL_MS);
                } catch(InterruptedException e) {
                    Log2.debug("PolingThread Exception = " + e + "[" + e.getMessage() + "]");
                    break;
                }
            }
        }
    }

    /**
     * Delivers parsed packets to the processors. It connects, issues command 300 to the login
     * processor, and then drains sendQueue.
     */
    final class SendThread extends Thread {
        private CompanionUtilSession session;

        private SendThread() {
            session = CompanionUtilSession.this; 
        }

        @Override
        public final void run() {
            Log2.debug("SendThread start");
            try {
                if (session.socket.connect() == false) {
                    return;
                }
                // Runs once, after a successful connect and before any received packet is handled.
                session.loginHandler.handleCommand(300, null);
                while (session.sessionState.isRunning()) {
                    CompanionUtilPacket packet = session.sendQueue.take();
                    Log2.verbose("packet take id[" + packet.getID() + "]");
                    // Every processor sees every packet, in the order the constructor filled the
                    // list; each processor decides for itself whether the packet concerns it.
                    for (CommandProcessor handler : session.handlers) {
                        handler.handlePacket(packet);
                    }
                }
            } catch (InterruptedException e) {
                Log2.debug("SendThread InterruptedException = " + e.getMessage());
            } catch (Exception e) {
                Log2.warn("SendThread " + e.getClass() + " = " + e.getMessage());
            }
            session.socket.stopSession(this);
        }
    }

    /**
     * Owns the session's lifetime. It starts the other threads from inside its own run, then
     * applies queued commands one at a time, so commands never run concurrently with each other.
     */
    final class CommandThread extends Thread {
        private CompanionUtilSession session;

        private CommandThread() {
            session = CompanionUtilSession.this; 
        }

        @Override
        public final void run() {
            Log2.debug("CommandThread start");
            try {
                // Runs on this thread after startSession has stored it in commandThread, so the
                // thread list built there includes this thread.
                session.startSessionInternal();
                while (session.sessionState.isRunning()) {
                    SessionCommand command = session.commandQueue.take();
                    int commandId = command.getCommandId();
                    Object object = command.getObject();
                    Log2.verbose("CommandThread take command[" + commandId + "]");
                    // Processors see the command before the session-level handling below, so for
                    // 301 they act before the output side is shut down.
                    for (CommandProcessor handler : session.handlers) {
                        handler.handleCommand(commandId, object);
                    }
                    // 301: stop session, 600: standby request
                    if (commandId == 301) {
                        // Shutting down output and waiting 200 ms gives data already written a
                        // chance to go out before the session is torn down; a dead socket skips
                        // the wait.
                        if (session.socket.isAlive()) {
                            session.socket.shutdownOutput();
                            sleep(200);
                        }
                        session.socket.stopSession(this);
                    } else if ((commandId == 600) && (object != null)) {
                        // The check is only true for a Long, which standbyRequest always supplies;
                        // a positive id pauses this thread 500 ms before the next command, while 0
                        // or a negative id does not.
                        if (object instanceof Long) {
                            if (((Long)object).longValue() >0) {
                                sleep(500);
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                Log2.debug("CommandThread InterruptedException = " + e.getMessage());
            } catch (Exception e) {
                Log2.warn("CommandThread " + e.getClass() + " = " + e.getMessage());
            }
            session.socket.stopSession(this);
        }
    }

    /**
     * Null until setCallback is called; both startSessionInternal and DispatcherThread read it.
     */
    private ICompanionUtilSessionCallback callback;
    private DispatcherThread dispatcherThread = null;
    private SendThread sendThread = null;
    private PollingThread pollingThread = null;
    private CommandThread commandThread = null;
    /**
     * Shared run flag read by every thread loop; it is handed to the socket in
     * startSessionInternal.
     */
    private final SessionState sessionState = new SessionState();
    private final CommandProcessor loginHandler = new LoginProcessor();
    private final CommandProcessor bootHandler = new BootHandler();
    private final CommandProcessor oskHandler = new OskProcessor();
    private final CommandProcessor statusHandler = new StatusProcessor();
    private final StandbyProcessor standbyHandler = new StandbyProcessor();
    private final RemoteControlProcessor remoteControlHandler = new RemoteControlProcessor();
    private final SecondScreenProcessor screenHandler = new SecondScreenProcessor();
    private final StatusHandler commentHandler = new StatusHandler();
    private final PAccsProcessor pAccsHandler = new PAccsProcessor();
    private CompanionUtilDebugSetting debugSetting = null;
    private SocketManager socket = null;
    /**
     * One list serves as the processors' handlers, their listeners and the socket's listeners, so
     * all of them see the same processors in the same order.
     */
    private ArrayList<CommandProcessor> handlers;
    /**
     * Holds received packets on their way to SendThread; the capacity of 100 throttles the reader.
     */
    private LinkedBlockingQueue<CompanionUtilPacket> sendQueue = new LinkedBlockingQueue<>(100);
    /**
     * Has no capacity given, so it takes Integer.MAX_VALUE, and put from a caller effectively
     * never waits.
     */
    private LinkedBlockingQueue<SessionCommand> commandQueue = new LinkedBlockingQueue<>();

    static void setLogLevel(int logLevel) {
        LogManager.getInstance().setLevel(logLevel);
    }

    /**
     * Only wires the objects together; no connection is made and no thread starts until
     * startSession.
     */
    CompanionUtilSession(String ipAddr, int port) {
        sessionState.init();
        this.handlers = new ArrayList<>();
        this.handlers.add(this.loginHandler);
        this.handlers.add(this.bootHandler);
        this.handlers.add(this.oskHandler);
        this.handlers.add(this.statusHandler);
        this.handlers.add(this.standbyHandler);
        this.handlers.add(this.remoteControlHandler);
        this.handlers.add(this.screenHandler);
        this.handlers.add(this.commentHandler);
        this.handlers.add(this.pAccsHandler);
        this.socket = new SocketManager(ipAddr, port);
        for (CommandProcessor proc : handlers) {
            // Command -1 reaches each processor before its handlers, listeners and socket fields
            // are assigned just below.
            proc.handleCommand(-1, null);
            proc.handlers = handlers;
            proc.listeners = handlers;
            proc.socketManager = socket;
        }
        this.socket.listeners = handlers;
    }

    /**
     * Called only from CommandThread.run. It loads debug settings through the callback and
     * registers all four threads with the socket before starting three of them.
     */
    private void startSessionInternal() {
        Log2.debug("startSessionInternal start");
        if (this.callback != null) {
            this.debugSetting = this.callback.loadDebugSettings();
            // Command 302 with the application version goes to the login processor only when
            // settings exist, debug is on and the version is not -1.
            if ((this.debugSetting != null) && this.debugSetting.isDebug() && this.debugSetting.getApplicationVersion() != -1) {
                this.loginHandler.handleCommand(302, Integer.valueOf(this.debugSetting.getApplicationVersion()));
            }
        }
        // Receives null when no callback is set or the callback returns no settings.
        this.socket.setDebugSetting(this.debugSetting);
        this.socket.setStatus(this.sessionState);
        this.dispatcherThread = new DispatcherThread();
        this.sendThread = new SendThread();
        this.pollingThread = new PollingThread();
        ArrayList<Thread> threadlist = new ArrayList<Thread>();
        threadlist.add(this.dispatcherThread);
        threadlist.add(this.sendThread);
        threadlist.add(this.pollingThread);
        threadlist.add(this.commandThread);
        // The socket gets the threads before any are started, so it already knows them when a
        // starting thread calls stopSession(this).
        this.socket.setThreads(threadlist);
        this.dispatcherThread.start();
        this.sendThread.start();
        this.pollingThread.start();
    }

    /**
     * Each request method below follows the same pattern: it logs, queues one numbered command
     * with its argument for CommandThread, and returns at once. If put fails, the error is logged
     * and the command is dropped.
     */
    void bootDialogCancel2(Object packet) {
        try {
            Log2.debug("bootDialogCancel2 start");
            this.commandQueue.put(new SessionCommand(204, packet));
        } catch (Exception e) {
            Log2.error(e.getClass() + " : " + e.getMessage());
        }
    }

    void commentViewerEvent(Object packet) {
        try {
            Log2.debug("commentViewerEvent start");
            this.commandQueue.put(new SessionCommand(101, packet));
        } catch (Exception e) {
            Log2.error(e.getClass() + " : " + e.getMessage());
        }
    }

    void commentViewerSendComment(Object packet) {
        try {
            Log2.debug("commentViewerSendComment start");
            this.commandQueue.put(new SessionCommand(102, packet));
        } catch (Exception e) {
            Log2.error(e.getClass() + " : " + e.getMessage());
        }
    }

    void commentViewerStartRequest(Object packet) {
        try {
            Log2.debug("commentViewerStartRequest start");
            this.commandQueue.put(new SessionCommand(100, packet));
        } catch (Exception e) {
            Log2.error(e.getClass() + " : " + e.getMessage());
        }
    }

    /**
     * The list is put in the command as is, so it is the same list object that processors receive.
     */
    void gameBoot(ArrayList<String> titleIds) {
        try {
            Log2.debug("gameBoot start");
            this.commandQueue.put(new SessionCommand(200, titleIds));
        } catch (Exception e) {
            Log2.error(e.getClass() + " : " + e.getMessage());
        }
    }

    void gameBoot2(Object packet) {
        try {
            Log2.debug("gameBoot2 start");
            this.commandQueue.put(new SessionCommand(201, packet));
        } catch (Exception e) {
            Log2.error(e.getClass() + " : " + e.getMessage());
        }
    }

    void gameBootReset() {
        try {
            Log2.debug("gameBootReset start");
            this.commandQueue.put(new SessionCommand(203, null));
        } catch (Exception e) {
            Log2.error(e.getClass() + " : " + e.getMessage());
        }
    }

    /**
     * Reads the socket's state directly instead of going through the command queue, so it answers
     * at once even while commands are pending.
     */
    boolean isSocketAlive() {
        return this.socket.isAlive();
    }

    void logout() {
        try {
            Log2.debug("logout start");
            this.commandQueue.put(new SessionCommand(304, null));
        } catch (Exception e) {
            Log2.error(e.getClass() + " : " + e.getMessage());
        }
    }

    void oskChgStr(Object packet) {
        try {
            Log2.debug("oskChgStr start");
            this.commandQueue.put(new SessionCommand(401, packet));
        } catch (Exception e) {
            Log2.error(e.getClass() + " : " + e.getMessage());
        }
    }

    void oskControl(Object packet) {
        try {
            Log2.debug("oskControl start");
            this.commandQueue.put(new SessionCommand(402, packet));
        } catch (Exception e) {
            Log2.error(e.getClass() + " : " + e.getMessage());
        }
    }

    void oskStart() {
        try {
            Log2.debug("oskStart start");
            this.commandQueue.put(new SessionCommand(400, null));
        } catch (Exception e) {
            Log2.error(e.getClass() + " : " + e.getMessage());
        }
    }

    void pAccsEvent(Object packet) {
        try {
            Log2.debug("pAccsEvent start");
            this.commandQueue.put(new SessionCommand(701, packet));
        } catch (Exception e) {
            Log2.error(e.getClass() + " : " + e.getMessage());
        }
    }

    void pAccsSendCommentRequest(Object packet) {
        try {
            Log2.debug("pAccsSendCommentRequest start");
            this.commandQueue.put(new SessionCommand(702, packet));
        } catch (Exception e) {
            Log2.error(e.getClass() + " : " + e.getMessage());
        }
    }

    void pAccsStartRequest(Object packet) {
        try {
            Log2.debug("pAccsStartRequest start");
            this.commandQueue.put(new SessionCommand(700, packet));
        } catch (Exception e) {
            Log2.error(e.getClass() + " : " + e.getMessage());
        }
    }

    void remoteControlRequest(Object packet) {
        try {
            Log2.debug("remoteControlRequest start");
            this.commandQueue.put(new SessionCommand(500, packet));
        } catch (Exception e) {
            Log2.error(e.getClass() + " : " + e.getMessage());
        }
    }

    void retryLogin() {
        try {
            Log2.debug("retryLogin start");
            this.commandQueue.put(new SessionCommand(303, null));
        } catch (Exception e) {
            Log2.error(e.getClass() + " : " + e.getMessage());
        }
    }

    /**
     * Called by PollingThread every 10 seconds and also callable directly; both paths simply add
     * command 10 to the queue.
     */
    void sendClientStatus() {
        try {
            Log2.debug("sendClientStatus start");
            this.commandQueue.put(new SessionCommand(10, null));
        } catch (Exception e) {
            Log2.error(e.getClass() + " : " + e.getMessage());
        }
    }

    /**
     * Pushes the callback to every processor and to the socket; calling it before startSession
     * lets startSessionInternal load debug settings.
     */
    void setCallback(ICompanionUtilSessionCallback callback) {
        this.callback = callback;
        for (CommandProcessor handler : this.handlers) {
            handler.callback = callback;
        }
        this.socket.setCallback(callback);
    }

    void standbyRequest(long requestId) {
        try {
            Log2.debug("standbyRequest start");
            // The id is boxed as a Long, which is the type CommandThread checks before deciding
            // whether to pause after command 600.
            this.commandQueue.put(new SessionCommand(600, Long.valueOf(requestId)));
        } catch (Exception e) {
            Log2.error(e.getClass() + " : " + e.getMessage());
        }
    }

    void standbyResetRequest() {
        try {
            Log2.debug("standbyResetRequest start");
            this.commandQueue.put(new SessionCommand(601, null));
        } catch (Exception e) {
            Log2.error(e.getClass() + " : " + e.getMessage());
        }
    }

    /**
     * A Java Thread cannot be restarted, so each call first stops any earlier session through the
     * socket, drops stale commands and creates a fresh CommandThread.
     */
    void startSession() {
        try {
            Log2.debug("startSession start");
            this.socket.stopSession((Thread)null);
            // Clearing after the stop means commands queued for the earlier run, such as a pending
            // 301, are never applied to the new one.
            this.commandQueue.clear();
            this.commandThread = new CommandThread();
            this.commandThread.start();
        } catch (Exception e) {
            Log2.error(e.getClass() + " : " + e.getMessage());
        }
    }

    void stopSession() {
        try {
            Log2.debug("stopSession start");
            // Stopping is queued rather than done here, so commands already waiting run first, and
            // the teardown itself happens on CommandThread.
            this.commandQueue.put(new SessionCommand(301, null));
        } catch (Exception e) {
            Log2.error(e.getClass() + " : " + e.getMessage());
        }
    }
}
