/*
 * Passes incoming httpd status packets (22) to the callback; commands 0 and -1 only toggle the
 * inherited state, which the packet path never checks.
 */
package com.ralverio.companionutil;

public final class SecondScreenProcessor
extends CommandProcessor{

	@Override
	final void	handleCommand(int command, Object value){
		switch(command){
		case 0: // enable
			if(state==-1){
				state=0;
				Log2.info("ProcSecondScreen STATE_COMMAND_ENABLE");
			}
			break;
		case -1: // disable
			state=-1;
			Log2.info("ProcSecondScreen STATE_COMMAND_DISABLE");
			break;			
		}
	}
	@Override
	final void handlePacket(CompanionUtilPacket packet){
		switch(packet.getID()){
		case 22:{ // httpd status
			CompanionUtilPacketHttpdStatus httpdStatus =(CompanionUtilPacketHttpdStatus)packet;
			Log2.info("packetHttpdStatus recv["+httpdStatus+"]");
			callback.httpdStatusCallback(httpdStatus);
			break;
		}
		}
	}
}
