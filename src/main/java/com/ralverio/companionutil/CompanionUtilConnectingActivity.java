/*
 * Connects to a host that was chosen elsewhere and returns a result intent to the caller. It binds
 * the session service first, then either runs discovery and login or sends the game boot request
 * straight away. Service callbacks come in through onResultReady and are posted to mHandler, which
 * dispatches them to handlers that act only in the state they expect, so late or stale messages
 * are dropped. mState moves from discovery to login, then to the PIN/passcode screens when needed,
 * then to start game and done; every exit goes through finishResult or finish, which set the
 * terminate state. Delayed handler messages act as the timeouts, and each stage removes the timers
 * it no longer needs. Nothing touches the service until onServiceConnected, which starts the flow
 * and also replays a PIN/passcode result that arrived before binding.
 */
package com.ralverio.companionutil;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Activity class for waiting for "Start Game" from companion app
 */
public class CompanionUtilConnectingActivity extends CompanionUtilBaseActivity implements ICompanionUtilSessionServiceCallback {
    /**
     * Log tag shared by the activity and its static handler class, which cannot reach instance
     * fields.
     */
    private static final String TAG = "CompanionUtilConnectingActivity";

    /**
     * Codes for mHandler messages. MSG_RESULT_LOGIN, MSG_RESULT_BOOT, MSG_ADD_SERVER and
     * MSG_CHANGE_SERVER carry service callbacks posted by onResultReady; the rest are timer
     * messages this activity schedules for itself.
     */
    private static final int MSG_RESULT_LOGIN = 1;
    private static final int MSG_RESULT_BOOT = 2;
    private static final int MSG_DISPLAY_TIMER = 3;
    private static final int MSG_DISCOVERY_TIMER = 4;
    private static final int MSG_GAME_BOOT_TIMER = 5;
    private static final int MSG_LOGIN_TIMER = 6;
    private static final int MSG_LOGIN_WAKEUP_TIMER = 7;
    private static final int MSG_ADD_SERVER = 8;
    private static final int MSG_CHANGE_SERVER = 9;

    /**
     * Delays in milliseconds: 2000 is the shortest time the app-starting text stays on screen,
     * 3000 is the limit for finding the host, 600000 (10 minutes) the limit for game boot, 60000
     * the login limit, and 180000 (3 minutes) the login limit when the host reports rest mode.
     */
    private static final int DISPLAY_TIME = 2000;
    private static final int DISCOVERY_TIMEOUT = 3000;
    private static final int GAME_BOOT_TIMEOUT = 600000;
    private static final int LOGIN_TIMEOUT = 60000;
    private static final int WAKEUP_LOGIN_TIMEOUT = 180000;

    /**
     * Intent Extras key: start mode
     */
    static final String KEY_START_MODE = "start_mode";

    /**
     * Mode: login
     */
    static final int MODE_LOGIN = 0;
    /**
     * Mode: start_game
     */
    static final int MODE_START_GAME = 1;

    /**
     * Intent Extras key: CompanionUtilServerData.
     */
    static final String KEY_SERVER_DATA = "ServerData";

    /**
     * Intent Extras key: Title Name.
     */
    static final String KEY_RUNNING_APP_NAME = "runningAppName";

    /**
     * Intent Extras key: Connectable NP Title ID.
     */
    static final String KEY_CONNECTABLE_NP_TITLE_ID = "connectableGameNpTitleId";

    /**
     * Intent Extras key: error detail.
     */
    static final String KEY_ERROR_DETAIL = "errorDetail";

    // Command from PinCode Activity
    private static final int COMMAND_PINCODE = 0;
    // Command from PassCode Activity
    private static final int COMMAND_PASSCODE = 1;

    // State
    private static final int STATE_DISCOVERY = 0;
    /**
     * Set when discovery times out or fails. No message handler acts in this state, so only the
     * login-fail dialog can end the activity from here.
     */
    private static final int STATE_DISCOVERY_ERROR = 1;
    private static final int STATE_LOGIN = 2;
    private static final int STATE_LOGIN_PIN_PASS = 3; // PIN/PASSCODE update(countdown stopped)
    private static final int STATE_START_GAME = 4;
    private static final int STATE_START_GAME_DONE = 5; // Wait for 2sec after receiving BootResult
    /**
     * Set only by finish or finishResult. The handler then drops every message and finishResult
     * turns into a no-op, so the result intent is set exactly once.
     */
    private static final int STATE_START_TERMINATE = -1; // Term

    /**
     * Read once in onCreate from KEY_START_MODE; it defaults to MODE_LOGIN when the extra is
     * missing.
     */
    private int mMode;
    /**
     * An int field starts at 0, which equals STATE_DISCOVERY, so a cancel before the service
     * connects still follows the force-close branch in finishResult.
     */
    private int mState;

