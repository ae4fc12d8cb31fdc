package com.ralverio.companionutil;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * @class CompanionUtilRemoteOskActivity.<br>
 *
 * Types text on the phone for the console's on-screen keyboard (OSK): opens the OSK session
 * (command 11), sends the whole text on each change (12) and the enter or cancel control (13),
 * shows the text the console keeps (callbacks 2 and 3), and closes when the console's OSK closes
 * in REMOTE_OSK_MODE_AUTO_CLOSE. The result is "RemoteOskData".
 */
public class CompanionUtilRemoteOskActivity extends CompanionUtilBaseActivity implements ICompanionUtilSessionServiceCallback {
    private static final String TAG = CompanionUtilRemoteOskActivity.class.getSimpleName();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ICompanionUtilSessionService mSessionServiceIf;
    private EditText mEditText;
    private int mMode;
    /** The text last sent to or received from the console, so that its echo is not sent back. */
    private String mConsoleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CompanionUtilLogUtil.d(TAG, "onCreate");
        setContentViewWithToolbar(
                "companionutil_layout_activity_remote_osk",
                "com_ralverio_companionutil_msg_title_remote_osk", this::onButtonCancelClick);
        mMode = getIntent().getIntExtra("mode", CompanionUtilManager.REMOTE_OSK_MODE_NONE);

        // The text can be typed once the console's OSK has opened and sent its text.
        mEditText = findViewById(R_id("com_ralverio_companionutil_id_remote_osk_edit_text"));
        mEditText.setEnabled(false);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (mSessionServiceIf != null && !text.equals(mConsoleText)) {
                    mConsoleText = text;
                    mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_OSK_CHANGE_STRING, new CompanionUtilPacketOSKChangeStrings(text));
                }
            }
        });

        bindService(new Intent(this, CompanionUtilSessionService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSessionServiceIf != null) {
            finishResult(0);
        }
    }

    @Override
    public void onBackPressed() {
        onButtonCancelClick(null);
    }

    /** Closes the console's OSK, restoring the text it opened with. */
    public void onButtonCancelClick(View view) {
        sendControl(CompanionUtilPacketOSKControl.OPTION_CANCEL);
        finishResult(0);
    }

    /** Closes the console's OSK, keeping the text typed here. */
    public void onButtonEnterClick(View view) {
        sendControl(CompanionUtilPacketOSKControl.OPTION_ENTER);
        finishResult(-1);
    }

    private void sendControl(int option) {
        if (mSessionServiceIf != null && mEditText.isEnabled()) {
            mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_OSK_CONTROL, new CompanionUtilPacketOSKControl(option));
        }
    }

    /**
     * The result code is the error: -1 when the text was entered, 0 on cancel, 3 when the console's
     * OSK is not open or the session ended. The console hears that the phone's keyboard closed.
     */
    private void finishResult(int error) {
        CompanionUtilLogUtil.i(TAG, "finishResult " + error);
        CompanionUtilStoreOskStatus.getInstance().setClientOskOpened(false);
        if (mSessionServiceIf != null) {
            mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_SEND_CLIENT_STATUS, null);
            mSessionServiceIf.unregisterCallback(this);
            unbindService(mConnection);
            mSessionServiceIf = null;
        }
        CompanionUtilRemoteOskData data = new CompanionUtilRemoteOskData();
        data.setError(error);
        data.setDetailError(error == 3 ? CompanionUtilResult.ERROR_DETAIL_NO_NETWORK : 0);
        setResult(error, new Intent().putExtra("RemoteOskData", data));
        finish();
    }

    @Override
    public void onResultReady(final int resultcode, final Object argument) {
        CompanionUtilLogUtil.i(TAG, "onResultReady recv[" + resultcode + "]");
        // The session's threads report here; the screen is changed on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || mSessionServiceIf == null) {
                    return;
                }
                switch (resultcode) {
                    case CompanionUtilSessionService.CALLBACK_RESULT_OSK_INIT_STRING: // OSK start result: 0 when the console's OSK is open, with its text
                        CompanionUtilPacketOSKStartResult start = (CompanionUtilPacketOSKStartResult) argument;
                        if (start.getResult() != 0) {
                            finishResult(3);
                            return;
                        }
                        showConsoleText(start.getStrings());
                        mEditText.setEnabled(true);
                        break;
                    case CompanionUtilSessionService.CALLBACK_RESULT_OSK_CHANGE_STRING: // the text the console keeps
                        showConsoleText(((CompanionUtilPacketOSKChangeStrings) argument).getStrings());
                        break;
                    case CompanionUtilSessionService.CALLBACK_RESULT_OSK_CONTROL: // the console entered or cancelled its OSK
                    case CompanionUtilSessionService.CALLBACK_RESULT_OSK_STATUS_UPDATED: // the console's OSK opened or closed
                        if (mMode == CompanionUtilManager.REMOTE_OSK_MODE_AUTO_CLOSE
                                && !CompanionUtilStoreOskStatus.getInstance().isServerOskOpened()) {
                            finishResult(-1);
                        }
                        break;
                    case CompanionUtilSessionService.CALLBACK_RESULT_SOCKET_CLOSE: // the session ended
                        finishResult(3);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void showConsoleText(String text) {
        mConsoleText = text;
        if (!text.equals(mEditText.getText().toString())) {
            mEditText.setText(text);
            mEditText.setSelection(text.length());
        }
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mSessionServiceIf = ((CompanionUtilSessionService.SessionServiceBinder) service).getService();
            mSessionServiceIf.registerCallback(CompanionUtilRemoteOskActivity.this);
            // The console learns that the phone's keyboard is open, then the OSK session starts.
            CompanionUtilStoreOskStatus.getInstance().setClientOskOpened(true);
            mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_SEND_CLIENT_STATUS, null);
            mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_OSK_START, null);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mSessionServiceIf = null;
        }
    };
}
