/*
 * Runs the PIN entry step of a login held by a bound session service: it binds the service on
 * create and, once connected and given server data, shows an input screen whose send button is
 * enabled only for exactly eight characters. Submitting stores the PIN in the shared account
 * store, asks the service to retry login, shows a progress layout and arms a one-minute timer.
 * Service callbacks and the timer go through a UI-thread handler into one result routine, which
 * finishes with a result, shows an error dialog, returns to entry or hands over to a passcode
 * screen. A state field picks the layout and guards against late or repeated events.
 */
package com.ralverio.companionutil;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;

/**
 * Registered with the session service as its callback while bound, so results arrive through
 * onResultReady.
 */
public class CompanionUtilPinCodeActivity extends CompanionUtilBaseActivity implements ICompanionUtilSessionServiceCallback {
    /**
     * Key of the int extra that every result intent from finishResult carries; it is 0 unless a
     * detail code was passed.
     */
    static final String KEY_ERROR_DETAIL = "errorDetail";

    /**
     * Screen states; only ENTER_PINCODE and LOGIN_PROCESSING have their own layout, while the
     * error and terminate states only tear down the progress view.
     */
    protected static final int STATE_ENTER_PINCODE     = 0;
    protected static final int STATE_LOGIN_PROCESSING  = 1;
    protected static final int STATE_LOGIN_ERROR       = 2;
    protected static final int STATE_TERMINATE         = 3;

    /**
     * 1 * 60 * 1000 = 60000 ms to wait for a login result before a timeout result is made up
     * locally.
     */
    private static final int    LOGIN_TIMEOUT          = 1 * 60 * 1000;
    /**
     * Compared against an int length, which is promoted to float, so only a length of exactly 8
     * passes.
     */
    private static final float  VALID_PINCODE_LENGTH   = 8.f;

    /**
     * Message codes for mHandler; the first and third come from service callbacks, the second from
     * the delayed timer posted in requestLogin.
     */
    private static final int MSG_RESULT_LOGIN      = 1;
    private static final int MSG_LOGIN_TIMER       = 2;
    private static final int MSG_SOCKET_CLOSE      = 3;

    private static final String TAG = "CompanionUtilPinCodeActivity";

    /**
     * Holds the typed text so it survives re-inflating the layout; it is cleared when a retry
     * dialog is closed.
     */
    private String mInputPincode = "";

    /**
     * Set when the service connects; its name is used as the toolbar title in both layouts.
     */
    private CompanionUtilServerData mServerData = null;

    private ICompanionUtilSessionService mSessionServiceIf;

    private EditText mEditText;
    private Button mButtonDone;

    /**
     * Stays -1 until the service connects and the entry screen is built, so code that checks for
     * ENTER_PINCODE does nothing before then.
     */
    protected int mState = -1;
    private final MyHandler mHandler = new MyHandler(this);

    protected CompanionUtilProgressHorizontalView mProgressView;
    /**
     * Non-null while an error dialog is showing; both dialog builders return early when it is set,
     * so at most one dialog is shown.
     */
    private androidx.appcompat.app.AlertDialog mLoginFailDialog;
    private int mErrorDetail;
    /**
     * Chosen once in onCreate; when true, an unlisted login result finishes at once instead of
     * showing a dialog.
     */
    private boolean isSystemCompanion = false;
    private boolean mHasFocus = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setStatusBarFullScreenDialogColor();

        // The screen is treated as the system companion case when the low four bits of the stored
        // info are all zero.
        long info = CompanionUtilStoreApplicationInfo.getInstance().getInfo();
        if((info & 0xF) == 0){
            isSystemCompanion = true;
        } else {
            isSystemCompanion = false;
        }

