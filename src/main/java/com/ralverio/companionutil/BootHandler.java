package com.ralverio.companionutil;

import java.util.ArrayList;

/**
 * The session's boot processor: sends boot requests (200 with title ids, 201 with a boot request 2
 * packet) and reports their results, sends the obstruction dialog's cancel (204), and drops a
 * pending request on reset (203).
 */
final class BootHandler extends CommandProcessor {
    /**
     * States: 0 idle, 1 waiting for a boot result, 2 waiting for a boot result 2, -1 disabled.
     */
    private static final int STATE_BOOT_REQUESTED = 1;
    private static final int STATE_BOOT2_REQUESTED = 2;

    @Override
    @SuppressWarnings("unchecked")
    final void handleCommand(int command, Object value) {
        switch (command) {
        case 200: // boot
            request(new CompanionUtilPacketBootRequest((ArrayList<String>) value), STATE_BOOT_REQUESTED);
            break;
        case 201: // boot 2
            request((CompanionUtilPacketBootRequest2) value, STATE_BOOT2_REQUESTED);
            break;
        case 203: // boot reset: a pending request is dropped without a callback
            if (state > 0) {
                state = 0;
            }
            break;
        case 204: // boot dialog cancel 2
            socketManager.write(((CompanionUtilPacketBootDialogCancel2) value).getByte());
            Log2.info("ProcBoot packetBootDialogCancel2 send");
            break;
        case -2: // socket closed: a pending request fails with 2051
            reportResult(2051);
            break;
        case 0: // enable
            if (state == -1) {
                state = 0;
            }
            break;
        case -1: // disable
            state = -1;
            break;
        default:
            break;
        }
    }

    private void request(CompanionUtilPacket packet, int requestedState) {
        state = requestedState;
        if (socketManager.write(packet.getByte()) <= 0) {
            Log2.warn("ProcBoot boot request send fail");
            reportResult(2051);
        } else {
            Log2.info("ProcBoot boot request send");
        }
    }

    private void reportResult(int result) {
        if (state == STATE_BOOT_REQUESTED) {
            state = 0;
            callback.bootResultCallback(new CompanionUtilPacketBootResult(result));
        } else if (state == STATE_BOOT2_REQUESTED) {
            state = 0;
            callback.bootResult2Callback(new CompanionUtilPacketBootResult2(result));
        }
    }

    @Override
    final void handlePacket(CompanionUtilPacket packet) {
        int requestedState = packet.getID() == 11 ? STATE_BOOT_REQUESTED : packet.getID() == 37 ? STATE_BOOT2_REQUESTED : 0;
        if (requestedState == 0) {
            return;
        }
        if (state != requestedState) {
            Log2.warn("boot result recv, but state illegal[" + state + "]");
            return;
        }
        state = 0;
        Log2.info("boot result recv " + packet);
        if (requestedState == STATE_BOOT_REQUESTED) {
            callback.bootResultCallback((CompanionUtilPacketBootResult) packet);
        } else {
            callback.bootResult2Callback((CompanionUtilPacketBootResult2) packet);
        }
    }
}