    /**
     * Static nested class with a weak reference, so a delayed message that is still pending (up to
     * 10 minutes for the boot timer) does not keep a destroyed activity reachable.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<CompanionUtilConnectingActivity> mActivity;

        public MyHandler(CompanionUtilConnectingActivity activity) {
            mActivity = new WeakReference<CompanionUtilConnectingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CompanionUtilLogUtil.i(TAG, "what[" + msg.what + "]");
            // Null once the activity has been garbage collected; the message is then dropped.
            CompanionUtilConnectingActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            if (activity.isFinishing()) {
                return;
            }
            // After finishResult or finish, nothing may run any further stage, so every message is
            // ignored.
            if (activity.mState == STATE_START_TERMINATE) {
                return;
            }
            switch (msg.what) {
                case MSG_RESULT_LOGIN:
                {
                    activity.loginHandler(msg.obj);
                    break;
                }
                case MSG_ADD_SERVER:
                {
                    activity.addServerHandler(msg.obj);
                    break;
                }
                case MSG_CHANGE_SERVER:
                {
                    activity.changeServerHandler(msg.obj);
                    break;
                }
                case MSG_DISCOVERY_TIMER:
                {
                    activity.discoveryHandler(msg.what);
                    break;
                }
                // The login timer means different things by state. During discovery,
                // discoveryHandler treats it as a timeout and shows fail code 2050. During login,
                // it ends the attempt with a made-up result. In the PIN/passcode state and later
                // states it does nothing.
                case MSG_LOGIN_TIMER:
                {
                    if (activity.mState == STATE_DISCOVERY) {
                        activity.discoveryHandler(msg.what);
                        break;
                    }
                    if (activity.mState == STATE_LOGIN) {
                        // The session is force-closed, and any real login result already queued is
                        // removed, so the made-up result below is the only one loginHandler sees.
                        activity.mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_FORCE_CLOSE, null);
                        activity.mHandler.removeMessages(MSG_RESULT_LOGIN);
                        // 2051 matches none of the cases 0, 20 or 22 in loginHandler, so it
                        // reaches the default branch and showLoginFailDialog(2051).
                        msg.obj = new CompanionUtilPacketLoginResult(2051, 0);
                        activity.loginHandler(msg.obj);
                    }
                    break;
                }
                case MSG_LOGIN_WAKEUP_TIMER:
                {
                    // Same as the login timer, except a wake-up timeout during login produces
                    // result 2050 instead of 2051.
                    if (activity.mState == STATE_DISCOVERY) {
                        activity.discoveryHandler(msg.what);
                        break;
                    }
                    if (activity.mState == STATE_LOGIN) {
                        activity.mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_FORCE_CLOSE, null);
                        activity.mHandler.removeMessages(MSG_RESULT_LOGIN);
                        msg.obj = new CompanionUtilPacketLoginResult(2050, 0);
                        activity.loginHandler(msg.obj);
                    }
                    break;
                }
                case MSG_RESULT_BOOT:
                {
                    activity.startGameHandler(msg.obj);
                    break;
                }
                // The display timer finishes with RESULT_OK only if the boot result has already
                // arrived. If the result comes later, startGameHandler sees that this message is
                // gone and finishes at once.
                case MSG_DISPLAY_TIMER: {
                    if (activity.mState == STATE_START_GAME_DONE) {
                        activity.finishResult(Activity.RESULT_OK);
                    }
                    break;
                }
                case MSG_GAME_BOOT_TIMER: {
                    // Boot timeout: the service's pending boot is reset, queued boot results are
                    // dropped, and a made-up BootResult2 with 2050 goes through startGameHandler's
                    // default branch to the game-boot fail dialog.
                    if (activity.mState == STATE_START_GAME) {
                        // cancel command
                        activity.mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_GAME_BOOT_RESET, null);
                        activity.mHandler.removeMessages(MSG_RESULT_BOOT);
                        CompanionUtilPacketBootResult2 packet = new CompanionUtilPacketBootResult2(2050);
                        msg.obj = packet;
                        activity.startGameHandler(msg.obj);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Created during construction. The no-argument Handler uses the constructing thread's looper,
     * which for an activity is the main thread, so every handler method runs there.
     */
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * ConnectingActivity lifecycle: onCreate(). Call updateView() and request for binding service.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The status bar color is set right after the base onCreate and before the layout is
        // inflated.
        super.onCreate(savedInstanceState);
        setStatusBarColor();

        Intent intent = getIntent();
        mMode = intent.getIntExtra(KEY_START_MODE, MODE_LOGIN);

        // Must be called before setContentView, which updateView calls below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent serviceIntent = new Intent(this, CompanionUtilSessionService.class);
        // Binding is asynchronous. The discovery, login and boot commands all wait for
        // onServiceConnected, because mSessionServiceIf is null until then.
        bindService(serviceIntent, mConnection, BIND_AUTO_CREATE);