        // Views are not built here; the first layout is set in onServiceConnected, after the
        // service hands back server data.
        Intent service = new Intent(this, CompanionUtilSessionService.class);
        bindService(service, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Keyboard is hidden before the layout is rebuilt, since the old edit text is about to be
        // replaced.
        if (mState == STATE_ENTER_PINCODE) {
            InputMethodManager manager =
                    (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

            manager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }

        // Re-entering the current state re-inflates its layout for the new configuration; with
        // ENTER_PINCODE as both the old and new state, the keyboard is not forced open again here.
        stateTransition(mState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        mHasFocus = hasFocus;

        // Posting the check defers it until after the focus change is handled, and the runnable
        // reads mHasFocus when it runs, so a focus loss that happens in between keeps the keyboard
        // closed.
        Handler tempHandler = new Handler();
        tempHandler.sendMessage(Message.obtain(tempHandler, new Runnable() {
            @Override
            public void run() {
                // フォーカスがある場合のみソフトキーボードを出す
                if (mHasFocus && mState == STATE_ENTER_PINCODE) {
                    InputMethodManager manager =
                            (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

                    manager.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
                }
            }
        }));
    }

    public void onButtonCancelClick(View view) {
        CompanionUtilLogUtil.d(TAG, "onButtonCancelClick");

        finishResult(RESULT_CANCELED);
    }

    public void onButtonSendClick(View view) {
        CompanionUtilLogUtil.d(TAG, "onButtonSendClick");

        onInputTextDone();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down half of Back is consumed; all other keys and actions go to the default
        // handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch(event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // ボタンタッチ時と同じように処理する
                    finishResult(RESULT_CANCELED);
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mEditText != null) {
            InputMethodManager manager =
                    (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

            manager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }

        // When leaving for good, a pending login timeout is dropped so it cannot fire during
        // teardown.
        if (isFinishing()) {
            mHandler.removeMessages(MSG_LOGIN_TIMER);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The progress view exists only in the processing layout, so these lifecycle forwards do
        // nothing in other states.
        if (mProgressView != null) {
            mProgressView.onStop();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mProgressView != null) {
            mProgressView.onStart();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering before unbinding stops the service from calling back into a destroyed
        // activity; clearing the field also makes the handler ignore anything still queued.
        if (mSessionServiceIf != null) {
            mSessionServiceIf.unregisterCallback(this);
            unbindService(mConnection);
            mSessionServiceIf = null;
        }

        // Drops all three message kinds that could still be queued, including a timer that may be
        // up to a minute away.
        mHandler.removeMessages(MSG_RESULT_LOGIN);
        mHandler.removeMessages(MSG_LOGIN_TIMER);
        mHandler.removeMessages(MSG_SOCKET_CLOSE);

        if (mProgressView != null) {
            mProgressView.onDestroy();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CompanionUtilLogUtil.i(TAG, "X:" + event.getX() + ",Y:" + event.getY());

        // Reached only for touches no child view consumed, so tapping outside the field closes the
        // keyboard while entering the PIN.
        if (mState == STATE_ENTER_PINCODE) {
            InputMethodManager manager =
                    (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

            manager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }

        return super.onTouchEvent(event);
    }

    /**
     * Any finish that did not go through finishResult() or the passcode hand-off still terminates
     * the state and sends the force close command. finishResult() sets STATE_TERMINATE first, so the
     * command is sent at most once and never on success.
     */
    @Override
    public void finish() {
        // When the state is already TERMINATE, as after finishResult or the passcode hand-off, no
        // force close command is sent from here.
        if (mState != STATE_TERMINATE) {
            stateTransition(STATE_TERMINATE);

            if (mSessionServiceIf != null) {
                mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_FORCE_CLOSE, null);
            }
        }

        super.finish();
    }

    @Override
    public void onResultReady(int id, Object obj) {
        CompanionUtilLogUtil.i(TAG, "onResultReady recv[" + id + "]");

        // The callback is turned into a handler message so the result is handled on the UI thread,
        // where the views and state are changed; other ids are ignored and the obtained message
        // goes unused.
        Message msg = mHandler.obtainMessage();

        switch(id) {
            case CompanionUtilSessionService.CALLBACK_RESULT_LOGIN:
                msg.what = MSG_RESULT_LOGIN;
                msg.obj = obj;

                mHandler.sendMessage(msg);
                break;
            case CompanionUtilSessionService.CALLBACK_RESULT_SOCKET_CLOSE:
                msg.what = MSG_SOCKET_CLOSE;
                msg.obj = obj;

                mHandler.sendMessage(msg);
                break;

            default:
                break;
        }
    }

    protected void setMyContentView(int state) {
        // Only the two states with their own layout change the content view; any other state
        // leaves the current layout in place.
        if (state == STATE_ENTER_PINCODE) {
            setContentView(R_layout("companionutil_layout_activity_pincode_input"));

            // The input layout has no progress view, so the old one is shut down and dropped here.
            if (mProgressView != null) {
                mProgressView.onDestroy();
                mProgressView = null;
            }
        } else if (state == STATE_LOGIN_PROCESSING) {
            // A processing layout shown again (after a configuration change) replaces the running one.
            if (mProgressView != null) {
                mProgressView.onDestroy();
            }
            setContentView(R_layout("companionutil_layout_activity_pincode_processing"));
            // Found again after each inflate because the previous view belongs to the replaced
            // layout.
            mProgressView = findViewById(R_id("com_ralverio_companionutil_id_login_processing_loading_image"));
        }
    }

    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CompanionUtilLogUtil.d(TAG, "onServiceConnected");

            // The binder is cast to the service's own binder class, so this connection works only
            // with a service in the same process.
            mSessionServiceIf = ((CompanionUtilSessionService.SessionServiceBinder)service).getService();
            if (mSessionServiceIf == null) {
                CompanionUtilLogUtil.e(TAG, "getService()" + " is failed");
                return;
            }

            mSessionServiceIf.registerCallback(CompanionUtilPinCodeActivity.this);

            // Without server data the toolbar title cannot be set, so the screen finishes with
            // result 3 and an internal error detail.
            mServerData = mSessionServiceIf.getServerData();
            if (mServerData != null) {
                stateTransition(STATE_ENTER_PINCODE);
            } else {
                CompanionUtilLogUtil.e(TAG, "fail to get ServerData");
                finishResult(3, CompanionUtilResult.ERROR_DETAIL_INTERNAL_ERROR);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            CompanionUtilLogUtil.d(TAG, "onServiceDisconnected");

            // After the service goes away the field is null, so the handler ignores later messages
            // and finishResult sends no force close.
            if (mSessionServiceIf != null) {
                mSessionServiceIf.unregisterCallback(CompanionUtilPinCodeActivity.this);
                mSessionServiceIf = null;
            }
        }
    };

    private static class MyHandler extends Handler {
        /**
         * A weak reference lets the activity be collected while a delayed timer message is still
         * queued.
         */
        private final WeakReference<CompanionUtilPinCodeActivity> mActivity;

        public MyHandler(CompanionUtilPinCodeActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            int result = msg.what;
            CompanionUtilLogUtil.i(TAG, "what[" + String.valueOf(result) + "]");

            CompanionUtilPinCodeActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }

            // Messages that arrive while finishing or after the service is gone are dropped, so no
            // result handling runs against a closing screen.
            if (activity.isFinishing()) {
                return;
            }

            if (activity.mSessionServiceIf == null) {
                return;
            }

            switch(result) {
                case MSG_RESULT_LOGIN:
                    activity.onLoginResult(msg.obj);
                    break;
                case MSG_LOGIN_TIMER:
                    activity.onLoginTimeout();
                    break;
                case MSG_SOCKET_CLOSE:
                    activity.onSocketDisconnected();
                    break;
                default:
                    break;
            }
        }
    }

    private void stateTransition(int nextState) {
        // The previous state is kept only to decide whether the keyboard has to be forced open on
        // entering the PIN screen.
        int prevState = mState;

        mState = nextState;

        switch(mState) {
            case STATE_ENTER_PINCODE:
                setMyContentView(nextState);

                Toolbar toolbar = findViewById(R_id("com_ralverio_companionutil_toolbar"));
                if (toolbar != null) {
                    setSupportActionBar(toolbar);
                    toolbar.setTitle(mServerData.getName());
                    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onButtonCancelClick(null);
                        }
                    });
                }

                mEditText =  findViewById(R_id("com_ralverio_companionutil_id_pincode_edit_text"));
                // Restores the saved text before the watcher is added, so this setText does not
                // run the new watcher.
                mEditText.setText(mInputPincode);
                mEditText.setSelection(mInputPincode.length());
                mEditText.setOnEditorActionListener(new PincodeEditorAction());
                mEditText.addTextChangedListener(new PincodeTextWatcher());

                mButtonDone =  findViewById(R_id("com_ralverio_companionutil_id_send_button"));
                // Same eight-character rule as the watcher, so a rebuilt screen keeps the button
                // in step with the saved text.
                if (isValidInputText(mInputPincode)) {
                    mButtonDone.setEnabled(true);
                } else {
                    mButtonDone.setEnabled(false);
                }

                mEditText.requestFocus();

                // The keyboard is forced open only when coming from another state, such as the
                // first connection or closing a retry dialog.
                if (prevState != STATE_ENTER_PINCODE) {
                    InputMethodManager manager =
                            (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

                    manager.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
                }
                break;

            case STATE_LOGIN_PROCESSING:
                InputMethodManager manager =
                        (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the edit text still held from the input layout, so the keyboard is hidden
                // before that layout is replaced.
                manager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

                setMyContentView(nextState);

                Toolbar toolbar2 = findViewById(R_id("com_ralverio_companionutil_toolbar"));
                if (toolbar2 != null) {
                    setSupportActionBar(toolbar2);
                    toolbar2.setTitle(mServerData.getName());
                    toolbar2.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onButtonCancelClick(null);
                        }
                    });
                }

                // Restarts the animation from the beginning on each entry, including a rebuild
                // after a configuration change.
                if (mProgressView != null) {
                    mProgressView.initialize();
                    mProgressView.setVisibility(View.VISIBLE);
                    mProgressView.onStart();
                }
                break;

            case STATE_LOGIN_ERROR:
                // The processing layout stays on screen behind the error dialog; only its progress
                // view is stopped.
                if (mProgressView != null) {
                    mProgressView.onDestroy();
                    mProgressView = null;
                }
                break;

            case STATE_TERMINATE:
                if (mProgressView != null) {
                    mProgressView.onDestroy();
                    mProgressView = null;
                }
                break;

            default:
                // An unknown state value is stored as TERMINATE without any teardown.
                mState = STATE_TERMINATE;
                break;
        }
    }

