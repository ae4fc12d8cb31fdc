/*
 * Runs the login handshake and session lifecycle as a state machine on the inherited state field.
 * Command 300 sends a client hello. The server hello is answered with an auth packet that carries
 * the client random, RSA-encrypted under the embedded public key. The socket manager then switches
 * to encryption keyed by the server seed and the client random, and a login request follows. A
 * login result moves the session to STATE_LOGGED_IN and enables the other listeners with command
 * 0. Logout (304), bye (301) and socket close (-2) lead back to idle, and failed writes or lost
 * connections are reported through callback, mostly with code 2051.
 */
package com.ralverio.companionutil;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class LoginProcessor
extends CommandProcessor
{
	/**
	 * Session states kept in the inherited state field. STATE_IDLE has no initializer, so it is 0,
	 * and the other five count from 1 to 5 in the order that handshake, login and logout pass
	 * through them.
	 */
	private static int STATE_IDLE;
	private static int STATE_WAIT_HELLO= 1;
    private static int STATE_LOGIN_REQUESTED = 2;
    private static int STATE_LOGGED_IN = 3;
    private static int STATE_WAIT_LOGOUT = 4;
    private static int STATE_LOGOUT_DONE = 5;
    
    private int protocolVersion;
    /**
     * Filled from the server hello's seed, then echoed in the client auth packet and passed with
     * clientRandom as key input for both directions. Command 300 sends whatever the array holds at
     * that moment.
     */
    private final byte[] serverSeed= new byte[16];
    /**
     * Sixteen random bytes made once, in the constructor. The auth packet carries them encrypted
     * under the public key, so only the holder of the matching private key can read them, while
     * the socket manager gets them in clear as key input.
     */
    private final byte[] clientRandom= new byte[16];

    // X.509 (DER) encoded RSA public key of the server (the console stand-in's key pair)
    static private final byte[] publicKeyBytes = 
	{
		(byte)0x30, (byte)0x82, (byte)0x01, (byte)0x22, (byte)0x30, (byte)0x0d, (byte)0x06, (byte)0x09, (byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x01, (byte)0x01,
		(byte)0x01, (byte)0x05, (byte)0x00, (byte)0x03, (byte)0x82, (byte)0x01, (byte)0x0f, (byte)0x00, (byte)0x30, (byte)0x82, (byte)0x01, (byte)0x0a, (byte)0x02, (byte)0x82, (byte)0x01, (byte)0x01,
		(byte)0x00, (byte)0xb3, (byte)0xbd, (byte)0xe9, (byte)0x2f, (byte)0x0c, (byte)0x5d, (byte)0x1c, (byte)0x62, (byte)0x21, (byte)0x6d, (byte)0x2b, (byte)0x21, (byte)0x13, (byte)0xac, (byte)0x88,
		(byte)0xac, (byte)0x97, (byte)0x86, (byte)0xd9, (byte)0x90, (byte)0xc5, (byte)0xde, (byte)0x0a, (byte)0x63, (byte)0xce, (byte)0x56, (byte)0x6d, (byte)0xf6, (byte)0xc9, (byte)0x66, (byte)0x01,
		(byte)0x93, (byte)0x61, (byte)0x48, (byte)0x48, (byte)0x8d, (byte)0xd0, (byte)0x90, (byte)0x64, (byte)0x61, (byte)0xb1, (byte)0xbb, (byte)0xb5, (byte)0xe5, (byte)0x04, (byte)0x2b, (byte)0x34,
		(byte)0x07, (byte)0x5e, (byte)0x80, (byte)0x80, (byte)0xd3, (byte)0xf3, (byte)0xb7, (byte)0x64, (byte)0x27, (byte)0x11, (byte)0x44, (byte)0x5a, (byte)0x18, (byte)0x8f, (byte)0x40, (byte)0xb8,
		(byte)0xd6, (byte)0x86, (byte)0xd6, (byte)0xbe, (byte)0x15, (byte)0xb1, (byte)0xea, (byte)0xc8, (byte)0x5d, (byte)0xd8, (byte)0x12, (byte)0x7f, (byte)0xc7, (byte)0x35, (byte)0x3e, (byte)0xae,
		(byte)0x09, (byte)0x3f, (byte)0x6c, (byte)0x4b, (byte)0x05, (byte)0x5e, (byte)0xf0, (byte)0x11, (byte)0x88, (byte)0x23, (byte)0x6e, (byte)0xc2, (byte)0xc9, (byte)0xd1, (byte)0xa7, (byte)0xf4,
		(byte)0xbe, (byte)0xf6, (byte)0xc4, (byte)0x87, (byte)0xec, (byte)0x78, (byte)0x64, (byte)0x37, (byte)0x27, (byte)0x5b, (byte)0x08, (byte)0x2f, (byte)0xaf, (byte)0x9d, (byte)0x7c, (byte)0x8b,
		(byte)0x0b, (byte)0x8b, (byte)0x0f, (byte)0xbd, (byte)0x3b, (byte)0xbd, (byte)0x3b, (byte)0xd8, (byte)0x79, (byte)0x32, (byte)0xaa, (byte)0x11, (byte)0xc1, (byte)0x82, (byte)0xc4, (byte)0xf2,
		(byte)0xd6, (byte)0xbe, (byte)0xb1, (byte)0x62, (byte)0xab, (byte)0x41, (byte)0x89, (byte)0x80, (byte)0x4a, (byte)0x52, (byte)0x6f, (byte)0xe2, (byte)0x58, (byte)0x7c, (byte)0x5e, (byte)0x04,
		(byte)0xdc, (byte)0x77, (byte)0x27, (byte)0x10, (byte)0x61, (byte)0x40, (byte)0xe8, (byte)0x28, (byte)0x95, (byte)0x6c, (byte)0xe3, (byte)0x8a, (byte)0x06, (byte)0x81, (byte)0xe5, (byte)0xe9,
		(byte)0xb1, (byte)0xe7, (byte)0xa2, (byte)0xce, (byte)0xa5, (byte)0x5d, (byte)0x0b, (byte)0x56, (byte)0x7b, (byte)0x3b, (byte)0x17, (byte)0x29, (byte)0x25, (byte)0x18, (byte)0x01, (byte)0x0c,
		(byte)0x23, (byte)0x66, (byte)0x64, (byte)0x68, (byte)0x3d, (byte)0x6b, (byte)0x11, (byte)0xc7, (byte)0x07, (byte)0xfd, (byte)0x75, (byte)0x66, (byte)0xa9, (byte)0x40, (byte)0x37, (byte)0xc2,
		(byte)0xc0, (byte)0xcf, (byte)0x09, (byte)0x7d, (byte)0x0c, (byte)0x8d, (byte)0xd7, (byte)0x35, (byte)0xdb, (byte)0x53, (byte)0xf3, (byte)0x01, (byte)0xad, (byte)0xf8, (byte)0xf0, (byte)0xaa,
		(byte)0x57, (byte)0xe0, (byte)0xde, (byte)0x9f, (byte)0x58, (byte)0x4b, (byte)0x3b, (byte)0xb4, (byte)0xbc, (byte)0xd6, (byte)0x40, (byte)0x13, (byte)0xd0, (byte)0xfd, (byte)0x0c, (byte)0x2e,
		(byte)0x5e, (byte)0xa2, (byte)0x8e, (byte)0x85, (byte)0x0c, (byte)0x0e, (byte)0xae, (byte)0x6a, (byte)0xf9, (byte)0x35, (byte)0xea, (byte)0xd0, (byte)0x85, (byte)0x69, (byte)0x1d, (byte)0x40,
		(byte)0x3b, (byte)0x77, (byte)0xb8, (byte)0x3e, (byte)0x37, (byte)0x3c, (byte)0x69, (byte)0x69, (byte)0x54, (byte)0xb0, (byte)0x5b, (byte)0x00, (byte)0x81, (byte)0x5e, (byte)0x30, (byte)0x92,
		(byte)0xaf, (byte)0x02, (byte)0x03, (byte)0x01, (byte)0x00, (byte)0x01,
	};
    
    LoginProcessor()
    {
        // Default version for the client hello until command 302 replaces it; a change affects
        // only the next hello.
        protocolVersion = 131072;
        
        // Generate client random
        byte[] random= new byte[16];
        // randomBytes is tried first, and any exception from it falls back to SecureRandom filling
        // the pre-sized 16-byte array.
        try
    	{
            random = CompanionUtilRandom.randomBytes(16);
    	}
        catch(Exception e)
    	{
            new SecureRandom().nextBytes(random);
    	}
        
        // The copy length comes from the returned array, so randomBytes must return at most 16
        // bytes or arraycopy throws IndexOutOfBoundsException; a shorter result leaves the rest of
        // clientRandom as it was.
        System.arraycopy(random, 0, clientRandom, 0, random.length);
    }
    
    /**
     * Parses the embedded X.509 key on every call and encrypts with RSA OAEP, giving one block as
     * long as the key modulus. Parsing, provider or input-size problems surface as the declared
     * checked exceptions, which the hello handler turns into login failure 2051.
     */
    private static byte[] encryptWithPublicKey(final byte[] sourceData)
    		throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException
    {
        final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        final PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(publicKeyBytes));
        final Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        return cipher.doFinal(sourceData);
    }
    
    /**
     * Refills clientRandom in place, using the same randomBytes-then-SecureRandom fallback and the
     * same length rule as the constructor.
     */
    private void generateClientRandom()
    {
        byte[] random= new byte[16];
        try
    	{
            random = CompanionUtilRandom.randomBytes(16);
    	}
        catch(Exception e)
    	{
            new SecureRandom().nextBytes(random);
    	}
        
        System.arraycopy(random, 0, clientRandom, 0, random.length);
    }
    
    // ============================================================================
    //CommandProcessor override
    //
    @Override
	final void	handleCommand(int command, Object value)
    {
    	// Commands are numeric codes, and each case checks state for itself; codes not listed fall
    	// to default and do nothing.
    	switch(command){
    	case 300: // start login
    		// A hello starts only from idle, so a repeated 300 during a handshake or a session is
    		// ignored.
    		if (state == STATE_IDLE) {
    			try{
    				ByteBuffer bb_seed = ByteBuffer.allocate(16);
    				bb_seed.put(serverSeed);
    				// clear() puts the position back to 0 so the packet reads all 16 seed bytes;
    				// without it the position would stay at 16 with nothing remaining.
    				bb_seed.clear();
    				CompanionUtilPacketCHello packetCHello = new CompanionUtilPacketCHello(protocolVersion, bb_seed);
    				// A write result of 0 or less counts as failure: the caller gets login result
    				// 2051 and state stays idle, so 300 can be sent again.
    				if (socketManager.write(packetCHello.getByte()) <= 0) {
    					callback.loginResultCallback(new CompanionUtilPacketLoginResult(2051, 0));
    					state=STATE_IDLE;
    				} else {
    					Log2.info("packetCHello send");
    					state = STATE_WAIT_HELLO;
    				}
    			} catch( CompanionUtilPacketCreateException e ) {
    				// If the hello cannot be built, only a log line is written; no callback fires
    				// and state stays idle.
    				Log2.error("ProcLogin COMMAND_START_LOGIN exception");
    			}
    		}
    		break;
    	// value is unboxed from Integer, so it must be a non-null Integer; null throws
    	// NullPointerException and any other type ClassCastException.
    	case 302: // set version
    		// Protocol version sent with the client hello
    		protocolVersion = (Integer)value;
    		Log2.info("ProcLogin COMMAND_SET_VERSION:"+protocolVersion);
    		break;
    	case 301: // bye
    		// A bye is sent from any non-idle state without checking the write result. Every other
    		// listener gets command -1 (disable), and state returns to idle with no callback.
    		if (state != STATE_IDLE) {
    			Log2.info("COMMAND_BYE:"+state);
    			CompanionUtilPacketBye packetBye = new CompanionUtilPacketBye();
    			socketManager.write(packetBye.getByte());
    			Log2.info("packetBye send");
    			for (CommandProcessor listener : listeners) {
    				if (listener != this)
    					listener.handleCommand(-1, null);
    			}
    			state = STATE_IDLE;
    		}
    		break;
    	case -2: // socket closed
    		// A socket close is reported only where an answer was pending. A logout in progress
    		// becomes logout failure 2051, and a hello or login request in progress becomes login
    		// failure 2051. In STATE_LOGGED_IN or STATE_LOGOUT_DONE nothing is reported and state
    		// is kept.
    		if(state==STATE_WAIT_LOGOUT){
    			callback.logoutResultCallback(new CompanionUtilPacketLogoutResult(2051));
    			state=STATE_IDLE;
    		}else{
    			if((state==STATE_WAIT_HELLO)||(state==STATE_LOGIN_REQUESTED)){
    				callback.loginResultCallback(new CompanionUtilPacketLoginResult(2051, 0));
    				state=STATE_IDLE;
    			}    			
    		}
    		break;
    	case 303: // retry login
    		// A retry needs STATE_LOGGED_IN, which case 7 sets whatever the result code is, so a
    		// rejected login can be sent again this way.
    		if (state == STATE_LOGGED_IN) {
    			// retry login request
    			{
    				CompanionUtilStoreApplicationInfo appInfo = CompanionUtilStoreApplicationInfo.getInstance();
    				CompanionUtilStoreAccount account = CompanionUtilStoreAccount.getInstance();
    				String accountId = "";
                    // Bit 4 of the info word picks the account id. Info 0x10 gives (0x10 >>> 4) &
                    // 1 = 1 and uses getAccountId, while 0x0F gives 0 and uses getmAccountId.
                    if (((appInfo.getInfo() >>> 4) & 0x00000001) > 0) {
                        accountId = account.getAccountId();
                    } else {
                        accountId = account.getmAccountId();
                    }
    				try {
    					CompanionUtilPacketLoginRequest packetLoginRequest = new CompanionUtilPacketLoginRequest(
    							appInfo.getInfo(),
    							accountId,
    							appInfo.getName(),
    							appInfo.getOsVersion(),
    							appInfo.getModelName(),
    							account.getPassCode(),
    							account.getPinCode()
    					);
    					// State moves before the write, so a login result for this request, which
    					// is accepted only in STATE_LOGIN_REQUESTED, finds the right state.
    					state = STATE_LOGIN_REQUESTED;
    					if (socketManager.write(packetLoginRequest.getByte()) <= 0) {
    						// A failed retry write returns without a callback, and the session
    						// stays logged in.
    						state = STATE_LOGGED_IN;
    						return;
    					}
    					Log2.info("packetLoginRequest send (retry)");
    				} catch (CompanionUtilPacketCreateException e) {
    					// If the request cannot be built, the whole login is dropped: failure 2051
    					// is reported and state goes to idle.
    					Log2.warn(e.getClass() +":" +e.getMessage());
    					callback.loginResultCallback(new CompanionUtilPacketLoginResult(2051, 0));
    					state=STATE_IDLE;
    					return;
    				}
    			}
    		}
    		break;
    	case 304: // logout
    		// Logout needs STATE_LOGGED_IN. From any other state the caller gets logout failure
    		// 2051 at once and nothing is sent.
    		if (state == STATE_LOGGED_IN) {
    			{
    				CompanionUtilPacketLogoutRequest packetLogoutRequest;
    				packetLogoutRequest = new CompanionUtilPacketLogoutRequest();
    				// STATE_WAIT_LOGOUT is set before the write so that the logout result or a
    				// socket close is matched to it; a failed write silently restores
    				// STATE_LOGGED_IN.
    				state= STATE_WAIT_LOGOUT;
    				if (socketManager.write(packetLogoutRequest.getByte()) <= 0) {
    					state = STATE_LOGGED_IN;
    					return;
    				}
    			}
    		}else{
    			callback.logoutResultCallback(new CompanionUtilPacketLogoutResult(2051));
    			return;
    		}
    		break;
		default:
			break;
    	}
    }
    
    @Override
    final void handlePacket(CompanionUtilPacket packet){
    	try{
    		// Each ID is cast to the packet class it is decoded into. A packet that arrives in a
    		// state not waiting for it is ignored.
    		int packetId = packet.getID(); 
    		switch(packetId){
    		case 7: // login result
                if (state == STATE_LOGIN_REQUESTED) {
                    CompanionUtilPacketLoginResult ret=(CompanionUtilPacketLoginResult)packet;
                    Log2.info("STATE_WAIT_LOGIN_RESULT[" + ret.getResult()+"]");
                    // The caller sees the result before state changes and before the other
                    // processors are enabled.
                    callback.loginResultCallback(ret);
                    
                    // Logged in and other listeners enabled whatever the result code; only result
                    // 0 goes on to send the package name and app version.
                    state= STATE_LOGGED_IN; 
                    for (CommandProcessor listener : listeners) {
                        if (listener != this)
                            listener.handleCommand(0, null);
                    }
                    if(ret.getResult() == 0) {
                        CompanionUtilStoreApplicationInfo appInfo = CompanionUtilStoreApplicationInfo.getInstance();

                        AppInfoPacket packetAppInfoSet = new AppInfoPacket(appInfo.getPackageName(), appInfo.getAppVersion());
                        socketManager.write(packetAppInfoSet.getByte());
                    }
                }
                break;
    		case CompanionUtilPacket.ID_HELLO: // server hello
                if (state == STATE_WAIT_HELLO) {
                    CompanionUtilPacketSHello packetSHello = (CompanionUtilPacketSHello)packet;
                    int result= packetSHello.getResult();
                    // A nonzero hello result goes to the caller as the login result code, and the
                    // session is stopped on the current thread. State is set to idle first, so a
                    // later socket close (-2) finds idle and reports nothing more.
                    if (result != 0) {
                        Log2.error("shello error: " + result);
                        state=STATE_IDLE;
                        callback.loginResultCallback(new CompanionUtilPacketLoginResult(result, 0));
                        socketManager.stopSession(Thread.currentThread());
                    } else {
                        // keyの設定
                        packetSHello.getSeed().get(serverSeed);
                        
                        // encrypt client-random
                        ByteBuffer encrypted_random = null;
                        // Any failure of the RSA step, checked or not, reports login failure 2051
                        // and returns to idle before the auth packet is sent.
                        try
                        {
                            byte[] enc_crandom = encryptWithPublicKey(clientRandom);
                            // The buffer is sized from the ciphertext because its length follows
                            // the key; clear() rewinds it so the whole ciphertext is readable.
                            ByteBuffer bb = ByteBuffer.allocate(enc_crandom.length);
                            bb.put(enc_crandom);
                            bb.clear();
                            encrypted_random = bb;
                        }
                        catch(Exception e)
                        {
                            Log2.error( e.getClass() +":" +e.getMessage());
                            callback.loginResultCallback(new CompanionUtilPacketLoginResult(2051, 0));
                            state=STATE_IDLE;
                            return;
                        }
                        
                        // A fresh seed buffer is built the same way as for the hello, because the
                        // auth packet reads it from position 0.
                        ByteBuffer bb_seed = ByteBuffer.allocate(16);
                        bb_seed.put(serverSeed);
                        bb_seed.clear();

                        ClientAuthPacket packetClientAuth=new ClientAuthPacket(encrypted_random, bb_seed);

                        // A failed auth write reports 2051 and returns to idle, and the keys are
                        // never installed.
                        if (socketManager.write(packetClientAuth.getByte()) <= 0) {
                            callback.loginResultCallback(new CompanionUtilPacketLoginResult(2051, 0));
                            state=STATE_IDLE;
                            return;
                        }

                        // Keys are installed and encryption turned on only after the auth packet
                        // is written, so the auth packet goes out before encryption mode is set
                        // and the login request after it. Both directions get the same seed and
                        // client random.
                        socketManager.setEncryptKeys(serverSeed, clientRandom);
                        socketManager.setDecryptKeys(serverSeed, clientRandom);
                        socketManager.setEncryptMode(true);

                        {
                            // Only the first StatusProcessor found is enabled here, so status
                            // exchange starts before the login result; the other listeners wait
                            // for case 7.
                            for (CommandProcessor listener : listeners) {
                                if (listener instanceof StatusProcessor) {
                                    listener.handleCommand(0, null);
                                    break;
                                }
                            }
                        }
                        
                        // start login auth
                        {
                            CompanionUtilStoreApplicationInfo appInfo = CompanionUtilStoreApplicationInfo.getInstance();
                            CompanionUtilStoreAccount account = CompanionUtilStoreAccount.getInstance();
 
                            String accountId = "";
                            // Same bit-4 choice of account id as in the retry command.
                            if (((appInfo.getInfo() >>> 4) & 0x00000001) > 0) {
                                accountId = account.getAccountId();
                            } else {
                                accountId = account.getmAccountId();
                            }
                            // If this request cannot be built, the outer catch only logs, and
                            // state stays STATE_WAIT_HELLO with encryption already on.
                            CompanionUtilPacketLoginRequest packetLoginRequest = new CompanionUtilPacketLoginRequest(
                                    appInfo.getInfo(),
                                    accountId,
                                    appInfo.getName(),
                                    appInfo.getOsVersion(),
                                    appInfo.getModelName(),
                                    account.getPassCode(),
                                    account.getPinCode()
                            );
                            // A failed login write reports 2051 and returns to idle; on success
                            // the session waits in STATE_LOGIN_REQUESTED for packet 7.
                            if (socketManager.write(packetLoginRequest.getByte()) <= 0) {
                                callback.loginResultCallback(new CompanionUtilPacketLoginResult(2051, 0));
                                state=STATE_IDLE;
                                return;
                            }
                            
                            Log2.info("packetLoginRequest send");
                            state = STATE_LOGIN_REQUESTED;
                            return;
                        }
                    }
                }
    			break;
    		case 35: // logout result
    			if(state==STATE_WAIT_LOGOUT){
    				CompanionUtilPacketLogoutResult packetLogoutResult=(CompanionUtilPacketLogoutResult)packet;
    				Log2.info("STATE_WAIT_LOGOUT_RESULT["+packetLogoutResult.getResult()+"]");
    				// The state is set first: a session closed as soon as the result is known
    				// (socket closed, -2) must not report the logout again, as failed.
    				state=STATE_LOGOUT_DONE;
    				// The result is passed on unchanged whatever its code. In this class only a
    				// bye (301) leads from STATE_LOGOUT_DONE back to idle.
    				callback.logoutResultCallback(packetLogoutResult);
    			}
    			break;
    		}		
    	} catch(CompanionUtilPacketCreateException e) {
    		// Packet-creation failures from any case above end here with only a warning, leaving
    		// state as it was at that point.
    		Log2.warn(e.getClass() +":" +e.getMessage());
    	}
    }
}
