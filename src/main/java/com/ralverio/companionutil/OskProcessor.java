/*
 * Tracks an on-screen keyboard session in the inherited state field, where -1 means disabled, 0
 * not started, 1 start requested and 2 open. Command 400 sends a start request, and the start
 * result packet (13) opens the session and reports it. While the session is open, commands 401 and
 * 402 send caller-built packets, and incoming packets 14 and 16 go to the callback. Sending a
 * control with 402 returns state to 0, so a new 400 is needed before more strings pass.
 */
package com.ralverio.companionutil;

/**
 * OSK stat processing class
 */
public final class OskProcessor extends CommandProcessor {
    private static int STATE_OSK_START_REQUESTED = 1;
    private static int STATE_OSK_OPEN = 2;
	
	@Override
	final void handleCommand(int command, Object value){
		switch(command){
		case 400:{ // start OSK
			// A start is sent from any state, disabled included, and the write result is not
			// checked; state 1 is what lets the start result through.
			CompanionUtilPacketOSKStartRequest packet = new CompanionUtilPacketOSKStartRequest();
			state= STATE_OSK_START_REQUESTED;
			socketManager.write(packet.getByte());
			Log2.info("ProcOsk packetOSKStartRequest send");
			}
			break;
		case 401: { // change string
			if (state != OskProcessor.STATE_OSK_OPEN) {
				break;
			}
            // value must be the string packet to send, and it is forwarded as built.
            CompanionUtilPacketOSKChangeStrings strings = (CompanionUtilPacketOSKChangeStrings)value;
            Log2.info("COMMAND_CHANGE_STRING " + strings);
            
			socketManager.write(strings.getByte());
            break;
        }
        case 402: { // control
            if(state != STATE_OSK_OPEN){
                break;
            }
            CompanionUtilPacketOSKControl control = (CompanionUtilPacketOSKControl) value;
            socketManager.write(control.getByte());
            Log2.info("ProcOsk packetOSKControl send");
            // After a control is sent the session counts as closed: state 0 blocks 401, 402 and
            // incoming strings and controls until the next start.
            state= 0;
            break;
        }
		case 0: // enable
			if(state==-1){
				state=0;
				Log2.info("ProcOsk STATE_COMMAND_ENABLE");
			}
			break;
		case -1: // disable
			state=-1;
			Log2.info("ProcOsk STATE_COMMAND_DISABLE");
			break;
		}
	}
	
	@Override
	final void handlePacket(CompanionUtilPacket packet){
		switch(packet.getID()){
        case 13: { // OSK start result
            if(state != STATE_OSK_START_REQUESTED){
                Log2.warn("packetOSKStartResult recv, but state illegal["+state+"]");
                break;
            }
            CompanionUtilPacketOSKStartResult result = (CompanionUtilPacketOSKStartResult) packet;
            Log2.info("packetOSKStartResult"+result);
            // The session opens on any start result, whatever it contains, before the callback
            // runs.
            state= STATE_OSK_OPEN;
            callback.oskStartResultCallback(result);
			break;
        }
        case 14: { // OSK change strings
            if(state != STATE_OSK_OPEN){
                Log2.warn("packetOSKChangeStrings recv, but state illegal["+state+"]");
                break;
            }
            CompanionUtilPacketOSKChangeStrings change = (CompanionUtilPacketOSKChangeStrings) packet;
            Log2.info("packetOSKChangeStrings"+change);
            callback.oskChangeStringsCallback(change);
			break;
        }
        case 16: { // OSK control
			if(state != STATE_OSK_OPEN){
				Log2.warn("packetOSKControl recv, but state illegal["+state+"]");
				break;
			}
            // A control received from the other side is reported but leaves the session open.
            CompanionUtilPacketOSKControl control = (CompanionUtilPacketOSKControl) packet;
            Log2.info("packetOSKControl recv option ["+control.getOption()+"]");
            callback.oskControlCallback(control);
            break;
        }
		}
	}	
}