    private class PincodeTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            CompanionUtilLogUtil.d(TAG, "afterTextChanged:" + s.length());
            // Saves every edit so the text can be put back after re-inflating, and re-checks the
            // length for the send button.
            mInputPincode = s.toString();

            if (isValidInputText(mInputPincode)) {
                mButtonDone.setEnabled(true);
            } else {
                mButtonDone.setEnabled(false);
            }
        }
    }

    private class PincodeEditorAction implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            CompanionUtilLogUtil.d(TAG, "onEditorAction:actionId = " + actionId + " event = " + ((event==null) ? "null" : event));

            // Any IME action other than UNSPECIFIED, or an Enter key event, submits; the event is
            // consumed even when the text is too short and nothing is sent.
            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                    actionId != EditorInfo.IME_ACTION_UNSPECIFIED) {
                CompanionUtilLogUtil.d(TAG, "onEditorAction check");
                onInputTextDone();
                return true;
            }
            return false;
        }
    }

    private void onInputTextDone() {
        // The state check makes a second submit while login is running do nothing.
        if (mEditText == null || mState != STATE_ENTER_PINCODE) {
            return;
        }

        String inputtext = mEditText.getText().toString();
        if (isValidInputText(inputtext)) {
            InputMethodManager manager =
                    (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

            manager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

            // The field is locked before the request so the PIN cannot change while it is being
            // checked.
            mEditText.setEnabled(false);
            mEditText.setFocusable(false);

            requestLogin(inputtext);
        }
    }

    private void onLoginResult(Object obj) {
        // The cast expects a login result packet; the result code is read before the state check.
        CompanionUtilPacketLoginResult result = (CompanionUtilPacketLoginResult)obj;
        int ret = result.getResult();

        if (mState == STATE_TERMINATE) {
            return;
        }

        // 2051 はタイムアウト・切断時に生成される結果コード
        if (mState != STATE_LOGIN_PROCESSING &&
           ret != 2051) {
            return;
        }

        // Any handled result cancels the pending timeout, so at most one result is handled per
        // request.
        mHandler.removeMessages(MSG_LOGIN_TIMER);

        switch(ret) {
            // Success ends with RESULT_OK and detail 0, and finishResult skips the force close so
            // the session is kept.
            case 0:
                finishResult(RESULT_OK);
                break;
            // Both codes show a dialog that lets the user type the PIN again; for 23 the message
            // text is replaced with a fixed string.
            case 26:
                // fall through
            case 23:
                showLoginErrorRetry(ret);
                break;
            case 22:
                Intent intent = new Intent(CompanionUtilPinCodeActivity.this, CompanionUtilPassCodeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // With FORWARD_RESULT the passcode screen's result goes to whoever started this
                // activity, since this one finishes at once.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

                startActivity(intent);

                // Terminating before finish() makes the finish() override skip the force close command,
                // so the session is kept for the passcode screen.
                stateTransition(STATE_TERMINATE);
                finish();
                break;
            default:
                // Here the raw code is returned as the detail, while showLoginError stores the
                // converted code from convertErrorCode.
                if (isSystemCompanion) {
                    mErrorDetail = ret;
                    finishResult(3, ret);
                } else {
                    showLoginError(ret);
                }
                break;
        }
    }

    private void onLoginTimeout() {
        // A timeout is reported as result 2051, which no case handles, so it takes the default
        // branch like any other failure.
        CompanionUtilPacketLoginResult result =
                new CompanionUtilPacketLoginResult(2051, 0);
        onLoginResult(result);
    }

    private void onSocketDisconnected() {
        // A closed socket is reported the same way as a timeout, with the same code.
        CompanionUtilPacketLoginResult result =
                new CompanionUtilPacketLoginResult(2051, 0);
        onLoginResult(result);
    }

    private void requestLogin(String pincode) {
        // Switching state first hides the keyboard and shows the progress layout before the
        // request goes out.
        stateTransition(STATE_LOGIN_PROCESSING);

        CompanionUtilStoreAccount account = CompanionUtilStoreAccount.getInstance();
        // The PIN goes through the shared account store, and the passcode is reset to empty,
        // before the service is told to retry.
        account.setPinCode(pincode);
        account.setPassCode("");

        mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_RETRY_LOGIN, null);

        // Armed after the command is sent; it is cancelled when any result is handled, or on pause
        // while finishing, or on destroy.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_LOGIN_TIMER), LOGIN_TIMEOUT);
    }

    private void showLoginErrorRetry(int errorcode) {
        // A second error while a dialog is already up is ignored, and the state then stays as it
        // was.
        if (mLoginFailDialog == null) {
            stateTransition(STATE_LOGIN_ERROR);

            String messagetext = CompanionUtilLogUtilErrorString.getStringForLogin(this, errorcode);
            if (23 == errorcode) {
                messagetext = getResources().getString(R_string("com_ralverio_companionutil_msg_comp_error_wrong_number_entered"));
            }
            mErrorDetail = CompanionUtilResult.convertErrorCode(errorcode);
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.CompanionUtil_Theme_DialogAlert);
            builder.setMessage(messagetext);
            builder.setPositiveButton(
                    getResources().getString(R_string("com_ralverio_companionutil_msg_ok")),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissAlertDialog();

                            // Both closing paths clear the saved PIN and go back to entry, which
                            // rebuilds the input layout with an empty field and opens the
                            // keyboard.
                            mInputPincode = "";
                            mLoginFailDialog = null;

                            stateTransition(STATE_ENTER_PINCODE);
                        }
                    });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dismissAlertDialog();

                    mInputPincode = "";
                    mLoginFailDialog = null;
                    stateTransition(STATE_ENTER_PINCODE);
                }
            });
            // No dialog is shown once finishing, and mLoginFailDialog then stays null while the
            // state remains LOGIN_ERROR.
            if (!isFinishing()) {
                mLoginFailDialog = builder.show();
            }
        }
    }

    private void showLoginError(int errorcode) {
        if (mLoginFailDialog == null) {
            stateTransition(STATE_LOGIN_ERROR);

            String messagetext = CompanionUtilLogUtilErrorString.getStringForLogin(this, errorcode);
            // Saved so both closing paths finish with result 3 and the same converted detail,
            // which also sends the force close.
            mErrorDetail = CompanionUtilResult.convertErrorCode(errorcode);
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.CompanionUtil_Theme_DialogAlert);
            builder.setMessage(messagetext);
            builder.setPositiveButton(
                    getResources().getString(R_string("com_ralverio_companionutil_msg_ok")),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissAlertDialog();

                            finishResult(3, mErrorDetail);
                        }
                    });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dismissAlertDialog();

                    finishResult(3, mErrorDetail);
                }
            });
            if (!isFinishing()) {
                mLoginFailDialog = builder.show();
            }
        }
    }

    private void dismissAlertDialog() {
        if (mLoginFailDialog != null) {
            mLoginFailDialog.dismiss();
            mLoginFailDialog = null;
        }
    }

    private boolean isValidInputText(String inputText) {
        // Only the length is checked, not the characters, so any eight characters are accepted.
        if (inputText == null ||
            inputText.length() != VALID_PINCODE_LENGTH) {
            return false;
        } else {
            return true;
        }
    }

    private void finishResult(int result) {
        // Finishing without a detail code puts 0 in the result extra.
        finishResult(result, 0);
    }

    private void finishResult(int result, int result_error) {
        // The guard makes finishing happen once; a second call after TERMINATE does nothing.
        if (mState != STATE_TERMINATE) {
            CompanionUtilLogUtil.i(TAG, "finishResult");

            // Setting TERMINATE before calling finish() keeps the finish() override from sending
            // the force close command a second time.
            stateTransition(STATE_TERMINATE);

            // ログイン成功時以外はセッションをリセットする
            if (result != RESULT_OK) {
                if (mSessionServiceIf != null) {
                    mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_FORCE_CLOSE, null);
                }
            }

            // The extra is always attached, so callers can read the detail for RESULT_OK and
            // cancel as well.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_ERROR_DETAIL, result_error);
            intent.putExtras(bundle);

            setResult(result, intent);

            finish();
        }
    }
}
