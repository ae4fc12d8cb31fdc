/*
 * Writes caller-built PAccs packets to the socket and passes incoming PAccs packets to the
 * matching callback method. Neither direction checks state: the enable (0) and disable (-1)
 * commands only update the inherited state field and log, so sends and callbacks still happen
 * while disabled.
 */
package com.ralverio.companionutil;

/**
 * PAccs command and packet processing class
 */
public class PAccsProcessor extends CommandProcessor {
    private static final String TAG = "r";
    @Override
     final void handleCommand(int command, Object value) {
        switch(command){
        case 700: // start request
            // value must already be the matching packet type for each command; any other type
            // throws ClassCastException and null throws NullPointerException. Write results are
            // not checked.
            socketManager.write(((CompanionUtilPacketPAccsStartRequest)value).getByte());
            Log2.info(TAG + " packetPAccsStartRequest send");
            break;
        case 701: // event
            socketManager.write(((CompanionUtilPacketPAccsEvent)value).getByte());
            Log2.info(TAG + " packetPAccsEvent send");
            break;
        case 702: // send comment request
            socketManager.write(((CompanionUtilPacketPAccsSendCommentRequest)value).getByte());
            Log2.info(TAG + " packetPAccsSendCommentRequest send");
            break;
        case 0: // enable
            // Enable only lifts a disable; from any other state it changes nothing.
            if(state==-1){
                state=0;
                Log2.info(TAG + " STATE_COMMAND_ENABLE");
            }
            break;
        case -1: // disable
            state=-1;
            Log2.info(TAG + " STATE_COMMAND_DISABLE");
            break;
        }
    }

    @Override
     final void handlePacket(CompanionUtilPacket packet) {
        // IDs 53, 54, 56 and 59 are each cast to their packet class and passed on unchanged; other
        // IDs are ignored.
        switch(packet.getID()){
            case 53: {
                CompanionUtilPacketPAccsStartResult result = (CompanionUtilPacketPAccsStartResult)packet;
                Log2.info("packetPAccsStartResult:"+result);
                callback.pAccsStartResultCallback(result);
                break;
            }
            case 54: {
                CompanionUtilPacketPAccsNewComment newComment = (CompanionUtilPacketPAccsNewComment)packet;
                Log2.info("packetPAccsNewComment:"+newComment);
                callback.pAccsNewCommentCallback(newComment);
                break;
            }
            case 56: {
                CompanionUtilPacketPAccsEvent accsEvent = (CompanionUtilPacketPAccsEvent)packet;
                Log2.info("packetPAccsEvent:"+accsEvent);
                callback.pAccsEventCallback(accsEvent);
                break;
            }
            case 59: {
                CompanionUtilPacketPAccsSendCommentResult result = (CompanionUtilPacketPAccsSendCommentResult)packet;
                Log2.info("packetPAccsSendCommentResult:"+result);
                callback.pAccsSendCommentResultCallback(result);
                break;
            }
        }
    }
}
