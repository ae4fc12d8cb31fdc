/*
 * Drives one connection to a console session through SGPlatform's SessionManager and hands what
 * arrives to the caller as queues it polls. The usual order is open, then onConnectionStateChanged
 * moves the state to ConnectedToServer, a focused title lets onTitleChanged start a channel, and
 * onChannelEstablished reaches ChannelOpened; openAuxStream may then switch to the auxiliary
 * stream. The State enum's declaration order works as a ladder that compareTo checks rely on, and
 * close walks back down it. Listener callbacks and the ChunkAssembler fill three concurrent
 * queues, which the get methods drain.
 */
package com.calranor.jd.phonescoring.smartglass;

import android.util.Log;

import com.microsoft.xbox.smartglass.ActiveTitleLocation;
import com.microsoft.xbox.smartglass.ActiveTitleState;
import com.microsoft.xbox.smartglass.AuxiliaryStream;
import com.microsoft.xbox.smartglass.AuxiliaryStreamListener;
import com.microsoft.xbox.smartglass.AuxiliaryStreamReadResult;
import com.microsoft.xbox.smartglass.AuxiliaryStreamReadStats;
import com.microsoft.xbox.smartglass.ConnectionState;
import com.microsoft.xbox.smartglass.JsonMessage;
import com.microsoft.xbox.smartglass.Message;
import com.microsoft.xbox.smartglass.MessageTarget;
import com.microsoft.xbox.smartglass.ReconnectPolicy;
import com.microsoft.xbox.smartglass.SGPlatform;
import com.microsoft.xbox.smartglass.SGResult;
import com.microsoft.xbox.smartglass.SessionManager;
import com.microsoft.xbox.smartglass.SessionManagerListener;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Connection 
{
	/**
	 * Must be non-null, because open passes it to isValidIp, which calls isEmpty on it.
	 */
	private String mServerIp;
	/**
	 * Zero means no title yet; the first focused title reported to onTitleChanged replaces it.
	 */
	private int mTitleId;
	private MessageTarget mMessageTarget;
	private AuxiliaryStream mAuxStream;
	private AuxStreamListener mAuxStreamListener;

	/**
	 * Declaration order matters: the compareTo checks treat every state at or after ChannelOpened
	 * as having an open channel, so a new state must be inserted at the matching position.
	 */
	private enum State {Disconnected, ConnectingToServer, ConnectedToServer, OpeningChannel, ChannelOpened, OpeningAux, AuxOpened};
	private State mState;
	private SessionManager mSessionManager;
	private SessionListener mSessionListener;

	/**
	 * These queues are thread-safe, so the callbacks that fill them and the get methods that drain
	 * them need no shared lock.
	 */
	private ConcurrentLinkedQueue<String> mIncomingControlMessages;
	private ConcurrentLinkedQueue<String> mIncomingAuxStringMessages;
	private ConcurrentLinkedQueue<byte[]> mIncomingAuxBinaryMessages;

	public Connection(String serverIp)
	{
		Log.d(ApplicationContext.LOG_TAG, "in createConnection");
		mState = State.Disconnected;
		mServerIp = serverIp;
		mTitleId = 0;
		mSessionManager = SGPlatform.getSessionManager();
		mSessionListener = new SessionListener();

		mIncomingControlMessages = new ConcurrentLinkedQueue<String>();
		mIncomingAuxStringMessages = new ConcurrentLinkedQueue<String>();
		mIncomingAuxBinaryMessages = new ConcurrentLinkedQueue<byte[]>();
		mChunkAssembler = new ChunkAssembler();
	}

	/**
	 * Returns true only when connect was issued without throwing; the outcome arrives later
	 * through onConnectionStateChanged. The listener is added before the IP check, so it stays
	 * registered even when false is returned, until close removes it.
	 */
	public boolean open(ApplicationContext context)
	{
		mSessionManager.addListener(mSessionListener);
		boolean ok = false;

		if (isValidIp(mServerIp))     
		{
			try
			{
				mState = State.ConnectingToServer;
				mSessionManager.connect(mServerIp, context.getClientResolution(), new ReconnectPolicy (0,0));
				ok = true;
				Log.d(ApplicationContext.LOG_TAG, "Connect function succeeded");                    
			}
			catch (Exception e)
			{
				Log.w(ApplicationContext.LOG_TAG, "Unable to connect to console: " + e.getMessage());
				mState = State.Disconnected;
			}
		}
		else
		{
			Log.w(ApplicationContext.LOG_TAG, "Invalid IP address in Connection: " + mServerIp);
		}
		return ok;
	}

	/**
	 * The three checks cascade: each one lowers mState, so from AuxOpened the aux stream, the
	 * channel and the session are torn down in turn. Exceptions from stopChannel and disconnect
	 * are ignored, so the unwinding still reaches the next step.
	 */
	public void close()
	{
		Log.d(ApplicationContext.LOG_TAG, "in close (state: " + mState.toString() + ")");

		if (mState == State.AuxOpened)
		{
			closeAuxStream();
			mState = State.ChannelOpened;
		}
		if (mState == State.ChannelOpened ||
			mState == State.OpeningAux)
		{
			try
			{
				mSessionManager.stopChannel(mMessageTarget);
			}
			catch (Exception e)
			{
			}
			mState = State.ConnectedToServer;
		}
		if (mState == State.ConnectedToServer ||
			mState == State.OpeningChannel)
		{
			try
			{
				mSessionManager.disconnect();
			}
			catch (Exception e)
			{
			}
			mState = State.Disconnected;
		}

		mSessionManager.removeListener(mSessionListener);
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// Accessors
    public String[] getControlMessages()
    {
    	// The size is read once, so messages queued while the loop drains stay for the next call.
    	String[] dst = new String[mIncomingControlMessages.size()];
    	for(int i = 0; i < dst.length; i++)
    	{
    		dst[i] = mIncomingControlMessages.remove();
    	}
    	return dst;
    }

    public String[] getAuxStringMessages()
    {
    	String[] dst = new String[mIncomingAuxStringMessages.size()];
    	for(int i = 0; i < dst.length; i++)
    	{
    		dst[i] = mIncomingAuxStringMessages.remove();
    	}
    	return dst;
    }

    /**
     * Returns at most one message per call, and an empty array instead of null when the queue is
     * empty.
     */
    public byte[] getAuxBinaryMessage()
    {
    	byte[] dst = mIncomingAuxBinaryMessages.poll();
    	if (dst == null)
    	{
    		dst = new byte[0];
    	}
    	return dst;
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // Send messages
	public void sendControlMessages(String[] messages)
	{
		// True for ChannelOpened, OpeningAux and AuxOpened, so control messages still go out while
		// the aux stream is open. A failed send only skips that one message.
		if (mState.compareTo(State.ChannelOpened) >= 0)
		{
			for(String msg : messages)
			{
				Log.d(ApplicationContext.LOG_TAG, "Sending control message: " + msg);
				try 
    			{
					mSessionManager.sendTitleMessage(msg, mMessageTarget);
    			}
    			catch (Exception e)
    			{
    	    		Log.d(ApplicationContext.LOG_TAG, "failed to send control message (error: " + e.getMessage() + ")");	
    			}
			}
		}
		else
		{
			Log.w(ApplicationContext.LOG_TAG, "Trying to send control messages but channel is not open (state = " + mState.toString() + ")");
		}
	}

	/**
	 * Frames the message as an 8-byte big-endian header, chunk id then payload length, followed by
	 * the payload. For "hi" the header holds the string chunk id and 2, and the two bytes follow.
	 */
	public void sendAuxStringMessage(String message)
	{
		if (mState == State.AuxOpened)
		{
			// getBytes uses the platform default charset, and the length written is the byte
			// count, not the character count.
			byte[] stringAsUTF8 = message.getBytes();
			ByteBuffer writer = ByteBuffer.allocate(8);
			writer.order(ByteOrder.BIG_ENDIAN);
			AuxChunkId chunkId = new AuxChunkId(false);
			writer.putInt(chunkId.mValue);
			writer.putInt(stringAsUTF8.length);

			mAuxStream.write(writer.array()); 	// Write chunkId + size
			mAuxStream.write(stringAsUTF8); 	// Write string
		}
		else
		{
			Log.w(ApplicationContext.LOG_TAG, "Trying to send aux messages but the aux stream is not open (state = " + mState.toString() + ")");
		}
	}

	/**
	 * Uses the same framing as sendAuxStringMessage, but the chunk id has BINARY_BIT set, which
	 * ChunkAssembler uses to route such a chunk to the binary queue.
	 */
	public void sendAuxBinaryMessage(byte[] message)
	{
		if (mState == State.AuxOpened)
		{
			ByteBuffer writer = ByteBuffer.allocate(8);
			writer.order(ByteOrder.BIG_ENDIAN);
			AuxChunkId chunkId = new AuxChunkId(true);
			writer.putInt(chunkId.mValue);
			writer.putInt(message.length);

			mAuxStream.write(writer.array()); 	// Write chunkId + size
			mAuxStream.write(message); 	// Write binary data
		}
		else
		{
			Log.w(ApplicationContext.LOG_TAG, "Trying to send aux messages but the aux stream is not open (state = " + mState.toString() + ")");
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// Aux stream
	public void openAuxStream()
	{
		// Only moves the state to OpeningAux here; AuxStreamListener.onConnect completes the
		// switch to AuxOpened.
		if (mState == State.ChannelOpened)
		{
			mState = State.OpeningAux;
			mAuxStream.open(mAuxStreamListener);
		}
		else
		{
			Log.w(ApplicationContext.LOG_TAG, "Trying to open Aux Stream but connection is in invalid state (" + mState.toString() + ")");
		}
	}

	public void closeAuxStream()
	{
		Log.d(ApplicationContext.LOG_TAG, "in closeAuxStream (state: " + mState.toString() + ")");

		// Accepts OpeningAux as well as AuxOpened, so close is also called on a stream that is
		// still opening; either way the state drops back to ChannelOpened.
		if (mState.compareTo(State.OpeningAux) >= 0)
		{
			mAuxStream.close();
			mState = State.ChannelOpened;
		}
		else
		{
			Log.w(ApplicationContext.LOG_TAG, "Trying to close Aux Stream but connection is in invalid state (" + mState.toString() + ")");
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// Misc 
	private boolean isValidIp(String inputIp)
	{
		// Any exception from the lookup yields false, as does an empty string.
		boolean ok = false;
		if (!inputIp.isEmpty())
		{
			try 			
			{
				InetAddress.getByName(inputIp);
				ok = true;
			} 
			catch (UnknownHostException e)
			{
			}
			catch (Exception e)
			{
			}

		}

		return ok;
	}

	private static int serializableSizeOfAuxChunkId()
	{
		return 4;	// We serialize the ChunkId as a int32.
	}
	private static int serializableSizeOfAuxPingChunkId()
	{
		return 4;	// We serialize the PingChunkId as a int32.
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// Callbacks from Aux Stream
	private class AuxStreamListener extends AuxiliaryStreamListener
	{
		/**
		 * The synthetic SwitchedToAux control message tells whoever polls getControlMessages that
		 * aux traffic can start. The state rises only from OpeningAux.
		 */
		public void onConnect()
		{
			Log.d(ApplicationContext.LOG_TAG, "Aux stream connected.");	
			if (mState == State.OpeningAux)
			{
				mIncomingControlMessages.add("{\"message\":\"SwitchedToAux\"}");	// Simulate a control message
				mState = State.AuxOpened;
			}
		}
		public void onReceive(AuxiliaryStreamReadStats readStats)
		{	
			// The assembler keeps its parse state between calls, so a chunk split across several
			// callbacks is completed on a later one.
			mChunkAssembler.process(mAuxStream, readStats);
		}

		public void onError(SGResult error)
		{
			Log.d(ApplicationContext.LOG_TAG, "Aux stream received an error: " + error.error.toString());	
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// Callbacks from SessionManager
	private class SessionListener extends SessionManagerListener
	{
		/**
		 * The first event whose title has focus while mTitleId is zero binds this connection to
		 * that title, creating its message target, aux stream and aux listener.
		 */
		public void onTitleChanged(ActiveTitleState activeTitleState)
		{
			Log.d(ApplicationContext.LOG_TAG, "Title changed: (id: " + activeTitleState.titleId + ", location: " + activeTitleState.titleLocation.toString() + ", hasFocus:" + activeTitleState.hasFocus + ")");

			if (mTitleId == 0 && 
				activeTitleState.hasFocus)
			{
				mTitleId = activeTitleState.titleId;
				mMessageTarget = new MessageTarget(mTitleId);
				mAuxStream = mSessionManager.getAuxiliaryStream (mTitleId);
				mAuxStreamListener = new AuxStreamListener();
			}

			if (activeTitleState.titleId == mTitleId)
			{
				if (activeTitleState.titleLocation != ActiveTitleLocation.Closed)	//Normal title state
				{
					// The channel is started only from ConnectedToServer, so repeated title events
					// do not start it a second time.
					if (mState == State.ConnectedToServer)
					{
						try 
						{
							mSessionManager.startChannel(mMessageTarget, 0);
							mState = State.OpeningChannel;
						}
						catch (Exception e)
						{
							Log.w(ApplicationContext.LOG_TAG, "Unable to start channel " + e.getMessage());	
						}
					}
				}
				else	// The title has been closed, so fake a close message on the control channel
				{
					// Queues a synthetic close message, so the poller learns through the control
					// queue that the title has closed.
					String closeMsg = "{\"message\":\"Close\",\"Code\":1006,\"Reason\":\"CLOSE_ABNORMAL\"}";
					mIncomingControlMessages.add(closeMsg);
				}
			}
		}

		public void onChannelEstablished(MessageTarget messageTarget, SGResult error)
		{
			Log.d(ApplicationContext.LOG_TAG, "Channel established cb (title: " + messageTarget.titleId + ", result: " + error.error.toString() + ")");	
			// Events for other titles are ignored; on failure the state stays OpeningChannel.
			if (messageTarget.titleId == mTitleId)
			{
				if (error.isSuccess())
				{
					mState = State.ChannelOpened;
				}
				else
				{
					Log.w(ApplicationContext.LOG_TAG, "Failed to open channel to title: " + mTitleId);
				}
			}
		}

		public void onConnectionStateChanged(ConnectionState connectionState, SGResult error)
		{
			Log.d(ApplicationContext.LOG_TAG, "Connection state changed: " + connectionState.toString() + ", result: " + error.error.toString());	

			switch (connectionState)
			{
			case Connected:
				mState = State.ConnectedToServer;
				break;
			case Disconnected:
				// If we are in a state where the channel is opened, fake a close message on the control stream
				if (mState.compareTo(State.ChannelOpened) >= 0)
				{
					// Queued only when a channel had been open, so a connection lost before that
					// point produces no close message.
					String closeMsg = "{\"message\":\"Close\",\"Code\":4003,\"Reason\":\"CLOSE_CONNECTION_LOST\"}";
					mIncomingControlMessages.add(closeMsg);
				}
				break;

			default:
				// Do nothing
			break;
			}
		}

		public void onMessageReceived(Message message)
		{
			JsonMessage jsonMessage = (JsonMessage) message;

			if (jsonMessage != null)
			{
				Log.d(ApplicationContext.LOG_TAG, "Message received: " + jsonMessage.text);	
				mIncomingControlMessages.add(jsonMessage.text);
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// ChunkId definition and parsing utils
	private class AuxChunkId
	{
		public int mValue;    // Contains both the binary bit and signature.
		/**
		 * Packs four characters into an int with 'C' in the low byte and 'A' in the high byte; the
		 * top bit is clear, which leaves it free for BINARY_BIT.
		 */
		public final int SIGNATURE = ('C' | 'X' << 8 | 'U' << 16 | 'A' << 24);
		public final int BINARY_BIT = 0x80000000;   // If this bit is set the ChunkId identifies a binary chunk.
		public final int SIGNATURE_MASK = (BINARY_BIT ^ 0xFFFFFFFF);

		public AuxChunkId(boolean binary)
		{
			mValue = binary ? SIGNATURE | BINARY_BIT : SIGNATURE;
		}

		boolean isBinary() 
		{
			return (mValue & BINARY_BIT) != 0;
		}

		boolean isValid() 
		{
			// Ignores the binary bit, so string and binary ids both pass, while any other word
			// fails.
			return (mValue & ~BINARY_BIT) == SIGNATURE;
		}
	}

	private class AuxPingChunkId
	{
		public AuxPingChunkId()
		{
			mValue = SIGNATURE;
		}
		public int mValue;    // Contains the ping signature.
		/**
		 * Built like the chunk signature but with 'P' in the low byte, so the two ids never match
		 * each other.
		 */
		public final int SIGNATURE = ('P' | 'X' << 8 | 'U' << 16 | 'A' << 24);

		boolean isValid() 
		{
			return (mValue) == SIGNATURE;
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// ChunkAssembler definition
	private enum ChunkAssemblerState {SyncNeeded, SizeNeeded, StringDataNeeded, BinaryDataNeeded};
	/**
	 * Parses the incoming aux bytes into chunks made of a 4-byte id, a 4-byte length and then the
	 * payload; a ping id is followed only by its length. Its state and flags persist across
	 * onReceive calls.
	 */
	private ChunkAssembler mChunkAssembler;
	private class ChunkAssembler
	{
		private ChunkAssemblerState mState;
		private boolean mIsBinaryChunk;
		private boolean mIsPingChunk;
		private int mChunkSize;

		public ChunkAssembler()
		{
			mState = ChunkAssemblerState.SyncNeeded;
			mIsBinaryChunk = false;
			mIsPingChunk = false;
			mChunkSize = 0;
		}
		private class ProcessResult
		{
			boolean 					mSuccess;
			AuxiliaryStreamReadStats 	mReadStats;
			ProcessResult()
			{
				mSuccess = false;
				mReadStats = null;
			}
		};

		/**
		 * Loops until a step cannot read enough bytes. Example: 13 bytes available, a string
		 * header of length 5 plus its data. Sync reads 4 (9 left), size reads 4 (5 left), the
		 * string step reads 5 (0 left), then sync stops the loop because 0 is below 4.
		 */
		public void process(AuxiliaryStream stream, AuxiliaryStreamReadStats readStats)
		{
			ProcessResult result = new ProcessResult();
			result.mSuccess = true;
			result.mReadStats = readStats;
			while (result.mSuccess)
			{
				switch (mState)
				{
				case SyncNeeded:		result = processSyncNeededState(stream, result);
										break;
				case SizeNeeded:		result = processSizeNeededState(stream, result);
										break;
				case StringDataNeeded:	result = processStringDataNeededState(stream, result);
										break;
				case BinaryDataNeeded:	result = processBinaryDataNeededState(stream, result);
										break;
				}
			}
		}

		private boolean sync(ByteBuffer reader)
		{
			boolean ok = false;
			AuxChunkId chunkId = new AuxChunkId(false);
			AuxPingChunkId pingChunkId = new AuxPingChunkId();
		
			while (reader.remaining() >= serializableSizeOfAuxChunkId() && !ok)
			{
				chunkId.mValue = reader.getInt();
				pingChunkId.mValue = chunkId.mValue;
				if (chunkId.isValid())
				{
					ok = true;
					mIsBinaryChunk = chunkId.isBinary();
				}
				else if (pingChunkId.isValid())
				{
					ok = true;
					mIsPingChunk = true;
				}
			}
			return ok;
		}
		
		/**
		 * When the word is not a known id, the state stays SyncNeeded but success is still true,
		 * so the loop reads the next four bytes, skipping unrecognised data one word at a time.
		 */
		private ProcessResult processSyncNeededState(AuxiliaryStream stream, ProcessResult result)
		{
			result.mSuccess = false;
			int dataToRead = serializableSizeOfAuxChunkId();
			if (result.mReadStats.availableBytes >= dataToRead)
			{
				AuxiliaryStreamReadResult readResult = stream.read(dataToRead);
				ByteBuffer reader = ByteBuffer.wrap(readResult.data);
				reader.order(ByteOrder.BIG_ENDIAN);
				// Clearing the flags before each sync keeps a ping or binary flag from the
				// previous chunk from carrying over.
				mIsBinaryChunk = false;
				mIsPingChunk = false;
				if (this.sync(reader))
				{
					mState = ChunkAssemblerState.SizeNeeded;
				}
				else
				{
					Log.w(ApplicationContext.LOG_TAG, "ChunkAssembler SYNC failed. This is unexpected!");
				}
				result.mSuccess = true;
				result.mReadStats = readResult.readStats;
			}
			return result;		
		}
		
		private ProcessResult processSizeNeededState(AuxiliaryStream stream, ProcessResult result)
		{
			result.mSuccess = false;
			if (result.mReadStats.availableBytes >= 4)
			{
				AuxiliaryStreamReadResult readResult = stream.read(4);
				ByteBuffer reader = ByteBuffer.wrap(readResult.data);
				reader.order(ByteOrder.BIG_ENDIAN);
				mChunkSize = reader.getInt();
				// A ping chunk has no data step: after its length is read, the state goes straight
				// back to SyncNeeded.
				mState = mIsPingChunk ? ChunkAssemblerState.SyncNeeded : (mIsBinaryChunk ? ChunkAssemblerState.BinaryDataNeeded : ChunkAssemblerState.StringDataNeeded);
				result.mSuccess = true;
				result.mReadStats = readResult.readStats;
			}
			return result;		
		}

		private ProcessResult processStringDataNeededState(AuxiliaryStream stream, ProcessResult result)
		{
			result.mSuccess = false;
			if (result.mReadStats.availableBytes >= mChunkSize)
			{
				AuxiliaryStreamReadResult readResult = stream.read(mChunkSize);
				// Decodes with the platform default charset, as getBytes does in
				// sendAuxStringMessage.
				String message = new String(readResult.data);
				mIncomingAuxStringMessages.add(message);
				mState = ChunkAssemblerState.SyncNeeded;
				result.mSuccess = true;
				result.mReadStats = readResult.readStats;
			}
			return result;		
		}

		private ProcessResult processBinaryDataNeededState(AuxiliaryStream stream, ProcessResult result)
		{
			result.mSuccess = false;
			if (result.mReadStats.availableBytes >= mChunkSize)
			{
				AuxiliaryStreamReadResult readResult = stream.read(mChunkSize);
				// Queues one array per chunk, which getAuxBinaryMessage then returns one at a
				// time.
				mIncomingAuxBinaryMessages.add(readResult.data);
				mState = ChunkAssemblerState.SyncNeeded;
				result.mSuccess = true;
				result.mReadStats = readResult.readStats;
			}
			return result;		
		}
		
	}
}
