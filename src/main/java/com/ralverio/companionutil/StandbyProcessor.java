/*
 * Sends a standby request and waits for the standby result packet (27), with an optional
 * java.util.Timer that gives up after the delay passed with the request. The request moves state
 * to 1. The result packet, the timer firing, a socket close (-2), a reset (601) and a disable (-1)
 * each cancel the timer. Timer expiry reports result 2050, while a socket close or a failed write
 * reports 2051.
 */
package com.ralverio.companionutil;

import java.util.Timer;
import java.util.TimerTask;

public final class StandbyProcessor
	extends CommandProcessor{
	private static int STATE_STANDBY_REQUESTED = 1;
	
    private Timer standbyTimer;
    private TimerTask standbyTimerTask;
    /**
     * Replaces any running timer. A delay of 0 or less leaves no timer, so the request waits for
     * the result packet or a socket close with no time limit; exceptions from Timer are dropped.
     */
    private void startStandbyTimer(long lDelay) {
        try {
            cancelStandbyTimer();
            if(lDelay > 0) {
                standbyTimer = new Timer();
                newStandbyTimerTask();
                standbyTimer.schedule(standbyTimerTask, lDelay);
            }
        }catch (Exception ignore){
            // doNothing
        }
    }
    
    /**
     * Timer.cancel also ends the timer's thread. The field is cleared even if cancel throws, so
     * the next start builds a new Timer.
     */
    private void cancelStandbyTimer(){
    	try {
    		if(standbyTimer != null) {
    			standbyTimer.cancel();
    		}
    	}catch (Exception ignore) {
    		// doNothing
		}
    	
    	standbyTimer = null;
    }
	
	/**
	 * The task runs on the timer's thread and reports 2050 only if the request is still pending,
	 * so a result that was already handled wins.
	 */
	private void newStandbyTimerTask() {
	    standbyTimerTask = new TimerTask(){
            @Override
             public final void run() {
                Log2.warn("packetStandbyResult standbyTimer is up.["+state+"]");
                cancelStandbyTimer();
                if(state == STATE_STANDBY_REQUESTED){
                    state= 0;
                    callback.standbyResultCallback(new CompanionUtilPacketStandbyResult(2050));
                }
            }
        };
	}
	@Override
	final void	handleCommand(int command, Object value){
		switch(command) {
        case -2: // socket closed
            Log2.info("ProcStandby COMMAND_SOCKET_CLOSE("+state+")");
            cancelStandbyTimer();
            if(state == STATE_STANDBY_REQUESTED) {
                callback.standbyResultCallback(new CompanionUtilPacketStandbyResult(2051));
                state = 0;
            }
            break;
        case 600: // standby request
             {
                CompanionUtilPacketStandbyRequest packetStandbyRequest = new CompanionUtilPacketStandbyRequest();
                // State 1 is set before the write. A failed write reports 2051 and goes back to 0
                // without starting a timer.
                state = STATE_STANDBY_REQUESTED;
                if (socketManager.write(packetStandbyRequest.getByte()) <= 0) {
                    Log2.warn("ProcStandby packetStandbyRequest send fail");
                    callback.standbyResultCallback(new CompanionUtilPacketStandbyResult(2051));
                    state = 0;
                    return;
                } else {
                    Log2.info("ProcStandby packetStandbyRequest send");
                    // value must be a non-null Long in milliseconds. For example, 5000L makes the
                    // timer report 2050 five seconds later if no result has come by then.
                    long timeout = (Long)value;
                    startStandbyTimer(timeout);
                }
                break;
            }
	        case 601: // standby reset
	            Log2.info("ProcStandby COMMAND_STANDBY_RESET("+state+")");
                cancelStandbyTimer();
                // A reset drops a pending request silently: no callback is made for it.
                if(state == STATE_STANDBY_REQUESTED ) {
                    state = 0;
                }
	            break;
	        case 0: // enable
	            if(state==-1){
	                state= 0;
	                Log2.info("ProcStandby STATE_COMMAND_ENABLE");
	            }
	            break;
	        case -1: // disable
	            cancelStandbyTimer();
	            state=-1;
	            Log2.info("ProcStandby STATE_COMMAND_DISABLE");
	            break;
	        }
	}
	
	@Override
	final void handlePacket(CompanionUtilPacket packet){
		switch(packet.getID()){
		case 27:{ // standby result
		    // The timer is cancelled before the state check, so even an unexpected result stops a
		    // running timer.
		    cancelStandbyTimer();
		    if(state != STATE_STANDBY_REQUESTED){
		        Log2.warn("packetStandbyResult recv, but state illegal["+state+"]");
		        break;
		    }
			CompanionUtilPacketStandbyResult standbyResult=(CompanionUtilPacketStandbyResult)packet;
			Log2.info("packetStandbyResult recv["+standbyResult.getResult()+"]");
			callback.standbyResultCallback(standbyResult);
			state= 0; //reset
            break;
		}
		}
	}
}
