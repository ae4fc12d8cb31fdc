/*
 * Runs a bound Android service that keeps one session to a console open for its clients, finds
 * consoles through discovery and can wake one from standby before logging in. Clients bind,
 * register ICompanionUtilSessionServiceCallback listeners and drive everything through
 * serviceCommand with an integer command code. Session, discovery and account events come back
 * through the callback methods here and are fanned out by broadCast with a CALLBACK_RESULT code.
 * onBind runs initialize and onUnbind runs terminate, which register and unregister the receivers
 * and fetch and clear the shared store singletons. While a session is open, two alarms and a
 * background task close it once the app has stayed out of the foreground too long, and a Wi-Fi
 * loss closes it at once. mServerData holds the chosen console and is shared by the command,
 * discovery and session paths.
 */
package com.ralverio.companionutil;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.ralverio.companionutil.web.CompanionUtilNpAccountManager;
import com.ralverio.companionutil.web.ICompanionUtilNpAccountManagerCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The service is its own session callback, the discovery callback for mDiscovery and the service
 * interface handed out through SessionServiceBinder, so all three kinds of calls meet the same
 * fields.
 */
public class CompanionUtilSessionService extends Service implements ICompanionUtilSessionCallback, ICompanionUtilSessionService,
        ICompanionUtilDiscoveryCallback {

    @Override
    public void onCreate() {
        super.onCreate();
        CompanionUtilLogUtil.d(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CompanionUtilLogUtil.d(TAG, "onStartCommand");
        // Starting the service adds nothing here; all work comes through binding.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        CompanionUtilLogUtil.d(TAG, "onBind");
        // initialize runs on bind rather than in onCreate, so the receivers and stores set up here
        // are torn down again by terminate in onUnbind. The 1 is passed on to the account
        // manager's initialize as its timeSec.
        initialize(1);
        // The binder only hands back this object, so clients reach the service by plain method
        // calls in the same process.
        return new SessionServiceBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CompanionUtilLogUtil.d(TAG, "onDestroy");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        super.onUnbind(intent);
        CompanionUtilLogUtil.d(TAG, "onUnbind");
        // terminate undoes initialize: it stops discovery, wake-up and session, clears the stores
        // and unregisters both receivers.
        terminate();
        return true;
    }

    /**
     * ISessionService.registerCallback
     * <P>
     * Service Callback Registry
     * </P>
     *
     * @param callback Callback
     */
    @Override
    public void registerCallback(ICompanionUtilSessionServiceCallback callback) {
        // Duplicates are not checked, so a listener registered twice gets every broadcast twice
        // and needs two unregister calls.
        mCallbackList.add(callback);
        int size = mCallbackList.size();
        CompanionUtilLogUtil.i(TAG, "ISessionService.Stub registerCallback[" + size + "]");
    }

    /**
     * ISessionService.unregisterCallback
     * <P>
     * Service Callback Unregistry
     * </P>
     *
     * @param callback Callback
     */
    @Override
    public void unregisterCallback(ICompanionUtilSessionServiceCallback callback) {
        // ArrayList.remove drops only the first equal entry. The remaining size also decides
        // whether SERVICE_COMMAND_CLOSE stops the session.
        mCallbackList.remove(callback);
        int size = mCallbackList.size();
        CompanionUtilLogUtil.i(TAG, "ISessionService.Stub unregisterCallback[" + size + "]");
    }

    /**
     * ISessionService.getServerData
     * <P>
     * Get ServerData
     * </P>
     *
     * @return ServerData
     */
    @Override
    public CompanionUtilServerData getServerData() {
        // Callers get a clone, so changes they make do not reach the held mServerData. The result
        // is null until a console has been set.
        return mServerData != null ? (CompanionUtilServerData) mServerData.clone() : null;
    }

    /**
     * ISessionService.serviceCommand
     * <P>
     * Service Command
     * </P>
     *
     * @param command Command
     * @param data    Command Data
     */
    @Override
    public String[] serviceCommand(int command, Object data) {
        // data's type depends on the command: a map holding the console under the key ServerData,
        // a title-ID list, an Integer, a standby request object, or an opaque object handed to the
        // session. Most branches return result's array, which holds values only where a case adds
        // them. LOGOUT, a successful START_DISCOVERY and STOP_DISCOVERY return null instead.
        CompanionUtilLogUtil.i(TAG, "ISessionService.serviceCommand[" + command + "]");

        CompanionUtilStringArray result = new CompanionUtilStringArray();
        switch (command) {
            case SERVICE_COMMAND_LOGIN:
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_LOGIN");
                // With discovery started (mIsGameCompanion) and the chosen console in standby,
                // login takes the wake-up path. No session opens here; changeServer opens it once
                // discovery reports the console running.
                if (mIsGameCompanion && (mServerData.getStatus() == CompanionUtilDiscovery.STATUS_STANDBY)) {
                    mIsWakeup = true;
                    CompanionUtilLogUtil.d(TAG, "STATUS_STANDBY .. start wakeup");
                    String accountId = CompanionUtilStoreAccount.getInstance().getmAccountId();
                    // mWakeup is made anew for the console and account of this login; an earlier
                    // one still sending is stopped first.
                    if (mWakeup != null) {
                        mWakeup.stopWakeup();
                    }
                    // The address comes from mServerData and the account id from the account store
                    // singleton read just above.
                    mWakeup = new CompanionUtilWakeup(mServerData.getIpAddress(), 987, accountId);
                    mWakeup.startWakeup();
                    // discovery is gone when starting it failed
                    if (mDiscovery != null) {
                        // changeServer and deleteServer act on this console only while mIsWakeup,
                        // set above, stays true.
                        mDiscovery.setSearchMode(CompanionUtilDiscovery.MODE_WAKEUP);
                    }
                    return result.toArray();
                } else {
                    // An earlier session is stopped before it is replaced, so the old one is not
                    // left running alongside the new one.
                    if (mSession != null) {
                        mSession.stopSession();
                    }
                    mSession = new CompanionUtilSession(mServerData.getIpAddress(), mServerData.getPort());
                    mSession.setCallback(this);
                    // Alarms and the foreground check start together with the session.
                    // socketCloseCallback, the close commands and terminate cancel them.
                    startAlarm();
                    mSession.startSession();
                }
                break;
            case SERVICE_COMMAND_CLOSE:
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_CLOSE [" + mCallbackList.size() + "]");
                cancelAlarm();
                mServiceCommandStandby = null;
                // The session stays open while two or more listeners are registered. With one or
                // none it is stopped and dropped. The alarms and any pending standby request are
                // cleared in either case.
                if (mSession != null && mCallbackList.size() <= 1) {
                    mSession.stopSession();
                    mSession = null;
                }
                break;
            // Unlike CLOSE, this ignores the listener count. It is also the path taken on Wi-Fi
            // loss, a changed console GUID, a finished standby request, an account change and the
            // disconnect alarm.
            case SERVICE_COMMAND_FORCE_CLOSE:
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_FORCE_CLOSE");
                cancelAlarm();
                mServiceCommandStandby = null;
                if (mSession != null) {
                    mSession.stopSession();
                    mSession = null;
                }
                break;
            case SERVICE_COMMAND_SESSION_ALIVE:
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_SESSION_ALIVE");
                // An empty result tells the caller there is no live session, and so does a dead
                // socket below.
                if (mSession == null) {
                    CompanionUtilLogUtil.d(TAG, "ISessionService.serviceCommand session==null");
                    return result.toArray();
                }
                if (!mSession.isSocketAlive()) {
                    CompanionUtilLogUtil.d(TAG, "ISessionService.serviceCommand isSocketAlive==false");
                    return result.toArray();
                }
                CompanionUtilLogUtil.d(TAG, "ISessionService.serviceCommand isSocketAlive==true");

                if (mServerData != null) {
                    // Five values in this fixed order: GUID, name, IP address, port, status.
                    result.add(mServerData.getGuid());
                    result.add(mServerData.getName());
                    result.add(mServerData.getIpAddress());
                    result.add(mServerData.getPort());
                    result.add(mServerData.getStatus());
                }
                break;
            case SERVICE_COMMAND_GAME_BOOT:
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_GAME_BOOT");
                if (mSession != null) {
                    // mTitleIdList is whatever SET_TITLE_ID stored last. The result holds -1 when
                    // the request went to the session and 3 when there is none; the answer arrives
                    // later through bootResultCallback.
                    mSession.gameBoot(mTitleIdList);
                    result.add(-1);
                } else {
                    result.add(3);
                }
                break;
            case SERVICE_COMMAND_GAME_BOOT2:
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_GAME_BOOT2");
                if (mSession != null) {
                    // Same result codes as GAME_BOOT; the answer arrives through
                    // bootResult2Callback.
                    mSession.gameBoot2(data);
                    result.add(-1);
                } else {
                    result.add(3);
                }
                break;
            case SERVICE_COMMAND_GAME_BOOT_RESET:
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_GAME_BOOT_RESET");
                if (mSession != null) {
                    mSession.gameBootReset();
                }
                break;
            case SERVICE_COMMAND_BOOT_DIALOG_CANCEL2:
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_BOOT_DIALOG_CANCEL2");
                if (mSession != null) {
                    mSession.bootDialogCancel2(data);
                }
                break;
            case SERVICE_COMMAND_LOGOUT:
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_LOGOUT");
                if (mSession != null) {
                    // The answer arrives later through logoutResultCallback. This case returns
                    // null rather than an array.
                    mSession.logout();
                }
                return null;
            case SERVICE_COMMAND_SEND_CLIENT_STATUS:
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_SEND_CLIENT_STATUS");
                if (mSession != null) {
                    mSession.sendClientStatus();
                }
                break;
            case SERVICE_COMMAND_OSK_START:
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_OSK_START");
                if (mSession != null) {
                    mSession.oskStart();
                }
                break;
            case SERVICE_COMMAND_OSK_CHANGE_STRING:
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_OSK_CHANGE_STRING");
                if (mSession != null) {
                    mSession.oskChgStr(data);
                }
                break;
            case SERVICE_COMMAND_OSK_CONTROL:
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_OSK_CONTROL");
                if (mSession != null) {
                    mSession.oskControl(data);
                }
                break;
            case SERVICE_COMMAND_STANDBY:
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_STANDBY");
                // Any earlier waiting request is dropped first, so at most one request waits for
                // standbyResultCallback.
                mServiceCommandStandby = null;
                if (data != null && data instanceof CompanionUtilServiceCommandStandby) {
                    mServiceCommandStandby = (CompanionUtilServiceCommandStandby) data;
                }
                if (mServiceCommandStandby != null) {
                    if (mSession != null) {
                        // The request stays in mServiceCommandStandby until standbyResultCallback
                        // delivers to it, or until a close, a reset, a socket close or terminate
                        // clears it.
                        mSession.standbyRequest(mServiceCommandStandby.getDelay());
                    } else {
                        // With no session there is nothing to put into standby, so the request
                        // receives -1 at once and is not kept.
                        mServiceCommandStandby.deliver(-1);
                        mServiceCommandStandby = null;
                    }
                } else {
                    if (mSession != null) {
                        // Without a request object standby is still asked for, with zero delay.
                        // Nothing waits for the answer, and the session is not force-closed when
                        // it arrives.
                        mSession.standbyRequest(0L);
                    }
                }
                break;
            case SERVICE_COMMAND_STANDBY_RESET:
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_STANDBY_RESET");
                // Clearing first means a standby result that still arrives no longer force-closes
                // the session.
                mServiceCommandStandby = null;
                if (mSession != null) {
                    mSession.standbyResetRequest();
                }
                break;
            case SERVICE_COMMAND_RC_STATUS:
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_RC_STATUS");
                if (mSession != null) {
                    mSession.remoteControlRequest(data);
                }
                break;
            case SERVICE_COMMAND_RETRY_LOGIN:
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_RETRY_LOGIN");
                if (mSession != null) {
                    mSession.retryLogin();
                }
                break;
            case SERVICE_COMMAND_SET_SERVERDATA:
                // data must be a map holding the console under the key ServerData; an absent key
                // sets mServerData to null and skips the checks below.
                ConcurrentHashMap<String, CompanionUtilServerData> dataSets = (ConcurrentHashMap<String, CompanionUtilServerData>) data;
                CompanionUtilServerData prevServerData = mServerData;
                mServerData = dataSets.get("ServerData");
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_SET_SERVERDATA[" + mServerData + "]");
                if (prevServerData != null && mServerData != null) {
                    // Same GUID, such as a refreshed copy of the same console: the standby support
                    // learned from its last login result is kept. Different GUID: the open session
                    // belongs to the old console, so it is force-closed.
                    if (prevServerData.getGuid().equals(mServerData.getGuid())) {
                        mServerData.setSupportStandbyMode(prevServerData.getSupportStandbyMode());
                    } else {
                        serviceCommand(SERVICE_COMMAND_FORCE_CLOSE, null);
                    }
                }
                break;
            case SERVICE_COMMAND_SET_TITLE_ID:
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_SET_TITLE_ID");
                // The list is kept by reference. GAME_BOOT, GET_TITLE_ID and START_DISCOVERY all
                // read it.
                mTitleIdList = (ArrayList<String>) data;
                break;
            case SERVICE_COMMAND_START_DISCOVERY:
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_START_DISCOVERY");
                String broadcastaddress = null;
                if (data != null) {
                    // With data, the console's IP address becomes the discovery target. Without
                    // it, broadcastaddress stays null and startDiscovery receives null.
                    mServerData = ((ConcurrentHashMap<String, CompanionUtilServerData>) data)
                            .get("ServerData");
                    broadcastaddress = mServerData.getIpAddress();
                }
                // From here on, LOGIN to a console in standby takes the wake-up path.
                mIsGameCompanion = true;
                // One discovery object is kept and restarted across calls while starts succeed.
                if (mDiscovery == null) {
                    mDiscovery = new CompanionUtilDiscovery(CompanionUtilManager.isEmulator(), CompanionUtilManager.mBroadCastAddress);
                    mDiscovery.setCallback(this);
                }
                if (!mDiscovery.startDiscovery(broadcastaddress, mTitleIdList)) {
                    // A failed start drops the object, so the next START_DISCOVERY builds a new
                    // one. The caller then gets a one-element array holding false, while success
                    // returns null.
                    mDiscovery = null;
                    return new String[] { "false", };
                }
                return null;
            case SERVICE_COMMAND_STOP_DISCOVERY:
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_STOP_DISCOVERY");
                if (mDiscovery != null) {
                    mDiscovery.stopDiscovery();
                }
                // Stopping discovery also ends any wake-up in progress. mIsWakeup is cleared so
                // later server events are not taken as wake-up replies.
                if (mWakeup != null) {
                    mWakeup.stopWakeup();
                }
                mIsWakeup = false;
                return null;
            case SERVICE_COMMAND_IS_ANONYMOUS_DISCOVERY:
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_IS_ANONYMOUS_DISCOVERY");
                // Answers true only while the anonymous search runs, between a successful start
                // and its timer or a cancel.
                if (mAnonymousDiscovery != null && mAnonymousDiscovery.isDiscovery()) {
                    return result.add("true").toArray();
                }
                return result.add("false").toArray();
            case SERVICE_COMMAND_START_ANONYMOUS_DISCOVERY:
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_START_ANONYMOUS_DISCOVERY");
                // A separate discovery object whose finds go to mAnonymousDiscoveryCallback and
                // from there into mAnonymousDiscoveryResult, not straight to the listeners.
                if (mAnonymousDiscovery == null) {
                    mAnonymousDiscovery = new CompanionUtilDiscovery(CompanionUtilManager.isEmulator(),
                            CompanionUtilManager.mBroadCastAddress);
                    mAnonymousDiscovery.setCallback(mAnonymousDiscoveryCallback);
                }
                // Without Wi-Fi, emulators excepted, the search is not started. A failure result
                // is built and the timer message is posted with no delay, so listeners receive it
                // from the handler after this call has returned false.
                if (!mWifiConnected && !CompanionUtilManager.isEmulator()) {
                    mAnonymousDiscoveryResult = new CompanionUtilDiscoveryResult();
                    mAnonymousDiscoveryResult.setError(3);
                    mAnonymousDiscoveryResult.setDetailError(CompanionUtilResult.ERROR_DETAIL_NO_NETWORK);
                    mAnonymousDiscoveryResult.setReason(1);
                    mMyHandler.removeMessages(MSG_ANONYMOUS_DISCOVERY_TIMER);
                    mMyHandler.sendEmptyMessage(MSG_ANONYMOUS_DISCOVERY_TIMER);
                    return result.add("false").toArray();
                }
                // This result object is filled by AnonymousDiscoveryCallback and is what the timer
                // message broadcasts. A later start replaces it.
                // It is made before the search starts, so that no console's first answer is lost.
                mAnonymousDiscoveryResult = new CompanionUtilDiscoveryResult();
                mAnonymousDiscoveryResult.setError(-1);
                mAnonymousDiscoveryResult.setDetailError(0);
                mAnonymousDiscoveryResult.setReason(0);
                // data is the title-ID list for this search, and the target address is null.
                if (!mAnonymousDiscovery.startDiscovery(null, (ArrayList<String>) data)) {
                    mAnonymousDiscovery = null;
                    mAnonymousDiscoveryResult = new CompanionUtilDiscoveryResult();
                    mAnonymousDiscoveryResult.setError(3);
                    mAnonymousDiscoveryResult.setDetailError(CompanionUtilResult.ERROR_DETAIL_NO_NETWORK);
                    mAnonymousDiscoveryResult.setReason(1);
                    mMyHandler.removeMessages(MSG_ANONYMOUS_DISCOVERY_TIMER);
                    mMyHandler.sendEmptyMessage(MSG_ANONYMOUS_DISCOVERY_TIMER);
                    return result.add("false").toArray();
                }
                // Removing first leaves a single pending timer, so a restart also restarts the
                // 5000 ms window. When it fires, the handler stops the search and broadcasts what
                // was collected.
                mMyHandler.removeMessages(MSG_ANONYMOUS_DISCOVERY_TIMER);
                mMyHandler.sendEmptyMessageDelayed(MSG_ANONYMOUS_DISCOVERY_TIMER, ANONYMOUS_DISCOVERY_TIMER);
                return result.add("true").toArray();
            case SERVICE_COMMAND_CANCEL_ANONYMOUS_DISCOVERY:
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_CANCEL_ANONYMOUS_DISCOVERY");
                // Cancelling removes the timer too, so no CALLBACK_RESULT_ANONYMOUS_DISCOVERY is
                // broadcast for this search.
                if (mAnonymousDiscovery != null && mAnonymousDiscovery.isDiscovery()) {
                    mMyHandler.removeMessages(MSG_ANONYMOUS_DISCOVERY_TIMER);
                    mAnonymousDiscovery.stopDiscovery();
                }
                break;
            case SERVICE_COMMAND_GET_TITLE_ID:
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_GET_TITLE_ID");
                // Copies the stored list into a new array sized to it.
                return mTitleIdList.toArray(new String[mTitleIdList.size()]);
            case SERVICE_COMMAND_COMMENT_VIEWER_START_REQUEST:
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_COMMENT_VIEWER_START_REQUEST");
                if (mSession != null) {
                    mSession.commentViewerStartRequest(data);
                }
                break;
            case SERVICE_COMMAND_COMMENT_VIEWER_EVENT:
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_COMMENT_VIEWER_START_REQUEST");
                if (mSession != null) {
                    mSession.commentViewerEvent(data);
                }
                break;
            case SERVICE_COMMAND_COMMENT_VIEWER_SEND_COMMENT:
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_COMMENT_VIEWER_SEND_COMMENT");
                if (mSession != null) {
                    mSession.commentViewerSendComment(data);
                }
                break;
            case SERVICE_COMMAND_CHANGE_SIGNIN_SSO_TYPE:
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_CHANGE_SIGNIN_SSO_TYPE");
                if (data != null) {
                    // data must be an Integer; it is unboxed for the account manager.
                    mNpAccountManager.changeSsoType((Integer) data);
                }
                break;
            case SERVICE_COMMAND_PACCS_START_REQUEST:
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_PACCS_START_REQUEST");
                if (mSession != null) {
                    mSession.pAccsStartRequest(data);
                }
                break;
            case SERVICE_COMMAND_PACCS_EVENT:
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_PACCS_EVENT");
                if (mSession != null) {
                    mSession.pAccsEvent(data);
                }
                break;
            case SERVICE_COMMAND_PACCS_SEND_COMMENT_REQUEST:
                CompanionUtilLogUtil.d(TAG, "SERVICE_COMMAND_PACCS_SEND_COMMENT_REQUEST");
                if (mSession != null) {
                    mSession.pAccsSendCommentRequest(data);
                }
                break;
            default:
                break;
        }
        return result.toArray();
    }

    /**
     * initialize
     */
    private void initialize(final int timeSec) {
        // The starting Wi-Fi state is read once here. Afterwards the connectivity receiver updates
        // it, acting only on changes.
        mWifiConnected = CompanionUtilManager.isWifiConnected(getApplicationContext());
        mNpAccountManager = new CompanionUtilNpAccountManager(getApplicationContext(), mNpAccountManagerCallback);
        mNpAccountManager.initialize(timeSec);
        // Exported because the connectivity broadcast comes from the system. The alarm receiver
        // below is not exported, and the alarm intents name this package.
        registerReceiver(mConnectivityActionReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"), Context.RECEIVER_EXPORTED);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REPEAT_ALARM);
        filter.addAction(ACTION_DISCONNECT_ALARM);
        registerReceiver(mAlarmReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        // The store singletons are cached so terminate can clear them; several callbacks below
        // write to them.
        mStoreToken = CompanionUtilStoreToken.getInstance();
        mStoreAccount = CompanionUtilStoreAccount.getInstance();
        mStoreInitialInfo = CompanionUtilStoreInitialInfo.getInstance();
        mStoreBaseUrl = CompanionUtilStoreBaseUrl.getInstance();
        mApplicationInfo = CompanionUtilStoreApplicationInfo.getInstance();
        mHttpdStatus = CompanionUtilStoreHttpdStatus.getInstance();
        mScreenStatus = CompanionUtilStoreScreenStatus.getInstance();
        mOskStatus = CompanionUtilStoreOskStatus.getInstance();
        mPAccsStatus = CompanionUtilStorePAccsStatus.getInstance();

        mAnonymousDiscoveryCallback = new AnonymousDiscoveryCallback();
        // The handler is built on the thread that calls initialize, the main thread where onBind
        // runs, so the anonymous-discovery timer is handled there.
        mMyHandler = new MyHandler(this);

        mServiceCommandStandby = null;
    }

    /**
     * terminate
     */
    private void terminate() {
        // Alarms are started together with a session, so they are cancelled only when one exists.
        if (mSession != null) {
            cancelAlarm();
        }
        // Discovery, and a wake-up with it, may run without any session having been opened.
        if (mDiscovery != null) {
            mDiscovery.stopDiscovery();
        }
        if (mWakeup != null) {
            mWakeup.stopWakeup();
        }
        if (mAnonymousDiscovery != null) {
            // The pending timer is removed so no anonymous result is broadcast after teardown.
            mMyHandler.removeMessages(MSG_ANONYMOUS_DISCOVERY_TIMER);
            mAnonymousDiscovery.stopDiscovery();
        }
        if (mSession != null) {
            mSession.stopSession();
            mSession = null;
        }

        // These singletons are shared with the rest of the app. Clearing them drops token, account
        // and per-connection status once all clients have unbound.
        mStoreToken.clear();
        mStoreAccount.clear();
        mStoreInitialInfo.clear();
        mStoreBaseUrl.clear();
        mApplicationInfo.clear();
        mHttpdStatus.clear();
        mScreenStatus.clear();
        mOskStatus.clear();
        mPAccsStatus.clear();

        // Each unregister needs its matching register in initialize; unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        unregisterReceiver(mConnectivityActionReceiver);
        unregisterReceiver(mAlarmReceiver);
        mNpAccountManager.terminate();

        mServiceCommandStandby = null;
    }

    /**
     * keep alive alarm
     */
    private void startAlarm() {
        // Three parts work together: the repeat alarm every 30 seconds, the one-shot disconnect
        // alarm 600 seconds out, and the task that records every 10 seconds whether the app is in
        // the foreground. mAlarmReceiver combines them.
        CompanionUtilLogUtil.i(TAG, "startAlarm");
        startRepeatAlarm();
        startDisconnectAlarm();
        startAppActiveCheckTask();
    }

    /**
     * startRepeatAlarm
     */
    private void startRepeatAlarm() {
        CompanionUtilLogUtil.i(TAG, "startRepeatAlarm");
        Intent intent = new Intent();
        intent.setAction(ACTION_REPEAT_ALARM);
        intent.setPackage(getPackageName());
        // With request code 0 and FLAG_CANCEL_CURRENT, an earlier PendingIntent for this action is
        // cancelled and replaced, so a restart does not keep the old one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        long firstTime = SystemClock.elapsedRealtime();
        firstTime += REPEAT_ALARM_TIME * 1000L;
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device, so a tick due during sleep waits until it
        // wakes. The first tick comes at now plus 30 seconds, then every 30 seconds.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, firstTime,
                REPEAT_ALARM_TIME * 1000L, pendingIntent);
    }

    /**
     * startDisconnectAlarm
     */
    private void startDisconnectAlarm() {
        CompanionUtilLogUtil.i(TAG, "startDisconnectAlarm");
        Intent intent = new Intent();
        intent.setAction(ACTION_DISCONNECT_ALARM);
        intent.setPackage(getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        long firstTime = SystemClock.elapsedRealtime();
        firstTime += DISCONNECT_ALARM_TIME * 1000L;
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The wakeup type fires even while the device sleeps. Each call moves the deadline to now
        // plus 600 seconds; a call at elapsed 1,000 s gives 1,600 s. mAlarmReceiver calls this
        // again on every tick that finds the app in the foreground.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, pendingIntent);
    }

    private void startAppActiveCheckTask() {
        // A running checker is told to stop and interrupted before the new one starts, so only one
        // loop keeps polling.
        if (mTask != null) {
            mTask.setRunning(false);
            mTask.cancel(true);
        }
        mTask = new ApplicationForegroundCheckTask();
        mTask.setRunning(true);
        // THREAD_POOL_EXECUTOR is used because the endless loop would otherwise hold the serial
        // executor that plain execute uses and block other tasks.
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * cancelAlarm
     */
    private void cancelAlarm() {
        CompanionUtilLogUtil.i(TAG, "cancelAlarm");
        cancelRepeatAlarm();
        cancelDisconnectAlarm();
        cancelAppActiveCheckTask();
    }

    /**
     * cancelRepeatAlarm
     */
    private void cancelRepeatAlarm() {
        CompanionUtilLogUtil.i(TAG, "cancelRepeatAlarm");
        Intent intent = new Intent();
        intent.setAction(ACTION_REPEAT_ALARM);
        intent.setPackage(getPackageName());
        // The PendingIntent is rebuilt only so AlarmManager can find the alarm; cancel matches by
        // intent action and package, not by the object.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    /**
     * cancelDisconnectAlarm
     */
    private void cancelDisconnectAlarm() {
        CompanionUtilLogUtil.i(TAG, "cancelDisconnectAlarm");
        Intent intent = new Intent();
        intent.setAction(ACTION_DISCONNECT_ALARM);
        intent.setPackage(getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    private void cancelAppActiveCheckTask() {
        if (mTask != null) {
            mTask.setRunning(false);
            // cancel(true) interrupts the sleep, so the loop sees mIsRunning false at once rather
            // than after up to 10 seconds.
            mTask.cancel(true);
            mTask = null;
        }
    }

    /**
     * broadCast
     */
    private void broadCast(int result, Object object) {
        // Iterates over a copy, so a listener may register or unregister from inside onResultReady
        // without disturbing the loop.
        ArrayList<ICompanionUtilSessionServiceCallback> items = new ArrayList<ICompanionUtilSessionServiceCallback>(mCallbackList);
        for (ICompanionUtilSessionServiceCallback item : items) {
            item.onResultReady(result, object);
        }
    }

    /**
     * SessionCallback.Login
     * <P>
     * PacketLoginResult Notification
     * </P>
     * 
     * @param result PacketLoginResult
     */
    @Override
    public void loginResultCallback(CompanionUtilPacketLoginResult result) {
        CompanionUtilLogUtil.i(TAG, "loginResultCallback Result" + result);
        if (mServerData != null) {
            // A standby option of 0 marks the console as supporting standby mode. SET_SERVERDATA
            // carries this flag over when the same console is set again.
            mServerData.setSupportStandbyMode(result.getStandbyOption() == 0);
        }
        // A party tab option of 1 sets party enabled in the PAccs store; any other value clears
        // it.
        mPAccsStatus.setPartyEnabled(result.getPartyTabOption() == 1);
        broadCast(CALLBACK_RESULT_LOGIN, result);
        if (mDiscovery != null) {
            // Once logged in, the search is no longer needed.
            mDiscovery.stopDiscovery();
        }
    }

    /**
     * SessionCallback.LogoutResult
     * <P>
     * PacketLogoutResult Notification
     * </P>
     * 
     * @param result PacketLogoutResult
     */
    @Override
    public void logoutResultCallback(CompanionUtilPacketLogoutResult result) {
        CompanionUtilLogUtil.i(TAG, "logoutResultCallback Result" + result);
        broadCast(CALLBACK_RESULT_LOGOUT, result);
    }


    /**
     * SessionCallback.BootResultCallback
     * <P>
     * PacketBootResult Notification
     * </P>
     * 
     * @param result PacketBootResult
     */
    @Override
    public void bootResultCallback(CompanionUtilPacketBootResult result) {
        CompanionUtilLogUtil.i(TAG, "PacketBootResult Result " + result);
        broadCast(CALLBACK_RESULT_BOOT, result);
    }

    /**
     * SessionCallback.BootResult2Callback
     * <P>
     * PacketBootResult2 Notification
     * </P>
     * 
     * @param result PacketBootResult2
     */
    @Override
    public void bootResult2Callback(CompanionUtilPacketBootResult2 result) {
        CompanionUtilLogUtil.i(TAG, "PacketBootResult2 Result " + result);
        broadCast(CALLBACK_RESULT_BOOT2, result);
    }

    /**
     * SessionCallback.OskStartResultCallback
     * <P>
     * PacketOskStartResult Notification
     * </P>
     * 
     * @param result PacketOskStartResult
     */
    @Override
    public void oskStartResultCallback(CompanionUtilPacketOSKStartResult result) {
        CompanionUtilLogUtil.i(TAG, "oskStartResultCallback Result " + result);
        broadCast(CALLBACK_RESULT_OSK_INIT_STRING, result);
    }

    /**
     * SessionCallback.OskChangeStringsCallback
     * <P>
     * PacketOskChangeStrings Notification
     * </P>
     * 
     * @param result PacketOskChangeStrings
     */
    @Override
    public void oskChangeStringsCallback(CompanionUtilPacketOSKChangeStrings result) {
        CompanionUtilLogUtil.i(TAG, "oskChangeStringsCallback Result " + result);
        broadCast(CALLBACK_RESULT_OSK_CHANGE_STRING, result);
    }

    /**
     * SessionCallback.OskControlCallback
     * <P>
     * PacketOskControl Notification
     * </P>
     * 
     * @param result PacketOskControl
     */
    @Override
    public void oskControlCallback(CompanionUtilPacketOSKControl result) {
        CompanionUtilLogUtil.i(TAG, "oskControlCallback Option [" + result.getOption() + "]");
        broadCast(CALLBACK_RESULT_OSK_CONTROL, result);
    }

    /**
     * SessionCallback.StandbyResultCallback
     * <P>
     * PacketStandbyResult Notification
     * </P>
     * 
     * @param result PacketStandbyResult
     */
    @Override
    public void standbyResultCallback(CompanionUtilPacketStandbyResult result) {
        CompanionUtilLogUtil.i(TAG, "standbyResultCallback Result " + result);
        broadCast(CALLBACK_RESULT_STANDBY, result);
        if (mServiceCommandStandby != null) {
            // A waiting request means SERVICE_COMMAND_STANDBY was sent with a request object: that
            // caller receives -1, and then the session is force-closed. A bare standby request
            // leaves the session open.
            mServiceCommandStandby.deliver(-1);
            mServiceCommandStandby = null;
            serviceCommand(SERVICE_COMMAND_FORCE_CLOSE, null);
        }
    }

    /**
     * SessionCallback.HttpdStatusCallback
     * <P>
     * PacketHttpdStatus Notification
     * </P>
     * 
     * @param result PacketHttpdStatus
     */
    @Override
    public void httpdStatusCallback(CompanionUtilPacketHttpdStatus result) {
        CompanionUtilLogUtil.i(TAG, "httpdStatusCallback Result " + result);
        // The store is filled before the broadcast, so a listener that reads it from onResultReady
        // sees the new values.
        mHttpdStatus.setStatus(result.getStatusHttpd());
        mHttpdStatus.setPort(result.getPort());
        mHttpdStatus.setOrientation(result.getOptionOrientation());
        mHttpdStatus.setSupportHostInformation(result.isSupportHostInformation());
        mHttpdStatus.setLanguage(result.getOptionLanguage());
        mHttpdStatus.setDateFormat(result.getOptionDateFormat());
        mHttpdStatus.setTimeFormat(result.getOptionTimeFormat());
        mHttpdStatus.setTimeZone(result.getOptionTimeZoneOffset());
        mHttpdStatus.setSummertime(result.getOptionSummertimeSetting());
        mHttpdStatus.setSupportZoom(result.isSupportZoom());
        broadCast(CALLBACK_RESULT_HTTPD_STATUS, result);
    }

    /**
     * SessionCallback.ScreenStatusCallback
     * <P>
     * PacketScreenStatus Notification
     * </P>
     * 
     * @param result PacketScreenStatus
     */
    @Override
    public void screenStatusCallback(CompanionUtilPacketScreenStatus result) {
        CompanionUtilLogUtil.i(TAG, "screenStatusCallback Result " + result);
        mScreenStatus.setStatus(result.getStatus());
        broadCast(CALLBACK_RESULT_SCREEN_STATUS, result);
    }

    /**
     * SessionCallback.ServerStatusCallback
     * <P>
     * PacketServerStatus Notification
     * </P>
     * 
     * @param result PacketServerStatus
     */
    @Override
    public void serverStatusCallback(CompanionUtilPacketServerStatus result) {
        CompanionUtilLogUtil.i(TAG, "serverStatusCallback Result " + result);
        { // comment viewer
            // Each block compares the store's previous flag with the packet's, stores the new one
            // and broadcasts only on a change. Going from false to true sends true once; further
            // packets with true send nothing.
            boolean prev = mScreenStatus.isCommentViewerOnAir();
            boolean current = result.isCommentViewerOnAir();
            mScreenStatus.setCommentViewerOnAir(current);
            if (prev != current) {
                broadCast(CALLBACK_RESULT_COMMENT_VIEWER_AIR, current);
            }
        }

        { // OSK
            boolean prev = mOskStatus.isServerOskOpened();
            boolean current = result.isOskOpened();
            mOskStatus.setServerOpened(current);
            if (prev != current) {
                broadCast(CALLBACK_RESULT_OSK_STATUS_UPDATED, current);
            }
        }

        { // PAccs
            boolean prev = mPAccsStatus.isPartyJoined();
            boolean current = result.isPartyJoined();
            mPAccsStatus.setPartyJoined(current);
            if (prev != current) {
                broadCast(CALLBACK_RESULT_PACCS_STATUS_UPDATED, current);
            }
        }
    }

    /**
     * SessionCallback.SocketCloseCallback
     * <P>
     * Socket Close Notification
     * </P>
     */
    @Override
    public void socketCloseCallback() {
        CompanionUtilLogUtil.i(TAG, "socketCloseCallback");
        // Checked before mOskStatus is cleared below, because clearing loses the open state that
        // decides whether listeners must hear of the close.
        if (mOskStatus.isServerOskOpened()) {
            broadCast(CALLBACK_RESULT_OSK_STATUS_UPDATED, false);
        }

        // Only per-connection stores are cleared here; token, account and the rest stay until
        // terminate.
        mHttpdStatus.clear();
        mScreenStatus.clear();
        mOskStatus.clear();
        cancelAlarm();

        mServiceCommandStandby = null;

        // Broadcast last, after the stores are cleared and the alarms cancelled.
        broadCast(CALLBACK_RESULT_SOCKET_CLOSE, null);
    }

    /**
     * SessionCallback.CommentViewerStartResultCallback
     * <P>
     * PacketCommentViewerStartResult Notification
     * </P>
     * 
     * @param result PacketCommentViewerStartResult
     */
    @Override
    public void commentViewerStartResultCallback(CompanionUtilPacketCommentViewerStartResult result) {
        CompanionUtilLogUtil.i(TAG, "commentViewerStartResultCallback Result " + result);
        broadCast(CALLBACK_RESULT_COMMENT_VIEWER_START_RESULT, result);
    }

    /**
     * SessionCallback.CommentViewerNewCommentCallback
     * <P>
     * PacketCommentViewerNewComment Notification
     * </P>
     * 
     * @param result PacketCommentViewerNewComment
     */
    @Override
    public void commentViewerNewCommentCallback(CompanionUtilPacketCommentViewerNewComment result) {
        CompanionUtilLogUtil.i(TAG, "commentViewerNewCommentCallback Result " + result);
        broadCast(CALLBACK_RESULT_COMMENT_VIEWER_NEW_COMMENT, result);
    }

    /**
     * SessionCallback.CommentViewerNewCommentHalfCallback
     * <P>
     * PacketCommentViewerNewCommentHalf Notification
     * </P>
     * 
     * @param result PacketCommentViewerNewCommentHalf
     */
    @Override
    public void commentViewerNewCommentHalfCallback(CompanionUtilPacketCommentViewerNewCommentHalf result) {
        CompanionUtilLogUtil.i(TAG, "commentViewerNewCommentHalfCallback Result " + result);
        broadCast(CALLBACK_RESULT_COMMENT_VIEWER_NEW_COMMENT_HALF, result);
    }

    /**
     * SessionCallback.CommentViewerEventCallback
     * <P>
     * PacketCommentViewerEvent Notification
     * </P>
     * 
     * @param result PacketCommentViewerEvent
     */
    @Override
    public void commentViewerEventCallback(CompanionUtilPacketCommentViewerEvent result) {
        CompanionUtilLogUtil.i(TAG, "commentViewerEventCallback Result " + result);
        broadCast(CALLBACK_RESULT_COMMENT_VIEWER_EVENT, result);
    }

    /**
     * SessionCallback.PAccsStartResultCallback
     * <P>
     * PacketPAccsStartResult Notification
     * </P>
     * 
     * @param result PacketPAccsStartResult
     */
    @Override
    public void pAccsStartResultCallback(CompanionUtilPacketPAccsStartResult result) {
        CompanionUtilLogUtil.i(TAG, "pAccsStartResultCallback Result " + result);
        broadCast(CALLBACK_RESULT_PACCS_START_RESULT, result);
    }

    /**
     * SessionCallback.PAccsNewCommentCallback
     * <P>
     * PacketPAccsNewComment Notification
     * </P>
     * 
     * @param result PacketPAccsNewComment
     */
    @Override
    public void pAccsNewCommentCallback(CompanionUtilPacketPAccsNewComment result) {
        CompanionUtilLogUtil.i(TAG, "pAccsNewCommentCallback Result " + result);
        broadCast(CALLBACK_RESULT_PACCS_NEW_COMMENT, result);
    }

    /**
     * SessionCallback.PAccsEventCallback
     * <P>
     * PacketPAccsEvent Notification
     * </P>
     * 
     * @param result PacketPAccsEvent
     */
    @Override
    public void pAccsEventCallback(CompanionUtilPacketPAccsEvent result) {
        CompanionUtilLogUtil.i(TAG, "pAccsEventCallback Result " + result);
        broadCast(CALLBACK_RESULT_PACCS_EVENT, result);
    }

    /**
     * SessionCallback.PAccsSendCommentResultCallback
     * <P>
     * PacketPAccsSendCommentResult Notification
     * </P>
     * 
     * @param result PacketPAccsSendCommentResult
     */
    @Override
    public void pAccsSendCommentResultCallback(CompanionUtilPacketPAccsSendCommentResult result) {
        CompanionUtilLogUtil.i(TAG, "pAccsSendCommentResultCallback Result " + result);
        broadCast(CALLBACK_RESULT_PACCS_SEND_COMMENT_RESULT, result);
    }

    /**
     * ConnectivityActionReceiver#onWifiConnectedChanged
     * <P>
     * Broadcast Action Notification
     * </P>
     * 
     * @param connected Wifi Connected
     */
    private void onWifiConnectedChanged(boolean connected) {
        // Only changes act; repeated broadcasts with the same state are ignored.
        if (connected == mWifiConnected) {
            return;
        }
        mWifiConnected = connected;
        if (!mWifiConnected) {
            CompanionUtilLogUtil.i(TAG, "Wifi Disconnected!!");
            // Losing Wi-Fi closes the session. Regaining it only updates the flag and reopens
            // nothing.
            serviceCommand(SERVICE_COMMAND_FORCE_CLOSE, null);
        }
    }

    /**
     * ICompanionUtilDiscoveryCallback.addServer
     * <P>
     * Discovery Callback
     * </P>
     * 
     * @param data ServerData
     */
    @Override
    public void addServer(CompanionUtilServerData data) {
        CompanionUtilLogUtil.d(TAG + ":addServer", data.toString());
        // Every find goes to the listeners. mServerData is replaced by a clone only when the GUID
        // matches the chosen console, so its address and status stay current for LOGIN.
        broadCast(CALLBACK_RESULT_ADD_SERVER, data);
        if (mServerData != null && data.getGuid().equals(mServerData.getGuid())) {
            mServerData = (CompanionUtilServerData) data.clone();
        }
    }

    /**
     * ICompanionUtilDiscoveryCallback.deleteServer
     * <P>
     * Discovery Callback
     * </P>
     * 
     * @param data ServerData
     */
    @Override
    public void deleteServer(CompanionUtilServerData data) {
        CompanionUtilLogUtil.d(TAG + ":deleteServer", data.toString());
        broadCast(CALLBACK_RESULT_DELETE_SERVER, data);

        // During a wake-up, the target dropping out of the search ends it: listeners get a login
        // result built from 2050 and 0, searching and wake-up both stop, and discovery returns to
        // MODE_DISCOVERY.
        if (mServerData != null && mIsWakeup && data.getGuid().equals(mServerData.getGuid())) {
            broadCast(CALLBACK_RESULT_LOGIN, new CompanionUtilPacketLoginResult(2050, 0));
            mDiscovery.stopDiscovery();
            mWakeup.stopWakeup();
            mIsWakeup = false;
            mDiscovery.setSearchMode(CompanionUtilDiscovery.MODE_DISCOVERY);
        }
    }

    /**
     * ICompanionUtilDiscoveryCallback.changeServer
     * <P>
     * Discovery Callback
     * </P>
     * 
     * @param data ServerData
     */
    @Override
    public void changeServer(CompanionUtilServerData data) {
        CompanionUtilLogUtil.d(TAG + ":changeServer", data.toString());
        broadCast(CALLBACK_RESULT_CHANGE_SERVER, data);
        // During a wake-up, any change to the target ends the wake-up. Only when its new status is
        // STATUS_RUNNING is a session opened, the same way LOGIN does, and discovery put into
        // MODE_LAUNCH. Any other status leaves no session and mIsWakeup false.
        if (mServerData != null && mIsWakeup && data.getGuid().equals(mServerData.getGuid())) {
            mDiscovery.stopDiscovery();
            mWakeup.stopWakeup();
            mIsWakeup = false;
            if (data.getStatus() == CompanionUtilDiscovery.STATUS_RUNNING) {
                // Updated first, so the session uses the address and port from this report.
                mServerData = (CompanionUtilServerData) data.clone();
                if (mSession != null) {
                    mSession.stopSession();
                }
                mSession = new CompanionUtilSession(mServerData.getIpAddress(), mServerData.getPort());
                mSession.setCallback(this);
                startAlarm();
                mSession.startSession();

                mDiscovery.setSearchMode(CompanionUtilDiscovery.MODE_LAUNCH);
            }
        }
    }

    /**
     * ICompanionUtilDiscoveryCallback.getWifiIpAddress
     * <P>
     * WiFi IP Address
     * </P>
     * 
     * @return Wifi IP Address
     */
    @Override
    public String getWifiIpAddress() {
        return getWifiIp();
    }

    /**
     * getWifiIp
     * 
     * @return wifi ip + "," + broadcast address
     */
    public String getWifiIp() {
        // check permission
        if (!CompanionUtilRuntimePermissionUtils.checkSelfPermission(this, "android.permission.ACCESS_WIFI_STATE")) {
            CompanionUtilLogUtil.w(TAG, "no permission warning:android.Manifest.permission.ACCESS_WIFI_STATE");
            return null;
        }

        // Returns, by what is available: null without permission or connection info, the IP alone
        // without DHCP info, otherwise IP and broadcast address joined by a comma.
        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (wifiInfo == null) {
            // no wifi info
            return null;
        }
        // when wifi is not connected, wifiInfo.getIpAddress return 0
        String ipaddress = intToIpString(wifiInfo.getIpAddress());
        DhcpInfo dhcpInfo = wifiMgr.getDhcpInfo();
        if (dhcpInfo == null) {
            // no dhcpInfo: ip address only
            return ipaddress;
        }
        int broadcast = (wifiInfo.getIpAddress() | (~dhcpInfo.netmask));
        String address = intToIpString(broadcast);

        return ipaddress + "," + address;
    }

    /**
     * intToIpString
     * <P>
     * Integer per 8bit to decimal string
     * </P>
     * 
     * @param address integer the IP address
     * @return decimal address char string
     */
    private String intToIpString(final int address) {
        // Reads the low byte first, so 0x0100A8C0 gives 192.168.0.1. The mask after each shift
        // drops sign-extended bits: a top byte of 0xFF shifts to -1, and & 0xff turns it into 255.
        // Locale.ENGLISH keeps ASCII digits in any device locale.
        return String.format(Locale.ENGLISH, "%d.%d.%d.%d", (address & 0xff), (address >> 8 & 0xff), (address >> 16 & 0xff),
                (address >> 24 & 0xff));
    }

    private void setAppForeground(boolean isForeground) {
        // Set from the foreground checker's progress updates and read by mAlarmReceiver; both go
        // through mSyncObject.
        synchronized (mSyncObject) {
            mIsAppForeground = isForeground;
        }
    }

    private boolean isAppForeground() {
        synchronized (mSyncObject) {
            return mIsAppForeground;
        }
    }

    /**
     * loadDebugSettings
     * <P>
     * Always returns null.
     * </P>
     */
    @Override
    public CompanionUtilDebugSetting loadDebugSettings() {
        return null;
    }

    /**
     * Clients cast the IBinder from onBind to this class and call getService. Being a plain
     * Binder, it returns the object itself, which works only for clients in the same process.
     */
    public class SessionServiceBinder extends Binder {

        ICompanionUtilSessionService getService() {
            return CompanionUtilSessionService.this;
        }

    }

    /**
     * Holds the service weakly, so a pending timer message does not keep it reachable. If it has
     * already been collected, the message is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<CompanionUtilSessionService> mService;

        public MyHandler(CompanionUtilSessionService service) {
            mService = new WeakReference<CompanionUtilSessionService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            CompanionUtilLogUtil.d(TAG, "what[" + msg.what + "]");
            CompanionUtilSessionService service = mService.get();
            if (service == null) {
                return;
            }

            switch (msg.what) {
                case MSG_ANONYMOUS_DISCOVERY_TIMER:
                    // discovery may already be gone when starting it failed
                    if (service.mAnonymousDiscovery != null) {
                        service.mAnonymousDiscovery.stopDiscovery();
                    }
                    // Broadcasts what AnonymousDiscoveryCallback gathered, or the failure result
                    // that START_ANONYMOUS_DISCOVERY built.
                    service.broadCast(CALLBACK_RESULT_ANONYMOUS_DISCOVERY, service.mAnonymousDiscoveryResult);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fills the current mAnonymousDiscoveryResult instead of broadcasting each change, so
     * listeners get the whole result in one piece from the timer message. A new start replaces the
     * object it writes to.
     */
    class AnonymousDiscoveryCallback implements ICompanionUtilDiscoveryCallback {
        @Override
        public void addServer(CompanionUtilServerData data) {
            CompanionUtilLogUtil.d(TAG, "Anonymous:addServer");
            mAnonymousDiscoveryResult.addServer(data);
        }

        @Override
        public void deleteServer(CompanionUtilServerData data) {
            CompanionUtilLogUtil.d(TAG, "Anonymous:deleteServer");
            mAnonymousDiscoveryResult.deleteServer(data);
        }

        @Override
        public void changeServer(CompanionUtilServerData data) {
            CompanionUtilLogUtil.d(TAG, "Anonymous:changeServer");
            mAnonymousDiscoveryResult.changeServer(data);
        }

        @Override
        public String getWifiIpAddress() {
            return getWifiIp();
        }
    }

    /**
     * Polls in the background and hands each check to the main thread. Only setAppForeground
     * leaves it, and mAlarmReceiver reads that value.
     */
    private class ApplicationForegroundCheckTask extends AsyncTask<Void, String, String> {
        private boolean mIsRunning = false;

        @Override
        protected String doInBackground(final Void... params) {
            CompanionUtilLogUtil.d(TAG, "doInBackground start");
            // Loops every 10 seconds until setRunning(false). publishProgress moves each check
            // onto the main thread through onProgressUpdate.
            while (mIsRunning) {
                publishProgress("");
                try {
                    // An interrupt from cancel(true) lands in the catch, after which the loop
                    // checks mIsRunning again and ends.
                    Thread.sleep(10000L);
                } catch (Exception e) {
                    CompanionUtilLogUtil.e(TAG, e.getClass() + " : " + e.getCause());
                }
            }
            CompanionUtilLogUtil.d(TAG, "doInBackground end");
            return null;
        }

        @Override
        protected void onProgressUpdate(final String... values) {
            super.onProgressUpdate(values);
            // The result feeds the keep-alive decision in mAlarmReceiver on its next alarm.
            setAppForeground(isApplicationActive());
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            CompanionUtilLogUtil.d(TAG, "onPostExecute");
        }

        /**
         * Read by doInBackground on a pool thread; false ends the loop after the current sleep or
         * interrupt.
         */
        public void setRunning(final boolean isRunning) {
            mIsRunning = isRunning;
        }

        /**
         * Finds this app's process by a process name equal to the package name and counts it
         * active only at IMPORTANCE_FOREGROUND. A null process list or any exception counts as
         * active, so the session is kept rather than closed.
         */
        private boolean isApplicationActive() {
            CompanionUtilLogUtil.d(TAG, "isApplicationActive");
            try {
                ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                if (appProcesses == null) {
                    CompanionUtilLogUtil.w(TAG, "isApplicationActive:true[appProcesses is null]");
                    return true;
                }
                String packageName = getPackageName();
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : appProcesses) {
                    if (runningAppProcessInfo.processName.equals(packageName)) {
                        CompanionUtilLogUtil.d(TAG, "isApplicationActive:true:importance = " + runningAppProcessInfo.importance);
                        if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            CompanionUtilLogUtil.d(TAG, "isApplicationActive:true");
                            return true;
                        }
                    }
                }
                CompanionUtilLogUtil.d(TAG, "isApplicationActive:false");
                return false;
            } catch (Exception e) {
                CompanionUtilLogUtil.e(TAG, e.getClass() + " : " + e.getCause());
                CompanionUtilLogUtil.w(TAG, "isApplicationActive:true[unknown]");
                return true;
            }
        }
    }

    /**
     * Codes passed as the first argument of onResultReady; each tells listeners what the second
     * argument holds.
     */
    static final int CALLBACK_RESULT_LOGIN = 0;
    static final int CALLBACK_RESULT_BOOT = 1;
    static final int CALLBACK_RESULT_OSK_INIT_STRING = 2;
    static final int CALLBACK_RESULT_OSK_CHANGE_STRING = 3;
    static final int CALLBACK_RESULT_OSK_CONTROL = 4;
    static final int CALLBACK_RESULT_STANDBY = 5;
    static final int CALLBACK_RESULT_HTTPD_STATUS = 6;
    static final int CALLBACK_RESULT_SCREEN_STATUS = 7;
    static final int CALLBACK_RESULT_SOCKET_CLOSE = 8;
    static final int CALLBACK_RESULT_ADD_SERVER = 9;
    static final int CALLBACK_RESULT_DELETE_SERVER = 10;
    static final int CALLBACK_RESULT_CHANGE_SERVER = 11;
    static final int CALLBACK_RESULT_LOGOUT = 12;
    static final int CALLBACK_RESULT_BOOT2 = 13;
    static final int CALLBACK_RESULT_ANONYMOUS_DISCOVERY = 14;
    static final int CALLBACK_RESULT_COMMENT_VIEWER_START_RESULT = 15;
    static final int CALLBACK_RESULT_COMMENT_VIEWER_NEW_COMMENT = 16;
    static final int CALLBACK_RESULT_COMMENT_VIEWER_NEW_COMMENT_HALF = 17;
    static final int CALLBACK_RESULT_COMMENT_VIEWER_EVENT = 18;
    static final int CALLBACK_RESULT_COMMENT_VIEWER_AIR = 19;
    static final int CALLBACK_RESULT_SIGNIN_ACCOUNT_UPDATED = 20;
    static final int CALLBACK_RESULT_OSK_STATUS_UPDATED = 21;
    static final int CALLBACK_RESULT_PACCS_START_RESULT = 22;
    static final int CALLBACK_RESULT_PACCS_NEW_COMMENT = 23;
    static final int CALLBACK_RESULT_PACCS_EVENT = 24;
    static final int CALLBACK_RESULT_PACCS_SEND_COMMENT_RESULT = 25;
    static final int CALLBACK_RESULT_PACCS_STATUS_UPDATED = 26;

    /**
     * Command codes for serviceCommand. Any other value falls to its default case and returns
     * result's array.
     */
    static final int SERVICE_COMMAND_SESSION_ALIVE = 0;
    static final int SERVICE_COMMAND_SET_SERVERDATA = 1;
    static final int SERVICE_COMMAND_LOGIN = 3;
    static final int SERVICE_COMMAND_CLOSE = 4;
    static final int SERVICE_COMMAND_FORCE_CLOSE = 5;
    static final int SERVICE_COMMAND_GAME_BOOT = 8;
    static final int SERVICE_COMMAND_OSK_START = 11;
    static final int SERVICE_COMMAND_OSK_CHANGE_STRING = 12;
    static final int SERVICE_COMMAND_OSK_CONTROL = 13;
    static final int SERVICE_COMMAND_SET_TITLE_ID = 15;
    static final int SERVICE_COMMAND_GAME_BOOT_RESET = 16;
    static final int SERVICE_COMMAND_STANDBY = 17;
    static final int SERVICE_COMMAND_STANDBY_RESET = 18;
    static final int SERVICE_COMMAND_RC_STATUS = 19;
    static final int SERVICE_COMMAND_RETRY_LOGIN = 20;
    static final int SERVICE_COMMAND_START_DISCOVERY = 21;
    static final int SERVICE_COMMAND_STOP_DISCOVERY = 22;
    static final int SERVICE_COMMAND_LOGOUT = 23;
    static final int SERVICE_COMMAND_GAME_BOOT2 = 24;
    static final int SERVICE_COMMAND_GET_TITLE_ID = 25;

    static final int SERVICE_COMMAND_IS_ANONYMOUS_DISCOVERY = 26;
    static final int SERVICE_COMMAND_START_ANONYMOUS_DISCOVERY = 27;
    static final int SERVICE_COMMAND_CANCEL_ANONYMOUS_DISCOVERY = 28;

    static final int SERVICE_COMMAND_BOOT_DIALOG_CANCEL2 = 29;
    static final int SERVICE_COMMAND_SEND_CLIENT_STATUS = 30;

    static final int SERVICE_COMMAND_COMMENT_VIEWER_START_REQUEST = 31;
    static final int SERVICE_COMMAND_COMMENT_VIEWER_EVENT = 32;
    static final int SERVICE_COMMAND_COMMENT_VIEWER_SEND_COMMENT = 33;

    static final int SERVICE_COMMAND_CHANGE_SIGNIN_SSO_TYPE = 34;

    static final int SERVICE_COMMAND_PACCS_START_REQUEST = 35;
    static final int SERVICE_COMMAND_PACCS_EVENT = 36;
    static final int SERVICE_COMMAND_PACCS_SEND_COMMENT_REQUEST = 37;

    /**
     * Repeat tick and disconnect deadline in seconds; the alarm methods multiply by 1000 for
     * AlarmManager's milliseconds.
     */
    private static final int REPEAT_ALARM_TIME = 30; // repeat second
    private static final int DISCONNECT_ALARM_TIME = 600; // disconnect second
    /**
     * Milliseconds the anonymous search runs before the timer message stops it and broadcasts the
     * result.
     */
    private static final int ANONYMOUS_DISCOVERY_TIMER = 5000;
    /**
     * The what of the timer message; removeMessages uses it to drop a pending one.
     */
    static final int MSG_ANONYMOUS_DISCOVERY_TIMER = 0x0300;

    /**
     * Actions of the alarm intents; mAlarmReceiver is registered for both and tells them apart by
     * action.
     */
    private static final String ACTION_REPEAT_ALARM = "com.ralverio.companionutil.ACTION_REPEAT_ALARM";
    private static final String ACTION_DISCONNECT_ALARM = "com.ralverio.companionutil.ACTION_DISCONNECT_ALARM";

    static final String KEY_IS_SYSTEM_COMPANION = "KEY_IS_SYSTEM_COMPANION";
    
    private static final String TAG = "CompanionUtilSessionService"; // tag for debug;
    /**
     * Listeners for broadCast, changed by registerCallback and unregisterCallback and copied
     * before each broadcast.
     */
    final private ArrayList<ICompanionUtilSessionServiceCallback> mCallbackList = new ArrayList<ICompanionUtilSessionServiceCallback>();
    /**
     * The one open session, or null. It is replaced on each login and set to null by the close
     * commands and terminate.
     */
    private CompanionUtilSession mSession = null;
    private CompanionUtilDiscovery mDiscovery = null;
    private CompanionUtilDiscovery mAnonymousDiscovery = null;
    /**
     * Collects the anonymous search's finds; the timer message broadcasts it.
     */
    private CompanionUtilDiscoveryResult mAnonymousDiscoveryResult;
    private CompanionUtilWakeup mWakeup = null;
    /**
     * Set by START_DISCOVERY; makes LOGIN wake a console in standby instead of opening a session.
     */
    private boolean mIsGameCompanion = false;
    /**
     * True from a wake-up login until the target changes, drops out, or discovery is stopped.
     */
    private boolean mIsWakeup = false;
    /**
     * Title IDs from SET_TITLE_ID, null until set.
     */
    private ArrayList<String> mTitleIdList = null;
    /**
     * The chosen console, set by SET_SERVERDATA or START_DISCOVERY and refreshed from discovery
     * reports with the same GUID.
     */
    private CompanionUtilServerData mServerData;
    /**
     * Last known Wi-Fi state; START_ANONYMOUS_DISCOVERY refuses to search when it is false.
     */
    private boolean mWifiConnected = false;
    private MyHandler mMyHandler;

    final private Object mSyncObject = new Object();
    /**
     * False until the first check; guarded by mSyncObject.
     */
    private boolean mIsAppForeground = false;

    /**
     * The running foreground checker, or null once cancelAlarm has stopped it.
     */
    private ApplicationForegroundCheckTask mTask;

    private final BroadcastReceiver mAlarmReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // An alarm that fires after the session closed only stops the alarms.
            if (mSession == null || !mSession.isSocketAlive()) {
                cancelAlarm();
                return;
            }
            boolean keepAlive = isAppForeground();
            CompanionUtilLogUtil.d(TAG, "onReceive : " + keepAlive);
            if (intent.getAction().equals(ACTION_REPEAT_ALARM)) {
                CompanionUtilLogUtil.i(TAG, "ACTION_REPEAT_ALARM time up");
                // Repeat tick: in the foreground the disconnect deadline moves 600 seconds on; in
                // the background it is left to run out.
                if (keepAlive) {
                    startDisconnectAlarm();
                }
            } else if (intent.getAction().equals(ACTION_DISCONNECT_ALARM)) {
                CompanionUtilLogUtil.i(TAG, "ACTION_DISCONNECT_ALARM time up");
                // Deadline reached: the session is force-closed only if the last check found the
                // app outside the foreground. If the app goes to the background right after a tick
                // that set the deadline to t + 600 s, later ticks leave it alone and at t + 600 s
                // the session closes.
                if (keepAlive) {
                    startDisconnectAlarm();
                } else {
                    serviceCommand(SERVICE_COMMAND_FORCE_CLOSE, null);
                }
            }
        }
    };

    /**
     * Reads the current Wi-Fi state instead of the intent's extras; onWifiConnectedChanged ignores
     * repeated values.
     */
    private final BroadcastReceiver mConnectivityActionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            onWifiConnectedChanged(CompanionUtilManager.isWifiConnected(getApplicationContext()));
        }
    };

    private CompanionUtilStoreToken mStoreToken;
    private CompanionUtilStoreAccount mStoreAccount;
    private CompanionUtilStoreInitialInfo mStoreInitialInfo;
    private CompanionUtilStoreBaseUrl mStoreBaseUrl;
    private CompanionUtilStoreApplicationInfo mApplicationInfo;
    private CompanionUtilStoreHttpdStatus mHttpdStatus;
    private CompanionUtilStoreScreenStatus mScreenStatus;
    private CompanionUtilStoreOskStatus mOskStatus;
    private CompanionUtilNpAccountManager mNpAccountManager;
    private CompanionUtilStorePAccsStatus mPAccsStatus;

    /**
     * A standby request waiting for standbyResultCallback, or null.
     */
    private CompanionUtilServiceCommandStandby mServiceCommandStandby;

    private AnonymousDiscoveryCallback mAnonymousDiscoveryCallback;

    /**
     * Turns account-manager events into a reset of the signed-in state and a force-close of the
     * session.
     */
    private final ICompanionUtilNpAccountManagerCallback mNpAccountManagerCallback = new ICompanionUtilNpAccountManagerCallback() {

        public void notifyAccountUpdated(CompanionUtilNpAccountManager.EventType eventType) {
            // Acts only when an access token is stored: token and account stores are cleared, the
            // session is force-closed and listeners receive the event type.
            boolean logined = CompanionUtilStoreToken.getInstance().hasAccessToken();
            CompanionUtilLogUtil.d(TAG, "notifyAccountUpdated:[" + logined + "]" + eventType);
            if (logined) {
                CompanionUtilStoreToken.getInstance().clear();
                CompanionUtilStoreAccount.getInstance().clear();
                serviceCommand(SERVICE_COMMAND_FORCE_CLOSE, null);
                broadCast(CALLBACK_RESULT_SIGNIN_ACCOUNT_UPDATED, eventType);
            }
        }

        private boolean checkMatchDigest(Bundle eventData) {
            boolean ret = false;
            if (eventData != null) {
                // An absent pl1 entry reads as empty, which never matches.
                String digest = eventData.getString("pl1", "");
                // A sign-in as another user clears the stored token before the change arrives; with
                // no token there is nothing to update.
                String myDigest = mStoreToken.hasAccessToken()
                        ? CompanionUtilSessionService.this.mStoreToken.getToken().digest : null;
                CompanionUtilLogUtil.d(TAG, "[now]:" + myDigest + " [chg]:" + digest);
                // Matches only for a non-empty digest equal to the stored token's; equal digests
                // mean the change concerns the account already signed in, and nothing is reset.
                ret = !digest.isEmpty() && digest.equals(myDigest);
            }
            CompanionUtilLogUtil.d(TAG, "checkMatchDigest: " + ret);
            return ret;
        }

        @Override
        public void handleEvent(final CompanionUtilNpAccountManager.EventType eventType, final Bundle eventData) {
            CompanionUtilLogUtil.i(TAG, "notifyEvent:" + eventType);
            // Invalidation, sign-out and removal always reset. An account change resets only when
            // its digest differs from the signed-in token's.
            switch (eventType) {
                case INSTANCE_INVALIDATED:
                    notifyAccountUpdated(eventType);
                    break;
                case ACCOUNT_SIGNED_OUT:
                    notifyAccountUpdated(eventType);
                    break;
                case ACCOUNT_CHANGED:
                    if (!checkMatchDigest(eventData)) {
                        notifyAccountUpdated(eventType);
                    }
                    break;
                case ACCOUNT_REMOVED:
                    notifyAccountUpdated(eventType);
                    break;
                default:
                    break;
            }
        }
    };
}
