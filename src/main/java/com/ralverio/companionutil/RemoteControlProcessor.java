/*
 * Writes caller-built remote-control status packets on command 500 and passes incoming screen
 * status packets (24) to the callback. Enable and disable only set the inherited state, and
 * neither path checks it.
 */
package com.ralverio.companionutil;

public final class RemoteControlProcessor
	extends CommandProcessor{
	@Override
	final void	handleCommand(int command, Object value){
		switch(command){
		case 500: // send remote control status
			// value must be the status packet itself, and the write result is not checked.
			CompanionUtilPacketRemoteControlStatus packetRemoteControlStatus =(CompanionUtilPacketRemoteControlStatus)value;
			socketManager.write(packetRemoteControlStatus.getByte());
			Log2.info("ProcRemoteControl packetRemoteControlStatus send");
			break;
		case 0: // enable
			if(state==-1){
				state=0;
				Log2.info("ProcRemoteControl STATE_COMMAND_ENABLE");
			}
			break;
		case -1: // disable
			state=-1;
			Log2.info("ProcRemoteControl STATE_COMMAND_DISABLE");
			break;			
		}
	}
	@Override
	final void handlePacket(CompanionUtilPacket packet){
		switch(packet.getID()){
		case 24:{ // screen status
			CompanionUtilPacketScreenStatus screenStatus=(CompanionUtilPacketScreenStatus)packet;
			Log2.info("packetScreenStatus recv["+screenStatus+"]");
			callback.screenStatusCallback(screenStatus);
			break;
		}
		}
	}
}