        // On first creation the text ids are still -1 and the name is empty, so every label starts
        // out blank.
        updateView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs. The layout and the saved text fields stay as they are, and updateView is not
        // called again here.
        super.onConfigurationChanged(newConfig);
        CompanionUtilLogUtil.d(TAG, "onConfigurationChanged");
    }

    /**
     * Host data from the service. It is replaced by a clone when a matching host is added or
     * changed, and it is put into the result on success.
     */
    private CompanionUtilServerData mServerData = null;
    /**
     * The text ids and name are saved so that updateView can rebuild the labels; -1 means the
     * label is left empty.
     */
    private int mConnectingStatusTextId = -1;
    private int mConnectingProgressTextId = -1;
    private String mConnectingNameText = "";

    /**
     * Converted error code of the last fail dialog shown. Both fail dialogs share it, and it goes
     * into the KEY_ERROR_DETAIL extra when the dialog is closed.
     */
    private int mErrorDetail;

    /**
     * Inflates the layout and fills the labels from the saved fields instead of asking the service
     * again. The toolbar navigation button acts as cancel.
     */
    private void updateView() {
        setContentView(R_layout("companionutil_layout_activity_connecting"));
        Toolbar toolbar = (Toolbar) findViewById(R_id("com_ralverio_companionutil_toolbar"));
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonCancelClick(null);
                }
            });
        }
        TextView textStatus = (TextView) findViewById(R_id("com_ralverio_companionutil_id_connecting_status_text"));
        textStatus.setText(mConnectingStatusTextId != -1 ? getResources().getString(mConnectingStatusTextId) : "");
        textStatus.setText(mConnectingStatusTextId != -1 ? getResources().getString(mConnectingStatusTextId) : "");
        // The progress view is kept in a field so that onStart, onStop and onDestroy can forward
        // the lifecycle to it.
        mProgressView = (CompanionUtilProgressView) findViewById(R_id("com_ralverio_companionutil_id_phone_loading_image_view"));
        if (mProgressView != null) {
            mProgressView.onStart();
        }
        TextView textProgress = (TextView) findViewById(R_id("com_ralverio_companionutil_id_connecting_progress_text"));
        textProgress.setText(mConnectingProgressTextId != -1 ? getResources().getString(mConnectingProgressTextId) : "");
        TextView textTitle = (TextView) findViewById(R_id("com_ralverio_companionutil_id_connecting_name_text"));
        textTitle.setText(mConnectingNameText);
    }

    /**
     * ConnectingActivity lifecycle: onClick(). This method will be invoked by clicking "Cancel" button.<br/>
     * Call finishResult(RESULT_CANCELED).
     */
    public void onButtonCancelClick(View v) {
        // The view argument is unused, which lets the toolbar listener pass null.
        finishResult(RESULT_CANCELED);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;
        // Only the back key's ACTION_DOWN is consumed and turned into a cancel; every other key
        // event, including the back key's up event, goes to the default dispatch.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            // event dispatch
            finishResult(RESULT_CANCELED);
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    /**
     * ConnectingActivity lifecycle: onStop(). Call onStop() of CompanionUtilProgressView.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the progress view while the activity is not visible; onStart restarts it.
        if (mProgressView != null) {
            mProgressView.onStop();
        }
    }

    /**
     * ConnectingActivity lifecycle: onStart(). Call onStart() of CompanionUtilProgressView.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mProgressView != null) {
            mProgressView.onStart();
        }
    }

    /**
     * ConnectingActivity lifecycle: onDestroy(). Release progress view, session service and handler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mProgressView != null) {
            mProgressView.onDestroy();
        }

        // The service is told to stop discovery and this callback is removed, so no more results
        // reach a destroyed activity. The field is then cleared so later calls see the service as
        // gone.
        if (mSessionServiceIf != null) {
            mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_STOP_DISCOVERY, null);
            mSessionServiceIf.unregisterCallback(this);
            mSessionServiceIf = null;
        }
        // onCreate bound it, whether or not the service is connected now.
        unbindService(mConnection);

        // Every message code is removed, so no timer or queued result runs after destruction, even
        // though the handler itself also checks isFinishing.
        mHandler.removeMessages(MSG_RESULT_LOGIN);
        mHandler.removeMessages(MSG_RESULT_BOOT);
        mHandler.removeMessages(MSG_DISPLAY_TIMER);
        mHandler.removeMessages(MSG_DISCOVERY_TIMER);
        mHandler.removeMessages(MSG_GAME_BOOT_TIMER);
        mHandler.removeMessages(MSG_LOGIN_TIMER);
        mHandler.removeMessages(MSG_LOGIN_WAKEUP_TIMER);
        mHandler.removeMessages(MSG_ADD_SERVER);
        mHandler.removeMessages(MSG_CHANGE_SERVER);

        // The dialogs are dismissed so their windows do not outlive the activity.
        dismissLoginFailDialog();
        dismissGameBootFailDialog();
        dismissGameBootConfirmDialog();
    }

    /**
     * ConnectingActivity lifecycle: finish(). Call finish() of base class.
     */
    @Override
    public void finish() {
        // Covers a direct call to finish: the state becomes terminal and the session is
        // force-closed. When finishResult is the caller, the state is already terminal, so no
        // second force-close is sent.
        if (mState != STATE_START_TERMINATE) {
            mState = STATE_START_TERMINATE;
            if (mSessionServiceIf != null) {
                mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_FORCE_CLOSE, null);
            }
        }
        super.finish();
    }

    /**
     * ConnectingActivity lifecycle: onActivityResult(). Handles the result of the PIN/passcode activities;
     * the result is kept until the session service is bound.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles results from the PIN and passcode activities started by loginHandler.
        CompanionUtilLogUtil.d(TAG, "onActivityResult requestCode[" + requestCode + "],resultCode[" + resultCode + "]");

        // If the service is not bound yet, for example after the activity was recreated, the
        // result is stored and onServiceConnected replays it.
        if (mSessionServiceIf == null) {
            mActivityResult = new ActivityResult(requestCode, resultCode, data);
            return;
        } else {
            mActivityResult = null;
        }

        switch (requestCode) {
            case COMMAND_PINCODE:
            case COMMAND_PASSCODE: {
                // Goes back from STATE_LOGIN_PIN_PASS to STATE_LOGIN. A successful boot request
                // later moves this to STATE_START_GAME; on failure, finishResult sees STATE_LOGIN
                // and force-closes the session.
                mState = STATE_LOGIN;
                if (resultCode == RESULT_OK) {
                    updateSupportStandbyMode();
                    startGame();
                } else {
                    // On failure, the PIN or passcode activity's own error detail is passed on to
                    // this activity's caller.
                    Bundle bundle = data.getExtras();
                    int errorDetail = bundle.getInt(KEY_ERROR_DETAIL);
                    finishResult(resultCode, errorDetail);
                }
                break;
            }
            default:
            {
                CompanionUtilLogUtil.e(TAG, "onActivityResult default");
                break;
            }
        }
    }

    // host application exec status
    private void setStatus() {
        mConnectingStatusTextId = -1;
        if (mServerData.getStatus() == CompanionUtilDiscovery.STATUS_RUNNING) {
            // host is running an application
            mConnectingStatusTextId = R_string("com_ralverio_companionutil_msg_comp_running");
        } else if (mServerData.getStatus() == CompanionUtilDiscovery.STATUS_STANDBY) {
            // host is in rest mode
            mConnectingStatusTextId = R_string("com_ralverio_companionutil_msg_comp_rest");
        }
        TextView textStatus = (TextView) findViewById(R_id("com_ralverio_companionutil_id_connecting_status_text"));
        textStatus.setText(mConnectingStatusTextId != -1 ? getResources().getString(mConnectingStatusTextId) : "");

    }

    /**
     * Null before binding, after an unexpected disconnect and after onDestroy. The discovery,
     * login and boot paths use it without a null check, so they must run only while it is set.
     */
    private ICompanionUtilSessionService mSessionServiceIf;

    /**
     * Restarts discovery for mServerData and arms two timers: 3 s to find the host and 60 s for
     * the whole discovery-plus-login stage. For example, if the host is found after 1 s,
     * addServerHandler removes the 3 s timer but the 60 s timer keeps running through login.
     */
    private void discovery() {
        ConcurrentHashMap<String, Object> param = new ConcurrentHashMap<String, Object>();
        param.put("ServerData", mServerData);

        // Stop and start discovery
        mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_STOP_DISCOVERY, null);
        mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_START_DISCOVERY, param);

        mHandler.removeMessages(MSG_DISCOVERY_TIMER);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_DISCOVERY_TIMER), DISCOVERY_TIMEOUT);
        mHandler.removeMessages(MSG_LOGIN_TIMER);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_LOGIN_TIMER), LOGIN_TIMEOUT);
        // Removes a fail dialog that may still be showing from an earlier attempt.
        dismissLoginFailDialog();

        TextView textTitle = (TextView) findViewById(R_id("com_ralverio_companionutil_id_connecting_name_text"));
        mConnectingNameText = mServerData.getName();
        textTitle.setText(mConnectingNameText);

        setStatus();
        mConnectingProgressTextId = R_string("com_ralverio_companionutil_msg_comp_connecting");
        TextView textProgress = (TextView) findViewById(R_id("com_ralverio_companionutil_id_connecting_progress_text"));
        textProgress.setText(getResources().getString(mConnectingProgressTextId));

        // Clears any PIN and passcode stored from before this attempt.
        setApplicationInfo();

        // The state is set last. Callbacks caused by the commands above are posted to the same
        // main-thread handler, so they are handled only after this method returns and see
        // STATE_DISCOVERY.
        mState = STATE_DISCOVERY;
    }

    /**
     * Ignores any host whose GUID differs from mServerData's. A matching host replaces mServerData
     * with a clone, and a host in rest mode has its login timer reset to 180 s. The login itself
     * starts only while still in discovery, because discoveryHandler checks the state.
     */
    private void addServerHandler(Object obj) {
        if (obj == null || (obj instanceof CompanionUtilServerData) == false) {
            return;
        }

        CompanionUtilServerData server = (CompanionUtilServerData) obj;
        if (mServerData.getGuid().equals(server.getGuid())) {
            mServerData = server.clone();
            if (mServerData.getStatus() == CompanionUtilDiscovery.STATUS_STANDBY) {
                // Host is in rest mode: extend LOGIN_TIMEOUT -> WAKEUP_LOGIN_TIMEOUT
                mHandler.removeMessages(MSG_LOGIN_TIMER);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_LOGIN_TIMER), WAKEUP_LOGIN_TIMEOUT);
            }
            discoveryHandler(MSG_ADD_SERVER);
        }
    }

    /**
     * A change for the tracked host updates mServerData and the status label. When the host goes
     * into rest mode, the wake-up timer is posted at once: in discovery this fails with 2050, in
     * login it force-closes with a made-up 2050, and in later states it is ignored.
     */
    private void changeServerHandler(Object obj) {
        if (obj == null || (obj instanceof CompanionUtilServerData) == false) {
            return;
        }

        CompanionUtilServerData server = (CompanionUtilServerData) obj;
        if (mServerData.getGuid().equals(server.getGuid())) {
            mServerData = server.clone();
            if (mServerData.getStatus() == CompanionUtilDiscovery.STATUS_STANDBY) {
                // Host went to rest mode: fire the wakeup timeout right away
                mHandler.removeMessages(MSG_LOGIN_TIMER);
                mHandler.sendMessage(mHandler.obtainMessage(MSG_LOGIN_WAKEUP_TIMER));
            }
            // Update status
            setStatus();
        }
    }

    /**
     * Acts only in STATE_DISCOVERY; a message arriving after login has started returns here
     * without doing anything.
     */
    private void discoveryHandler(int what) {
        if (mState != STATE_DISCOVERY) {
            return;
        }

        switch (what) {
            case MSG_DISCOVERY_TIMER:
            case MSG_LOGIN_TIMER:
            case MSG_LOGIN_WAKEUP_TIMER: {
                // timeout error
                mState = STATE_DISCOVERY_ERROR;
                mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_STOP_DISCOVERY, null);
                mHandler.removeMessages(MSG_DISCOVERY_TIMER);
                mHandler.removeMessages(MSG_LOGIN_TIMER);
                mHandler.removeMessages(MSG_LOGIN_WAKEUP_TIMER);
                showLoginFailDialog(2050);
                break;
            }
            case MSG_ADD_SERVER: {
                // The host has been found, so the 3 s discovery timer is removed. The login timer
                // stays armed and limits the login stage.
                mHandler.removeMessages(MSG_DISCOVERY_TIMER);
                // Now ready for login
                login();
                break;
            }
            // Ignore these messages
            case MSG_CHANGE_SERVER:
            case MSG_GAME_BOOT_TIMER:
            case MSG_DISPLAY_TIMER: {
                break;
            }
            default:
            {
                mState = STATE_DISCOVERY_ERROR;
                mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_STOP_DISCOVERY, null);
                mHandler.removeMessages(MSG_DISCOVERY_TIMER);
                mHandler.removeMessages(MSG_LOGIN_TIMER);
                mHandler.removeMessages(MSG_LOGIN_WAKEUP_TIMER);
                showLoginFailDialog(2051);
                break;
            }
        }
    }

    /**
     * Refreshes the name, status and progress labels, clears the stored codes, and sends the login
     * command with the current host data. The result comes back as MSG_RESULT_LOGIN.
     */
    private void login() {
        dismissLoginFailDialog();

        TextView textTitle = (TextView) findViewById(R_id("com_ralverio_companionutil_id_connecting_name_text"));
        mConnectingNameText = mServerData.getName();
        textTitle.setText(mConnectingNameText);
        setStatus();
        mConnectingProgressTextId = R_string("com_ralverio_companionutil_msg_comp_connecting");
        TextView textProgress = (TextView) findViewById(R_id("com_ralverio_companionutil_id_connecting_progress_text"));
        textProgress.setText(getResources().getString(mConnectingProgressTextId));

        setApplicationInfo();

        ConcurrentHashMap<String, Object> param = new ConcurrentHashMap<String, Object>();
        param.put("ServerData", mServerData);
        mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_LOGIN, param);

        mState = STATE_LOGIN;
    }

    /**
     * Acts only in STATE_LOGIN. A result stops both login timers, so no timeout runs while the
     * user types a code or while the boot stage runs. Result 20 opens the PIN screen and 22 the
     * passcode screen; both move to STATE_LOGIN_PIN_PASS until onActivityResult. Result 0
     * refreshes the standby support flag and starts the game. Any other value shows the login-fail
     * dialog with that value.
     */
    private void loginHandler(Object obj) {
        if (mState != STATE_LOGIN) {
            return;
        }
        CompanionUtilPacketLoginResult info = (CompanionUtilPacketLoginResult) obj;
        int ret = info.getResult();
        mHandler.removeMessages(MSG_LOGIN_TIMER);
        mHandler.removeMessages(MSG_LOGIN_WAKEUP_TIMER);
        switch (ret) {
            case 20:
            {
                Intent pinCodeIntent = new Intent(this, CompanionUtilPinCodeActivity.class);
                pinCodeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(pinCodeIntent, COMMAND_PINCODE);
                mState = STATE_LOGIN_PIN_PASS;
                break;
            }
            case 22:
            {
                Intent passCodeIntent = new Intent(this, CompanionUtilPassCodeActivity.class);
                passCodeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(passCodeIntent, COMMAND_PASSCODE);
                mState = STATE_LOGIN_PIN_PASS;
                break;
            }
            case 0:
            {
                updateSupportStandbyMode();
                startGame();
                break;
            }
            default:
            {
                showLoginFailDialog(ret);
                break;
            }
        }
    }

    /**
     * Shows the connected and app-starting texts, then arms two timers: 2 s of minimum display and
     * a 10-minute boot timeout. The request carries mObstructionDialogId, which is 0 at first and
     * holds the last BootResult2's dialog id when called again from the confirm dialog. The
     * service answers synchronously with a string array; a first value of 3 means failure, and any
     * other value moves to STATE_START_GAME to wait for MSG_RESULT_BOOT.
     */
    private void startGame() {
        TextView textTitle = (TextView) findViewById(R_id("com_ralverio_companionutil_id_connecting_name_text"));
        mConnectingNameText = mServerData.getName();
        textTitle.setText(mConnectingNameText);

        TextView textStatus = (TextView) findViewById(R_id("com_ralverio_companionutil_id_connecting_status_text"));
        mConnectingStatusTextId = R_string("com_ralverio_companionutil_msg_comp_connected");
        textStatus.setText(getResources().getString(mConnectingStatusTextId));
        TextView textProgress = (TextView) findViewById(R_id("com_ralverio_companionutil_id_connecting_progress_text"));
        mConnectingProgressTextId = R_string("com_ralverio_companionutil_msg_comp_app_starting");
        textProgress.setText(getResources().getString(mConnectingProgressTextId));

        mHandler.removeMessages(MSG_DISPLAY_TIMER);
        mHandler.removeMessages(MSG_GAME_BOOT_TIMER);
        mHandler.removeMessages(MSG_LOGIN_TIMER);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_DISPLAY_TIMER), DISPLAY_TIME);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_GAME_BOOT_TIMER), GAME_BOOT_TIMEOUT);

        try {
            CompanionUtilPacketBootRequest2  request = new CompanionUtilPacketBootRequest2(mObstructionDialogId, 0, mTitleIdList);
            String[] param = mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_GAME_BOOT2, request);
            CompanionUtilStringArray array = new CompanionUtilStringArray(param);

            CompanionUtilLogUtil.i(TAG, "serviceCommand(SERVICE_COMMAND_GAME_BOOT2[" + array.getInt(0) + "]");
            if (array.getInt(0) == 3){
                CompanionUtilLogUtil.w(TAG, "ERROR_SESSION_FAILED");
                showGameBootFailDialog(CompanionUtilResult.ERROR_DETAIL_INTERNAL_ERROR);
            } else {
                mState = STATE_START_GAME;
            }
        } catch (Exception e) {
            // catch any exception here
            CompanionUtilLogUtil.e(TAG, "Exception:" + e.getClass());
            CompanionUtilLogUtil.w(TAG, "ERROR_SESSION_FAILED");
            showGameBootFailDialog(CompanionUtilResult.ERROR_DETAIL_INTERNAL_ERROR);
        }
    }

    /**
     * Sends a cancel only when the last BootResult2 carried a nonzero dialog id; otherwise the
     * host is told nothing.
     */
    private void cancelGameBoot() {
        if (mObstructionDialogId != 0) {
            CompanionUtilPacketBootDialogCancel2 request = new CompanionUtilPacketBootDialogCancel2(mObstructionDialogId);
            mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_BOOT_DIALOG_CANCEL2, request);
        }
    }

    /**
     * Acts only in STATE_START_GAME. A BootResult2 fills the obstruction and boot-title fields,
     * while the older BootResult clears them. Results 0 and 10 count as success: if the result
     * arrives after 500 ms, the display timer finishes 1.5 s later; if it arrives after 3 s, the
     * timer is already gone and the activity finishes now. Result 31 asks the user to confirm, and
     * any other value shows the fail dialog.
     */
    private void startGameHandler(Object obj) {
        if (mState != STATE_START_GAME) {
            return;
        }

        int ret;
        if (obj instanceof CompanionUtilPacketBootResult2) {
            CompanionUtilLogUtil.d(TAG, "recv CompanionUtilPacketBootResult2");
            CompanionUtilPacketBootResult2 info = (CompanionUtilPacketBootResult2) obj;
            ret = info.getResult();
            mObstructionTitleName = info.getObstructionTitleName();
            mObstructionTitleName2 = info.getObstructionTitleName2();
            mObstructionType = info.getObstructionType();
            mObstructionDialogId = info.getObstructionDialogId();
            mBootTitleId = info.getBootTitleId();
            mBootTitleName = info.getBootTitleName();
        } else {
            CompanionUtilLogUtil.d(TAG, "recv CompanionUtilPacketBootResult");
            CompanionUtilPacketBootResult info = (CompanionUtilPacketBootResult) obj;
            ret = info.getResult();
            mObstructionTitleName = null;
            mObstructionTitleName2 = null;
            mObstructionType = 0;
            mObstructionDialogId = 0;
            mBootTitleId = null;
            mBootTitleName = null;
        }
        switch (ret) {
            case 0:
            case 10:
            {
                // Start Game Ack is OK, so wait till display delay
                mState = STATE_START_GAME_DONE;

                // Finish now if the display timer has already expired
                if (!mHandler.hasMessages(MSG_DISPLAY_TIMER)) {
                    finishResult(RESULT_OK);
                }

                break;
            }
            case 31:
            {
                showGameBootConfirmDialog();
                break;
            }
            default:
            {
                showGameBootFailDialog(ret);
                break;
            }
        }
    }

    private AlertDialog mLoginFailDialog;

    /**
     * The message is built on every call, but a dialog is created only when none is showing, so
     * later failures keep the first dialog and its mErrorDetail. Both the OK button and cancel
     * finish with result code 3 and that detail.
     */
    private void showLoginFailDialog(int result) {
        String messeage = CompanionUtilLogUtilErrorString.getStringForLogin(this, result);

        if (mLoginFailDialog == null) {
            mErrorDetail = CompanionUtilResult.convertErrorCode(result);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CompanionUtil_Theme_DialogAlert);

            builder.setMessage(messeage);
            builder.setPositiveButton(getResources().getString(R_string("com_ralverio_companionutil_msg_ok")),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dismissLoginFailDialog();
                            finishResult(3, mErrorDetail);
                        }
                    });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dismissLoginFailDialog();
                    finishResult(3, mErrorDetail);
                }
            });

            // When the activity is already finishing, no dialog is shown and the field stays null.
            if (!isFinishing()) {
                mLoginFailDialog = builder.show();
            }
        }
    }

    private void dismissLoginFailDialog() {
        if (mLoginFailDialog != null) {
            mLoginFailDialog.dismiss();
            mLoginFailDialog = null;
        }
    }

    private AlertDialog mGameBootFailDialog;

    /**
     * Works like the login-fail dialog. It also removes the boot, login and display timers, so no
     * timer can finish the activity or show a second error behind the dialog.
     */
    private void showGameBootFailDialog(int result) {
        String messeage = CompanionUtilLogUtilErrorString.getStringForGameBoot(this, result);
        if (mGameBootFailDialog == null) {
            mErrorDetail = CompanionUtilResult.convertErrorCode(result);
            mHandler.removeMessages(MSG_GAME_BOOT_TIMER);
            mHandler.removeMessages(MSG_LOGIN_TIMER);
            mHandler.removeMessages(MSG_DISPLAY_TIMER);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CompanionUtil_Theme_DialogAlert);

            builder.setMessage(messeage);
            builder.setPositiveButton(getResources().getString(R_string("com_ralverio_companionutil_msg_ok")),
                    new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which) {
                            dismissGameBootFailDialog();
                            finishResult(3, mErrorDetail);
                        }
                    });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dismissGameBootFailDialog();
                    finishResult(3, mErrorDetail);
                }
            });
            if (!isFinishing()) {
                mGameBootFailDialog = builder.show();
            }
        }
    }

    private void dismissGameBootFailDialog() {
        if (mGameBootFailDialog != null) {
            mGameBootFailDialog.dismiss();
            mGameBootFailDialog = null;
        }
    }

    private AlertDialog mGameBootConfirmDialog;

    /**
     * Removes the boot, login and display timers, so the host's request waits for the user with no
     * timeout while the state stays STATE_START_GAME. The message depends on the obstruction type
     * (3, 2 or other); for other types it also depends on whether one or two title names came
     * back. The two-name layout is used when both names are set.
     */
    private void showGameBootConfirmDialog() {
        if (mGameBootConfirmDialog == null) {
            mHandler.removeMessages(MSG_GAME_BOOT_TIMER);
            mHandler.removeMessages(MSG_LOGIN_TIMER);
            mHandler.removeMessages(MSG_DISPLAY_TIMER);
            String messeage = null;
            switch (mObstructionType) {
                case 3: {
                    messeage = getString(R_string("com_ralverio_companionutil_msg_suspend_application_conf"));
                    break;
                }
                case 2: {
                    messeage = getString(R_string("com_ralverio_companionutil_msg_app_close_and_start_again"));
                    break;
                }
                default: {
                    if (mObstructionTitleName != null && mObstructionTitleName2 != null) {
                        messeage = getString(R_string("com_ralverio_companionutil_msg_close_following_application_plural_st"));
                    } else {
                        messeage = getString(R_string("com_ralverio_companionutil_msg_close_following_application_st"));
                    }
                    break;
                }
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CompanionUtil_Theme_DialogAlert);
            int layoutId = R.layout.companionutil_layout_alert_dialog_game_confirm;
            if (mObstructionTitleName != null && mObstructionTitleName2 != null) {
                layoutId = R.layout.companionutil_layout_alert_dialog_game2_confirm;
            }
            final View view = ((LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
            TextView messageView = (TextView) view.findViewById(R_id("com_ralverio_companionutil_id_alert_confirm_message_text"));
            if (messageView != null) {
                messageView.setText(messeage);
            }
            TextView textName = (TextView) view.findViewById(R_id("com_ralverio_companionutil_id_alert_confirm_game_name_text"));
            if (textName != null) {
                textName.setText(mObstructionTitleName);
            }
            TextView textName2 = (TextView) view.findViewById(R_id("com_ralverio_companionutil_id_alert_confirm_game_name2_text"));
            if (textName2 != null) {
                textName2.setText(mObstructionTitleName2);
            }
            Button positiveButton = (Button) view.findViewById(R.id.dialog_permission_positive);
            if (positiveButton != null) {
                // Confirm sends the boot request again through startGame, which carries the stored
                // dialog id.
                positiveButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Discard event if finishing
                        if (!isFinishing())
                        {
                            dismissGameBootConfirmDialog();
                            startGame();
                        }
                    }
                });
            }
            Button negativeButton = (Button) view.findViewById(R.id.dialog_permission_negative);
            if (negativeButton != null) {
                // Declining, or cancelling the dialog below, sends the host a cancel for its
                // dialog and returns RESULT_CANCELED with detail 0.
                negativeButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Discard event if finishing
                        if (!isFinishing())
                        {
                            dismissGameBootConfirmDialog();
                            cancelGameBoot();
                            finishResult(Activity.RESULT_CANCELED);
                        }
                    }
                });
            }
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dismissGameBootConfirmDialog();
                    cancelGameBoot();
                    finishResult(Activity.RESULT_CANCELED);
                }
            });

            builder.setView(view);
            mGameBootConfirmDialog = builder.show();
        }
    }

    private void dismissGameBootConfirmDialog() {
        if (mGameBootConfirmDialog != null) {
            mGameBootConfirmDialog.dismiss();
            mGameBootConfirmDialog = null;
        }
    }

    /**
     * Registers the application info with the manager and blanks the stored PIN and passcode, so
     * each discovery or login starts without codes from an earlier attempt.
     */
    private void setApplicationInfo() {
        CompanionUtilManager.setApplicationInfo(getApplicationContext());

        CompanionUtilStoreAccount info = CompanionUtilStoreAccount.getInstance();
        info.setPinCode("");
        info.setPassCode("");
    }

    /**
     * Returns the first entry of mTitleIdList that starts with the first 9 characters of
     * bootTitleId. For example, "ABCDE1234_00" gives the prefix "ABCDE1234", which matches
     * "ABCDE1234_01". Returns null when the list or id is null, the id is shorter than 9
     * characters, or no entry matches.
     */
    private String searchConnectableGameNpTitleId(String bootTitleId) {
        String gameTitle = null;
        if (mTitleIdList != null && bootTitleId != null && bootTitleId.length() >= 9) {
            for (int i = 0; i < mTitleIdList.size(); i++) {
                String titleId = mTitleIdList.get(i);
                if (titleId.startsWith(bootTitleId.substring(0, 9))) {
                    gameTitle = titleId;
                    break;
                }
            }
        }
        return gameTitle;
    }

    /**
     * Copies only the standby support flag from the service's current host data into mServerData;
     * all other fields stay as they are.
     */
    private void updateSupportStandbyMode() {
        if (mSessionServiceIf != null && mServerData != null) {
            CompanionUtilServerData newServerData = mSessionServiceIf.getServerData();
            if (newServerData != null) {
                mServerData.setSupportStandbyMode(newServerData.getSupportStandbyMode());
            }
        }
    }

    private void finishResult(int resultCode) {
        // Convenience form with error detail 0, used for success and user cancels.
        finishResult(resultCode, 0);
    }

    /**
     * Runs only once. In discovery or login the session is force-closed; in later states a
     * force-close is sent only for result code 101. The terminal state is set before finish(), so
     * finish() does not force-close a second time.
     */
    private void finishResult(int resultCode, int errorDetail) {
        if (mState != STATE_START_TERMINATE) {
            if (mState == STATE_DISCOVERY || mState == STATE_LOGIN) {
                if (mSessionServiceIf != null) {
                    mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_FORCE_CLOSE, null);
                }
            } else {
                if (resultCode == 101 && mSessionServiceIf != null) {
                    mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_FORCE_CLOSE, null);
                }
            }
            mState = STATE_START_TERMINATE;
            CompanionUtilLogUtil.i(TAG, "finishResult");
            Intent i = new Intent();
            Bundle bundle = new Bundle();

            // Every result carries KEY_ERROR_DETAIL. Only RESULT_OK adds the host data, the booted
            // title name and the matching title id, and the last two may be null.
            bundle.putInt(KEY_ERROR_DETAIL, errorDetail);
            if (resultCode == RESULT_OK) {
                bundle.putSerializable(KEY_SERVER_DATA, mServerData);
                bundle.putString(KEY_RUNNING_APP_NAME, mBootTitleName);
                bundle.putString(KEY_CONNECTABLE_NP_TITLE_ID, searchConnectableGameNpTitleId(mBootTitleId));
            }
            i.putExtras(bundle);
            setResult(resultCode, i);
            finish();
        }
    }

    /**
     * Holds an onActivityResult call received while the service was unbound, so it can be replayed
     * in the same form.
     */
    private static class ActivityResult {
        int requestCode;
        int resultCode;
        Intent data;

        ActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    };

    // Activity result received before the session service was bound
    ActivityResult mActivityResult = null;

    @Override
    public void onResultReady(int id, Object obj) {
        CompanionUtilLogUtil.i(TAG, "onResultReady recv[" + id + "]");
        Message msg = mHandler.obtainMessage();
        switch (id) {
            case CompanionUtilSessionService.CALLBACK_RESULT_LOGIN:
            {
                msg.what = MSG_RESULT_LOGIN;
                msg.obj = obj;
                mHandler.sendMessage(msg);
                break;
            }
            case CompanionUtilSessionService.CALLBACK_RESULT_BOOT:
            case CompanionUtilSessionService.CALLBACK_RESULT_BOOT2:
            {
                msg.what = MSG_RESULT_BOOT;
                msg.obj = obj;
                mHandler.sendMessage(msg);
                break;
            }
            case CompanionUtilSessionService.CALLBACK_RESULT_ADD_SERVER:
            {
                msg.what = MSG_ADD_SERVER;
                msg.obj = obj;
                mHandler.sendMessage(msg);
                break;
            }
            case CompanionUtilSessionService.CALLBACK_RESULT_CHANGE_SERVER:
            {
                msg.what = MSG_CHANGE_SERVER;
                msg.obj = obj;
                mHandler.sendMessage(msg);
                break;
            }
            case CompanionUtilSessionService.CALLBACK_RESULT_SIGNIN_ACCOUNT_UPDATED:
            {
                // A sign-in account update cancels right away through finishResult instead of
                // going through the handler.
                finishResult(RESULT_CANCELED);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Binding callbacks: onServiceConnected starts the whole flow, and onServiceDisconnected
     * detaches from the service.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CompanionUtilLogUtil.d(TAG, "onServiceConnected");
            // Assumes the binder is the session service's own binder class, returned by a service
            // in this process.
            mSessionServiceIf = ((CompanionUtilSessionService.SessionServiceBinder)service).getService();
            if (mSessionServiceIf == null) {
                CompanionUtilLogUtil.e(TAG, "getService() is failed");
            } else {
                mSessionServiceIf.registerCallback(CompanionUtilConnectingActivity.this);

                // Get host information used by the discovery/login commands
                mServerData = mSessionServiceIf.getServerData();

                if (mServerData != null) {
                    CompanionUtilLogUtil.v(TAG, "guid = " + mServerData.getGuid());
                    CompanionUtilLogUtil.v(TAG, "addr = " + mServerData.getName());
                    CompanionUtilLogUtil.v(TAG, "name = " + mServerData.getIpAddress());
                    CompanionUtilLogUtil.v(TAG, "port = " + mServerData.getPort());
                    CompanionUtilLogUtil.v(TAG, "status = " + mServerData.getStatus());
                    // The title id list is fetched once; startGame sends it with the boot request,
                    // and searchConnectableGameNpTitleId matches against it.
                    String[] param = mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_GET_TITLE_ID, null);
                    mTitleIdList = new CompanionUtilStringArray(param).get();

                    // A stored PIN/passcode result takes priority: it continues from the login
                    // stage instead of starting discovery or the boot.
                    if (mActivityResult != null) {
                        onActivityResult(mActivityResult.requestCode, mActivityResult.resultCode,
                                mActivityResult.data);
                    } else {
                        if (mMode == MODE_LOGIN) {
                            discovery();
                        } else {
                            startGame();
                        }
                    }
                } else {
                    CompanionUtilLogUtil.e(TAG, "fail to get ServerData");
                    finishResult(3, CompanionUtilResult.ERROR_DETAIL_INTERNAL_ERROR);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            CompanionUtilLogUtil.d(TAG, "onServiceDisconnected");
            // After an unexpected disconnect the callback is unregistered and the interface
            // cleared. onDestroy still unbinds.
            if (mSessionServiceIf != null ) {
                mSessionServiceIf.unregisterCallback(CompanionUtilConnectingActivity.this);
                mSessionServiceIf = null;
            }
        }
    };

    private CompanionUtilProgressView mProgressView;

    /**
     * Obstruction and boot-title fields are filled by startGameHandler from the last boot result.
     * The dialog id is sent back in the next boot request and in cancelGameBoot; the boot title id
     * and name go into the success result.
     */
    private int mObstructionDialogId = 0;
    private String mObstructionTitleName = null;
    private String mObstructionTitleName2 = null;
    private String mBootTitleId = null;
    private String mBootTitleName = null;
    /**
     * Null until onServiceConnected fills it from SERVICE_COMMAND_GET_TITLE_ID;
     * searchConnectableGameNpTitleId returns null while it is unset.
     */
    private ArrayList<String> mTitleIdList = null;
    private int mObstructionType = 0;
}
