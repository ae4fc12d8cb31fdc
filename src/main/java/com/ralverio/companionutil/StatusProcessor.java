/*
 * Sends client status on command 10 and treats the server's status packets (18) as a keep-alive.
 * Each server status refreshes lastStatusTimeMs, and a send that finds more than statusTimeoutMs
 * (60000 ms) since then stops the session. LoginProcessor enables this processor with command 0
 * right after the handshake.
 */
package com.ralverio.companionutil;

public final class StatusProcessor
	extends CommandProcessor{
	/**
	 * 0 means there is no baseline yet, so the first send only records the time.
	 */
	private long lastStatusTimeMs = 0;
    private static int statusTimeoutMs = 60000;
	
	@Override
	final void	handleCommand(int command, Object value){
        switch(command){
        case 10: // send client status
            // Sending needs state exactly 0, so nothing goes out while disabled (-1).
            if(state!=0){
                return;
            }
            Log2.info("ProcStatus PacketClientStatus send");

            CompanionUtilStoreHttpdStatus httpdStatus = CompanionUtilStoreHttpdStatus.getInstance();
            CompanionUtilStoreOskStatus oskStatus = CompanionUtilStoreOskStatus.getInstance();

            // The status value is built from two store flags: whether httpd is active and whether
            // the client OSK is open.
            int status = CompanionUtilPacketClientStatus.generateStatus(
                    httpdStatus.isActive(),
                    oskStatus.isClientOskOpened());
            CompanionUtilPacketClientStatus packetClientStatus = new CompanionUtilPacketClientStatus(status);
            socketManager.write(packetClientStatus.getByte());
            if( 0 == lastStatusTimeMs ){
                lastStatusTimeMs = System.currentTimeMillis();
                break;
            }
            //status time out check
            if(( System.currentTimeMillis() - lastStatusTimeMs ) > statusTimeoutMs ){
                Log2.info("Server Status Timeout");
                socketManager.stopSession(Thread.currentThread());
            }
            break;
        case 0: // enable
            if(state==-1){
                state=0;
                Log2.info("ProcStatus STATE_COMMAND_ENABLE");
            }
            break;
        case -1: // disable
            state=-1;
            Log2.info("ProcStatus STATE_COMMAND_DISABLE");
            break;
        }
	}
	@Override
	final void handlePacket(CompanionUtilPacket packet){
        switch(packet.getID()){
            case 18: { // server status
                CompanionUtilPacketServerStatus serverStatus = (CompanionUtilPacketServerStatus)packet;
                lastStatusTimeMs = System.currentTimeMillis();
                Log2.info("procCommand recv, ID_SERVER_STATUS:"+serverStatus.getStatus() + ":"+lastStatusTimeMs);
                callback.serverStatusCallback(serverStatus);
                break;
            }
        }
	}
}
