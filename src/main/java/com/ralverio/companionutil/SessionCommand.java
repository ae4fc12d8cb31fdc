package com.ralverio.companionutil;

/**
 * A command queued for the session's CommandThread, with its value.
 */
final class SessionCommand {
    private final int commandId;
    private final Object object;

    SessionCommand(int commandId, Object object) {
        this.commandId = commandId;
        this.object = object;
    }

    int getCommandId() {
        return commandId;
    }

    Object getObject() {
        return object;
    }
}
