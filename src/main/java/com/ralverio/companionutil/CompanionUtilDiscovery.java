/*
 * Finds hosts on the local network over UDP and reports them through an
 * ICompanionUtilDiscoveryCallback. startDiscovery resolves a target address (unicast, or a
 * broadcast address found from the callback and the network interfaces), opens one socket and
 * starts two threads on it. The send thread sends a fixed search datagram to port 987 once a
 * second and counts down a TTL per host. The receive thread parses text replies into
 * CompanionUtilServerData, keyed by the encrypted host-id, and calls addServer or changeServer.
 * When a TTL reaches zero the send thread calls deleteServer. setCallback must come before
 * startDiscovery, because address resolution and both threads call the callback. stopDiscovery
 * sets the stopped flag, interrupts both threads, closes the socket and joins them.
 */
package com.ralverio.companionutil;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CompanionUtilDiscovery
{
	private static final int DEFAULT_TTL = 10; //10秒後に消える
	/**
	 * TTLs are counted in send-loop passes, about one per second: 10 in discovery and launch
	 * modes, 180 in wakeup mode.
	 */
	private static final int SHORT_TTL = 10;
	private static final int LONG_TTL = 180;
	// 外部from設定用
	private ICompanionUtilDiscoveryCallback callback;
	/**
	 * Chooses the TTL in getSearchTtl and the wakeup check in the receive thread; each
	 * startDiscovery resets it to MODE_DISCOVERY.
	 */
	private int searchMode = 0;

	static final int MODE_DISCOVERY	= 0;
	static final int MODE_WAKEUP	= 1;
	static final int MODE_LAUNCH	= 2;
	static final int STATUS_UNKNOWN = 0;
	static final int STATUS_RUNNING = 1;
	static final int STATUS_STANDBY = 2;

	//スレッド用
	private static final int BUFFER_SIZE = 1024;
	private static final int DISCOVERY_PORT = 987;
	private static final int ONE_SECOND_MS = 1000;

	// スレッド用パラメータ(Method呼び出し中に生きる変数)
	private volatile boolean stopped = false;//trueの場合はスレッド終了状態
	/**
	 * A non-null socket means discovery is running; isDiscovery and startDiscovery test it under
	 * the same lock.
	 */
	private DatagramSocket socket = null;
	private UdpReceiveThread receiveThread = null;
	private UdpSendThread sendThread = null;

	//設定関連
	private boolean isEmulator = false;
	private String filter = null;
	private InetAddress broadcastAddress = null;
	private List<String> connectableTitleIds = null;

	// ******************************************************************************
	// Member variables
	// ******************************************************************************
	private final ConcurrentHashMap< String, Integer> ttlMap = new ConcurrentHashMap< String, Integer>();
	private final ConcurrentHashMap< String, CompanionUtilServerData> mServerDataMap = new ConcurrentHashMap< String, CompanionUtilServerData>();
	private String broadcastAddressString;
	/**
	 * Set at start and when switching to wakeup; the receive thread measures its 30-second standby
	 * check from it.
	 */
	private long lastSearchTime = 0L;

	/**
	 * コンストラクタ
	 */
	CompanionUtilDiscovery(final boolean emulator, final String aBroadcastAddress) {
		isEmulator = emulator;
		broadcastAddressString = aBroadcastAddress;
		Log2.verbose("######### isEmulator "+ isEmulator);
		Log2.verbose("######### broadcastAddress "+ broadcastAddressString);
	}

	private int getSearchTtl() {
		if (searchMode == MODE_DISCOVERY) {
			return SHORT_TTL;
		}
		else if (searchMode == MODE_WAKEUP) {
			return LONG_TTL;
		}
		else {
			// MODE_LAUNCH and any unknown mode fall back to the short TTL.
			return SHORT_TTL;
		}
	}

	private void putServerData(final String key, final CompanionUtilServerData hostData) {
		mServerDataMap.put(key, hostData);
	}

	private void putTtl(final String key, final Integer hostTtl) {
		ttlMap.put(key, hostTtl);
	}

	/**
	 * 暗号化処理
	 *
	 * @param srcBuf
	 *            暗号化対象の文字列
	 * @return 暗号結果文字列
	 */
	private static byte[] encrypt(final byte[] srcBuf) throws Exception {
		// The key and IV are fixed, so the same host-id always gives the same ciphertext, which
		// lets the Base64 result act as a stable map key across replies.
		final SecretKeySpec key = new SecretKeySpec("KEY_PLACEHOLDER_".getBytes("UTF-8"), "AES");
		final IvParameterSpec iv = new IvParameterSpec("IV_PLACEHOLDER__".getBytes("UTF-8"));
		final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, iv);
		return cipher.doFinal(srcBuf);
	}

	//ブロードキャストアドレスの取得処理
	private boolean resolveBroadcastAddress() {
		Log2.verbose("---getBroadCastAddress start----------------------");
		try {
			Enumeration<NetworkInterface> interfaces = null;
			String wifiIpAddress = callback.getWifiIpAddress();
			String wifiBroadcastAddress = null;
			if (wifiIpAddress!=null && wifiIpAddress.contains(",")) {
				final String[] tmpStrArray = wifiIpAddress.split(",", 0);
				wifiIpAddress = tmpStrArray[0];
				wifiBroadcastAddress = tmpStrArray[1];
			}
			Log2.debug("wifiIpAddress = " + wifiIpAddress + ", wifiBroadcast=" + wifiBroadcastAddress);

			broadcastAddress = null;
			if (wifiBroadcastAddress != null) {
				broadcastAddress = InetAddress.getByName(wifiBroadcastAddress);
			}
			try {
				interfaces = NetworkInterface.getNetworkInterfaces();
			} catch (final SocketException e) {
				// If the interface list cannot be read, the broadcast address from the callback,
				// if any, is the only candidate left.
				if(wifiBroadcastAddress != null){
					Log2.info("Android Issue 34022, use wifiBroadCastAddress");
				}
				else{
					Log2.error("Android Issue 34022, No wifiBroadCastAddress");
				}
			}
			if (interfaces != null) {
				for (; interfaces.hasMoreElements();) {
					final NetworkInterface intf = interfaces.nextElement();

					final Enumeration<InetAddress> addrs = intf.getInetAddresses();
					InetAddress broadCastAddress = null;
					List<InterfaceAddress> interfaceAddressList = null;
					interfaceAddressList = intf.getInterfaceAddresses();
					// When an interface has several addresses, the last one with a non-null
					// broadcast wins.
					for (int index = 0; index < interfaceAddressList.size(); index++) {
						if (interfaceAddressList.get(index).getBroadcast() != null)
							broadCastAddress = interfaceAddressList.get(index).getBroadcast();
					}
					if (broadCastAddress == null) {
						Log2.debug(intf.getDisplayName() + " Broadcast:null");
						continue;
					}
					for (; addrs.hasMoreElements();) {
						final InetAddress addr = addrs.nextElement();
						//IPv4のみ
						if (addr instanceof Inet4Address) {
							final String hostAddress = addr.getHostAddress();
							Log2.verbose(intf.getDisplayName() + " Broadcast:" + broadCastAddress.getHostAddress() + " addr:" + hostAddress);

							// ループバックは除外
							if ("127.0.0.1".equals(hostAddress)) {
								continue;
							}
							// With no Wi-Fi IP, the broadcast of the last non-loopback IPv4
							// interface seen wins; otherwise only the interface holding that exact
							// IP replaces the candidate.
							if (wifiIpAddress == null) {
								broadcastAddress = broadCastAddress;
							}
							else if (wifiIpAddress.equals(hostAddress)) {
								broadcastAddress = broadCastAddress;
							}
						}
					}
				}
			}
			//Emulatorの場合は指定されたアドレスを優先
			if (isEmulator) {
				if (broadcastAddressString != null && !(broadcastAddressString.equals(""))) {
					broadcastAddress = InetAddress.getByName(broadcastAddressString);
				}
			}
			if(broadcastAddress == null){
				Log2.error("Can not find BroadCastAddress");
				return false;
			}
		} catch (final UnknownHostException e) {
			Log2.error("UnknownHostException : BroadCastAddress getByName");
			return false;
		}
		Log2.verbose("---getBroadCastAddress end------------------------");
		return true;
	}//resolveBroadcastAddress()

	//接続可能なTitleIdが含まれるかチェックする
	private String findTitleId(final String strOfTitleId) {
		String titleId = null;
		// Matching uses only the first 9 characters; e.g. "ABCD12345_00" returns the first
		// connectable id that starts with "ABCD12345". A null list or an id shorter than 9
		// characters gives null.
		if (connectableTitleIds != null && strOfTitleId != null && strOfTitleId.length() >= 9) {
			final String first9 = strOfTitleId.substring(0, 9);
			for (int i = 0; i < connectableTitleIds.size(); i++) {
				final String connectableTitleId = connectableTitleIds.get(i);
				if (connectableTitleId.startsWith(first9)) {
					titleId = connectableTitleId;
					break;
				}
			}
		}
		return titleId;
	}

	int getStatus(final String data) {
		int status;
		String statusLine;
		// The status line is the text after "HTTP/1.1" up to the line end. "200" is checked before
		// "620", and "OK" is a fallback; e.g. "HTTP/1.1 620 ..." gives STANDBY.
		statusLine = searchItem(data, "HTTP/1.1").trim();
		if (statusLine.contains("200"))
			status = STATUS_RUNNING;
		else if (statusLine.contains("620"))
			status = STATUS_STANDBY;
		else if (statusLine.contains("OK"))
			status = STATUS_RUNNING;
		else
			status = STATUS_UNKNOWN;
		return status;
	}

	boolean isDiscovery() {
		synchronized (this) {
			return socket != null;
		}
	}

	/**
	 * 文字列解析処理
	 *
	 * @param packet
	 *            解析対象の文字列
	 * @param item
	 *            取得する項目の文字列
	 * @return 取得した項目の文字列
	 */
	String searchItem(final String packet, final String item) {
		@SuppressWarnings("unused")
		int s, e;
		// Returns the text after the first occurrence of item, up to a line end, without trimming;
		// e.g. "host-name:abc\r\n" gives "abc". When both '\r' and '\n' are present the '\r' cut
		// is used. It returns null if item is absent or no line end follows it.
		String val = null;
		if (packet.contains(item)) {
			s = packet.indexOf(item) + item.length();
			final String rest = packet.substring(s);
			if (rest.indexOf('\n') >= 0) {
				e = rest.indexOf('\n');
				val = rest.substring(0, e);
			}
			if (rest.indexOf('\r') >= 0) {
				e = rest.indexOf('\r');
				val = rest.substring(0, e);
			}
		}
		return val;
	}

    void setCallback(final ICompanionUtilDiscoveryCallback aCallback){
    	callback = aCallback;
	}

    void setFilter(final String aFilter) {
    	if((aFilter != null) && !aFilter.isEmpty()){
	    	filter = aFilter;
    	}
    	else{
    		filter = null;
    	}
	}

	void setSearchMode(final int mode) {
		searchMode = mode;
		// TTL再設定
		final Iterator<Entry<String, Integer>> it = ttlMap.entrySet().iterator();
		while (it.hasNext()) {
			final Map.Entry<String, Integer> e = it.next();
			// Replacing values while iterating is allowed on a ConcurrentHashMap; each known host
			// gets the new mode's TTL at once, e.g. 180 on switching to wakeup.
			ttlMap.put(e.getKey(), getSearchTtl());
		}
		if (searchMode == MODE_WAKEUP) {
			// Restarts the clock for the 30-second standby check.
			lastSearchTime = System.currentTimeMillis();
		}
	}

    synchronized boolean startDiscovery(){
    	return startDiscovery(null, null);
	}

    synchronized boolean startDiscovery(final String unicastAddress, final List<String> connectableTitleIds){
    	Log2.debug("startDiscovery called");
    	if(socket != null){
    		Log2.error("startDiscovery called twice");
    		return false;
    	}

    	if (unicastAddress != null) {
    		try {
    			broadcastAddress = InetAddress.getByName(unicastAddress);
    		} catch (final UnknownHostException e) {
    			Log2.warn("Can not get UnicastAddress");
    			return false;
    		}
    	} else {
	    	if(!resolveBroadcastAddress()){
	    		Log2.warn("Can not get BroadCastAddress");
	    		return false;
	    	}
    	}

		//現在時刻をセット
    	lastSearchTime = System.currentTimeMillis();

		//キャッシュのクリア
    	ttlMap.clear();
    	mServerDataMap.clear();

		//SearchModeのリセット
    	searchMode = MODE_DISCOVERY;

    	try {
			//DatagramSocketのインスタンス宣言
    		socket = new DatagramSocket();
			//Unicastの受信をTimeout
    		socket.setSoTimeout(2000);
			//BroadcastパケットをSocketから送信可能にする
    		socket.setBroadcast(true);

    	} catch (final SocketException e) {
    		Log2.error("startDiscovery Exception[" + e.getClass()+"]");
    		// Resetting the socket to null keeps a later start from being refused as a second
    		// call.
    		socket = null;
    		return false;
    	}

    	this.connectableTitleIds = null;
    	if(connectableTitleIds != null){
    		// The list is copied, so later changes by the caller do not affect matching.
    		this.connectableTitleIds = new ArrayList<String>(connectableTitleIds);
    	}

    	//Thread生成
    	this.sendThread = new UdpSendThread();
    	this.receiveThread = new UdpReceiveThread();
    	// The flag is cleared before the threads start, so their loops run; it also lets a later
    	// stopDiscovery proceed.
    	this.stopped = false;
        //Thread起動
    	this.sendThread.start();
    	this.receiveThread.start();
    	return true;
	}

    synchronized boolean startUnicastDiscovery(final String unicastAddress){
    	return startDiscovery(unicastAddress, null);
	}

    synchronized void stopDiscovery(){
    	Log2.debug("stopDiscovery called");
    	// Before any start, stopped is false and every field is null, so the call only sets the
    	// flag.
    	if(stopped){
    		Log2.debug("stopDiscovery called twice (but no problem)");
    		return;
    	}
    	stopped = true;

    	if(sendThread != null){
    		sendThread.interrupt();
    	}
    	if(receiveThread != null){
    		receiveThread.interrupt();
    	}
    	if(socket != null){//生きている場合
    		// Closing the socket makes a blocked receive throw at once instead of waiting for its
    		// timeout.
    		socket.close();
    	}

    	try {
	    	//Thread join
        	if(sendThread != null){
        		sendThread.join();
        	}
        	if(receiveThread != null){
        		receiveThread.join();
        	}
		} catch (final InterruptedException e) {
			//無視
		}
    	// The socket is cleared only after both joins, so isDiscovery stays true until both
    	// threads have ended.
    	socket = null;
	}

	// ******************************************************************************
	// Inner classes
	// ******************************************************************************
	final class UdpSendThread extends Thread{
		@Override
		public final void run() {
			try {
				//繰り返し使うため、最初に初期化しておく

		    	//UDP SSDP送信用にByte配列を用意する
		    	//下記CharCodeは、以下のテキストをバイナリに直したもの
		    	//"SRCH * HTTP/1.1\n"
		    	//"device-discovery-protocol-version:00020020\n"
		    	final byte[] sendData = new byte[] { 0x53, 0x52, 0x43, 0x48, 0x20, 0x2a, 0x20, 0x48, 0x54, 0x54, 0x50, 0x2f, 0x31,
				0x2e, 0x31, 0x0a, 0x64, 0x65, 0x76, 0x69, 0x63, 0x65, 0x2d, 0x64, 0x69, 0x73, 0x63, 0x6f, 0x76, 0x65,
				0x72, 0x79, 0x2d, 0x70, 0x72, 0x6f, 0x74, 0x6f, 0x63, 0x6f, 0x6c, 0x2d, 0x76, 0x65, 0x72, 0x73, 0x69,
				0x6f, 0x6e, 0x3a, 0x30, 0x30, 0x30, 0x32, 0x30, 0x30, 0x32, 0x30, 0x0a };

				// broadcastAddress is set by startDiscovery before the threads start, to either
				// the unicast or the broadcast target.
				Log2.debug("UDP Broadcast = " + broadcastAddress.getHostAddress());
				//初期のSend Packet準備
				//上記のSendDataと、送り先の宛先とポートを指定
				final DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length,
						broadcastAddress, DISCOVERY_PORT);

				while (!stopped) {

					//Send (a failed send does not end the search; the next one follows in a second)
					try {
						socket.send(sendPacket);
						Log2.debug("Send Search");
					} catch (final IOException e) {
						Log2.debug("UdpSendThread send Exception[" + e.getClass()+"]");
					}

					//Send完了後1秒Sleepし、つまり秒間1回の割合で繰り返し
					sleep(ONE_SECOND_MS);

					//Discoveryはtimeoutで消える
	            	//serverDataTimeoutList中のServerData削除
					if (true) {
						final List<String> serverDataTimeoutList = new ArrayList<String>();
						final Iterator<Entry<String, Integer>> iter = ttlMap.entrySet().iterator();
						while (iter.hasNext()) {
							final Entry<String, Integer> entry = iter.next();
							// e.g. a ttl of 1 becomes 0, and the host expires. The conditional
							// remove and replace act only if the value is unchanged, so a refresh
							// by the receive thread in the meantime wins.
							final int ttl = entry.getValue() - 1;
							// a ttl that the receive thread refreshed meantime is neither expired nor overwritten
							if (ttl <= 0 && ttlMap.remove(entry.getKey(), entry.getValue())) {
								serverDataTimeoutList.add(entry.getKey());
							}
							else {
								ttlMap.replace(entry.getKey(), entry.getValue(), ttl);
							}
						}

						// Callbacks run after the iteration; deleteServer gets the stored data,
						// then both maps drop the key.
						for (final String hostId : serverDataTimeoutList) {
	        				callback.deleteServer(mServerDataMap.get(hostId));
	        				ttlMap.remove(hostId);
	        				mServerDataMap.remove(hostId);
	        				Log2.verbose("UdpSendThread del["+hostId+"]");
						}
	            	}//timeout処理
				}
			} catch (final Exception e) {
				Log2.debug("UdpSendThread Exception[" + e.getClass()+"]");
			}
		}//run
	 }//UdpSendThread

	/**
	 * Any exception on one packet, including the socket timeout or a parse failure, is logged and
	 * the loop moves on to the next receive.
	 */
	final class UdpReceiveThread extends Thread{
		@Override
		public final void run() {
			//Receive用のByte配列準備
			final byte[] receiveData = new byte[BUFFER_SIZE];
			//Receiveデータを入れる箱を作成
			final DatagramPacket receivePacket = new DatagramPacket(
					receiveData, BUFFER_SIZE);
			while (!stopped) {
				try {
					//受信バッファを毎回設定し直す
					receivePacket.setData(receiveData);
					//Receive
					socket.receive(receivePacket);
					//packetをbyteごとにdebug出力
					if (true) {
						// The hex dump goes to standard output only when verbose logging is on,
						// with a log line after every 8 bytes.
						if (LogManager.getInstance().isLoggable(Log.VERBOSE)) {
							final byte[] buf = receivePacket.getData();
							final int packetLength = receivePacket.getLength();
							Log2.verbose("packetLength:" + packetLength);
							for (int cnt = 0; cnt < packetLength; cnt++) {
								System.out.print(String.format(Locale.ENGLISH, "%02x ", buf[cnt]));
								if (cnt % 8 == 7) {
									Log2.verbose("");
								}
							}
							Log2.verbose("");
							Log2.verbose("----------------------------");
						}
					}
					final long currentTime = System.currentTimeMillis();
					// get hostAddress
					final String hostAddress = receivePacket.getAddress().getHostAddress();
					// マルチスレッド用のデータ格納領域作成
					final String packet = new String(receivePacket.getData(), 0, receivePacket.getLength(), "UTF-8");
					Log2.verbose(packet);
					// 各データリセット
					String hostName = null;
					String hostId = null;
					int port = 0;
					String gameAppName = null;
					String gameNpTitleId = null;
					String connectableTitleId = null;
					int status;
					String systemVersion = null;
					//host-name取得
					hostName = searchItem(packet, "host-name:");
					//hostId取得
					hostId = searchItem(packet, "host-id:");
					try {
						// On any failure, a missing host-id included, hostId keeps its plain
						// value.
						hostId = Base64.encodeToString(encrypt(hostId.getBytes("UTF-8")), Base64.NO_WRAP);
					} catch (final Exception e) {
						Log2.error("encrypt error " + e.getClass().getSimpleName() + ":" + e.getMessage());
					}
					//host-request-port取得
					String portString;
					portString = searchItem(packet, "host-request-port:");
					//String -> int
					port = Integer.parseInt(portString);
					//running-app-name
					gameAppName = searchItem(packet, "running-app-name:");
					gameNpTitleId = searchItem(packet, "running-app-titleid:");
					connectableTitleId = findTitleId(gameNpTitleId);
					//host-status
					status = getStatus(packet);
					//system-version
					systemVersion = searchItem(packet, "system-version:");
					///重要
					//filterを通過しないデータはここで捨てる
					if((filter == null) || (hostName == null) || hostName.contains(filter))
					{
						// HashMapでデータセット。データがないものは追加してリスト更新
						if (!mServerDataMap.containsKey(hostId)) {
							//初期登録
							final CompanionUtilServerData hostData
								= new CompanionUtilServerData(hostId, hostName, hostAddress, port, status);
							hostData.setRunningAppName(gameAppName);
							hostData.setConnectableGameNpTitleId(connectableTitleId);
							hostData.setSystemVersion(systemVersion);
							callback.addServer(hostData);
							putTtl(hostId, getSearchTtl());
							putServerData(hostId, hostData);
						} else {
							//更新
			            	//既存エントリのttlを更新
							ttlMap.put(hostId, getSearchTtl());
				            final CompanionUtilServerData hostData = mServerDataMap.get(hostId);
							final String oldGameAppName = hostData.getRunningAppName();
							final String oldConnectableGameNpTitleId = hostData.getConnectableGameNpTitleId();
							//更新
							hostData.setRunningAppName(gameAppName);
							hostData.setConnectableGameNpTitleId(connectableTitleId);
							hostData.setSystemVersion(systemVersion);
			            	{
			            		//ステータス更新
								//status更新 更新後changeServerを送る
								if(hostData.getStatus() != status){
									hostData.setStatus(status);
									callback.changeServer(hostData);
								}
								//============================
								//  status change にするか判定
								//============================
								else{
									//condition1統合
									//起動中のゲームタイトルが異なったまたは、起動中でなくなった
									final boolean cond1
										= !((oldGameAppName == null) || (gameAppName == null) || (oldGameAppName.equals(gameAppName)))
											|| ((oldGameAppName != null) && (gameAppName == null))
											|| ((oldGameAppName == null) && (gameAppName != null));
									//condition2統合
									//次のCUタイトルがNull(検索されていない)または、次のCUタイトルが更新された
									final boolean cond2
										= !((oldConnectableGameNpTitleId == null) || (connectableTitleId == null)
											|| (oldConnectableGameNpTitleId.equals(connectableTitleId)))
											|| ((oldConnectableGameNpTitleId != null) && (connectableTitleId == null))
											|| ((oldConnectableGameNpTitleId == null) && (connectableTitleId != null));
									//condition3
									//Wakeup時、検索開始から30秒以上経過してもStandby状態の場合
									final boolean cond3
										= (hostData.getStatus() == STATUS_STANDBY
												&& searchMode == MODE_WAKEUP
												&& currentTime - lastSearchTime >= 1000 * 30);
									//ここが上記を統合した条件となっている
									if(cond1 || cond2 || cond3){
										//即座に送信(次回の定期送信を待たない)
										callback.changeServer(hostData);
									}
								}
							}
						}//if else (addServer or changeServer)
					}
					else {
						Log2.debug("ignore:" + hostName);
					}
				}catch (final Exception e) {
					Log2.debug("UdpReceiveThread Exception[" + e.getClass()+"]");
				}
			}
		}//run
	}//UdpReceiveThread
}//CompanionUtilDiscovery
