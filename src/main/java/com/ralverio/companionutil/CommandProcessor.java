package com.ralverio.companionutil;

import java.util.ArrayList;

/**
 * Base of the session's processors. CompanionUtilSession hands each of them every queued command
 * and every received packet. state is 0 when idle and -1 when disabled; a processor uses other
 * values for its own steps.
 */
abstract class CommandProcessor {
    volatile int state = 0;
    ArrayList<CommandProcessor> handlers;
    /** The session's processors, which a processor enables, disables or tells of a closed socket. */
    ArrayList<CommandProcessor> listeners;
    SocketManager socketManager;
    ICompanionUtilSessionCallback callback;

    abstract void handleCommand(int command, Object value);

    abstract void handlePacket(CompanionUtilPacket packet);
}
