/*
 * Runs a four-digit passcode login screen on top of a bound session service. onCreate binds the
 * service, and the connection callback registers this activity for results, reads the server data
 * and builds the entry layout through stateTransition. Each box's watcher stores its digit in
 * mInputChars, masks it and moves focus on. Once all four are digits, requestLogin stores the
 * passcode, asks the service to retry login and arms a 60-second timer. Service results and the
 * timer are both posted to MyHandler, so onLoginResult runs on the activity's thread and checks
 * mState, which stateTransition keeps in step with the shown layout.
 */
package com.ralverio.companionutil;

import android.app.Activity;
import android.content.ComponentName;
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
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;

/**
 * This class is the passcode input screen specific implementation of Companion Util Application. <br>
 */
public class CompanionUtilPassCodeActivity extends CompanionUtilBaseActivity implements ICompanionUtilSessionServiceCallback {
    private static final String TAG = "CompanionUtilPassCodeActivity";
    /**
     * Compared with an int length in isValidInputText; the int is widened to float, so 4 == 4.0f
     * holds and only four-character strings pass.
     */
    private static final float VALID_PINCODE_LENGTH = 4.0f;

    private static final int MSG_RESULT_LOGIN = 1;
    private static final int MSG_LOGIN_TIMER = 2;
    private static final int MSG_SOCKET_CLOSE = 3;
    private static final int MSG_LAYOUT_UPDATE = 4;
    /**
     * Milliseconds, so requestLogin waits 60 seconds before MSG_LOGIN_TIMER fires.
     */
    private static final int LOGIN_TIMEOUT = 60000;
    /**
     * Key of the int extra that finishResult always puts in the result intent; it is 0 when the
     * one-argument finishResult is used.
     */
    static final String KEY_ERROR_DETAIL = "errorDetail";
    /**
     * mState starts at -1, which matches none of these, so onConfigurationChanged and onPause do
     * nothing until the service connects and the first transition runs.
     */
    protected static final int STATE_ENTER_PASSCODE = 0;
    protected static final int STATE_LOGIN_PROCESSING = 1;
    protected static final int STATE_LOGIN_ERROR = 2;
    protected static final int STATE_TERMINATE = 3;

    /**
     * One slot per digit box, indexed by the watcher's mIndex - 1; char 0 marks an empty slot,
     * which stateTransition skips when writing digits back after a rebuild.
     */
    char[] mInputChars = new char[4];
    /**
     * Set by showLoginErrorRetry so the rebuilt entry layout shows the warning text; updateWarning
     * clears it on the next keystroke.
     */
    boolean mFailRetry = false;

    /**
     * Read by stateTransition for the toolbar title, so the entry and processing states are only
     * entered after onServiceConnected has set it.
     */
    private CompanionUtilServerData mServerData = null;
    private int mState = -1;

    /**
     * Created on the activity's thread, so every posted message runs there; the weak reference
     * keeps a pending 60-second timer from holding the activity.
     */
    private final MyHandler mHandler = new MyHandler(this);
    private EditText mEditText1;
    private EditText mEditText2;
    private EditText mEditText3;
    private EditText mEditText4;
    private TextView mInstructionView;
    protected CompanionUtilProgressHorizontalView mProgressView;
    private TextView mInstructionWarningView;
    /**
     * Latest focus value, read when the posted runnable runs rather than when it was posted.
     */
    private boolean mHasFocus = false;
    /**
     * Non-null while the error dialog is up, which stops showLoginError from opening a second one.
     */
    private AlertDialog mLoginFailDialog;
    /**
     * Null before connection and after disconnect or destroy; MyHandler drops every message while
     * it is null.
     */
    private ICompanionUtilSessionService mSessionServiceIf;
    /**
     * When true, login errors other than 0 and 24 finish the activity directly instead of showing
     * a dialog.
     */
    private boolean mIsSystemCompanion = false;
    /**
     * Detail handed back when the error dialog is closed by either button or cancel.
     */
    private int mErrorDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before any setContentView, which first happens later in stateTransition.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setStatusBarFullScreenDialogColor();

        // True only when the low four bits of the stored info value are all zero.
        if ((CompanionUtilStoreApplicationInfo.getInstance().getInfo() & 0xf) == 0) {
            mIsSystemCompanion = true;
        } else {
            mIsSystemCompanion = false;
        }

        // No layout is set here; the screen first gets content when the connection callback calls
        // stateTransition.
        bindService(new Intent(this, CompanionUtilSessionService.class), mConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the entry layout is rebuilt; posting the message defers the rebuild until the
        // change has been handled, and removing queued ones first leaves one pending rebuild
        // however many changes arrive.
        if (mState == STATE_ENTER_PASSCODE) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_LAYOUT_UPDATE;
            msg.obj = STATE_ENTER_PASSCODE;
            mHandler.removeMessages(MSG_LAYOUT_UPDATE);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        mHasFocus = hasFocus;
        // Posting to a new handler on this thread shows the keyboard after the focus change has
        // finished, and only if focus is still held and the entry layout is current.
        Handler handler = new Handler();
        handler.sendMessage(Message.obtain(handler, new Runnable() {
            @Override
            public void run() {
                if (mHasFocus) {
                    if (mState == STATE_ENTER_PASSCODE) {
                        showSoftInput();
                    }
                }
            }
        }));
    }

    /**
     * Also reached from both toolbar navigation listeners; a cancelled result makes finishResult
     * force-close the session.
     */
    public void onButtonCancelClick(View v) {
        CompanionUtilLogUtil.d(TAG, "onButtonCancelClick");
        finishResult(Activity.RESULT_CANCELED);
    }

    /**
     * Reopens the keyboard on whichever digit box has focus.
     */
    public void onClickPasscodeArea(View v) {
        CompanionUtilLogUtil.d(TAG, "onClickPasscodeArea");
        showSoftInput();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on key down so the default back handling never runs.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // 戻るボタン押下時はキャンセル処理
                finishResult(Activity.RESULT_CANCELED);
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The keyboard only belongs to the entry layout; other states have already hidden it.
        if (mState == STATE_ENTER_PASSCODE) {
            hideSoftInput();
        }
        // A finishing activity has no use for the login timeout, so it is dropped here rather than
        // at onDestroy.
        if (isFinishing()) {
            mHandler.removeMessages(MSG_LOGIN_TIMER);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // mProgressView exists only while the processing layout is shown, so these lifecycle calls
        // reach it only then.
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
        if (mProgressView != null) {
            mProgressView.onDestroy();
        }

        // Unregistering before unbinding stops the service from calling onResultReady on a
        // destroyed activity; the queued messages below are dropped for the same reason.
        if (mSessionServiceIf != null) {
            mSessionServiceIf.unregisterCallback(this);
            mSessionServiceIf = null;
        }
        // onCreate bound it, whether or not the service is connected now.
        unbindService(mConnection);
        mHandler.removeMessages(MSG_RESULT_LOGIN);
        mHandler.removeMessages(MSG_LOGIN_TIMER);
        mHandler.removeMessages(MSG_SOCKET_CLOSE);
        mHandler.removeMessages(MSG_LAYOUT_UPDATE);
    }

    @Override
    public void finish() {
        // finishResult sets STATE_TERMINATE before calling finish, so this branch runs only for
        // finish calls from elsewhere, and those always force-close the session.
        if (mState != STATE_TERMINATE) {
            stateTransition(STATE_TERMINATE);
            if (mSessionServiceIf != null) {
                mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_FORCE_CLOSE, null);
            }
        }
        super.finish();
    }

    @Override
    public void onResultReady(int what, Object obj) {
        CompanionUtilLogUtil.i(TAG, "onResultReady recv[" + what + "]");
        Message msg = mHandler.obtainMessage();
        switch (what) {
            case CompanionUtilSessionService.CALLBACK_RESULT_SOCKET_CLOSE:
                msg.what = MSG_SOCKET_CLOSE;
                msg.obj = obj;
                mHandler.sendMessage(msg);
                break;

            case CompanionUtilSessionService.CALLBACK_RESULT_LOGIN:
                msg.what = MSG_RESULT_LOGIN;
                msg.obj = obj;
                mHandler.sendMessage(msg);
                break;

            default:
                break;
        }

    }

    /**
     * Runs on every nonempty keystroke, but changes visibility only on the first one after a
     * failed retry.
     */
    private void updateWarning() {
        if (mFailRetry == true) {
            mFailRetry = false;
            mInstructionView.setVisibility(View.VISIBLE);
            mInstructionWarningView.setVisibility(View.GONE);
        }
    }

    /**
     * The processing layout looks up the progress view and the entry layout discards it, so a
     * non-null mProgressView means the processing layout is shown; other statuses leave the layout
     * unchanged.
     */
    protected void setMyContentView(int status) {
        if (status == STATE_ENTER_PASSCODE) {
            setContentView(R_layout("companionutil_layout_activity_passcode_input"));

            if (mProgressView != null) {
                mProgressView.onDestroy();
                mProgressView = null;
            }
        } else if (status == STATE_LOGIN_PROCESSING) {
            setContentView(R_layout("companionutil_layout_activity_passcode_processing"));
            mProgressView = (CompanionUtilProgressHorizontalView) findViewById(R_id("com_ralverio_companionutil_id_login_processing_loading_image"));
        }
    }

    /**
     * Re-entering the same state is allowed and is how MSG_LAYOUT_UPDATE rebuilds the entry
     * layout; an unknown status falls to default and becomes STATE_TERMINATE.
     */
    private void stateTransition(int status) {
        int oldState = mState;
        mState = status;

        switch (mState) {
            case STATE_ENTER_PASSCODE:
                setMyContentView(status);

                // The layout may lack a toolbar, hence the null check; its navigation button
                // behaves like cancel.
                Toolbar toolbar = (Toolbar) findViewById(R_id("com_ralverio_companionutil_toolbar"));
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

                mEditText1 = (EditText) findViewById(R_id("com_ralverio_companionutil_id_passcode_edit_text1"));
                mEditText2 = (EditText) findViewById(R_id("com_ralverio_companionutil_id_passcode_edit_text2"));
                mEditText3 = (EditText) findViewById(R_id("com_ralverio_companionutil_id_passcode_edit_text3"));
                mEditText4 = (EditText) findViewById(R_id("com_ralverio_companionutil_id_passcode_edit_text4"));
                mInstructionView = (TextView) findViewById(R_id("com_ralverio_companionutil_id_passcode_instruction"));
                mInstructionWarningView = (TextView) findViewById(R_id("com_ralverio_companionutil_id_passcode_warning"));

                // Each watcher gets its 1-based position, used for its mInputChars slot and
                // asterisk id, and the box that takes focus after a digit; the fourth has none.
                mEditText1.addTextChangedListener(new PasscodeTextWatcher(1, mEditText1, mEditText2));
                mEditText2.addTextChangedListener(new PasscodeTextWatcher(2, mEditText2, mEditText3));
                mEditText3.addTextChangedListener(new PasscodeTextWatcher(3, mEditText3, mEditText4));
                mEditText4.addTextChangedListener(new PasscodeTextWatcher(4, mEditText4, null));
                // Each key listener gets the previous box, cleared and focused on delete; the
                // first box has none.
                mEditText1.setOnKeyListener(new PasscodeOnKeyListener(mEditText1, null));
                mEditText2.setOnKeyListener(new PasscodeOnKeyListener(mEditText2, mEditText1));
                mEditText3.setOnKeyListener(new PasscodeOnKeyListener(mEditText3, mEditText2));
                mEditText4.setOnKeyListener(new PasscodeOnKeyListener(mEditText4, mEditText3));

                if (mFailRetry) {
                    mInstructionView.setVisibility(View.GONE);
                    mInstructionWarningView.setVisibility(View.VISIBLE);
                } else {
                    mInstructionView.setVisibility(View.VISIBLE);
                    mInstructionWarningView.setVisibility(View.GONE);
                }

                // Watchers are already attached, so each setText below runs through
                // afterTextChanged, which masks the box again and moves focus on. With two saved
                // digits, box 1 passes focus to box 2 and box 2 to box 3, where typing resumes.
                mEditText1.requestFocus();
                if (mInputChars[0] != 0) {
                    mEditText1.setText(String.valueOf(mInputChars[0]));
                }
                if (mInputChars[1] != 0) {
                    mEditText2.setText(String.valueOf(mInputChars[1]));
                }
                if (mInputChars[2] != 0) {
                    mEditText3.setText(String.valueOf(mInputChars[2]));
                }
                if (mInputChars[3] != 0) {
                    mEditText4.setText(String.valueOf(mInputChars[3]));
                }
                showSoftInput();
                break;

            case STATE_LOGIN_PROCESSING:
                // Hidden before the layout swap, while the focused box is still attached and has a
                // window token.
                hideSoftInput();
                setMyContentView(status);

                Toolbar toolbar2 = (Toolbar) findViewById(R_id("com_ralverio_companionutil_toolbar"));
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

                // The progress view is reset with initialize and started here, since onStart may
                // already have passed.
                if (mProgressView != null) {
                    mProgressView.initialize();
                    mProgressView.setVisibility(View.VISIBLE);
                    mProgressView.onStart();
                }
                break;

            // Neither state sets a layout; both only release the progress view and, when leaving
            // the entry layout, hide the keyboard.
            case STATE_LOGIN_ERROR:
            case STATE_TERMINATE:
                if (mProgressView != null) {
                    mProgressView.onDestroy();
                    mProgressView = null;
                }
                if (oldState == STATE_ENTER_PASSCODE) {
                    hideSoftInput();
                }
                break;

            default:
                mState = STATE_TERMINATE;
                break;
        }
    }

    private void showSoftInput() {
        // Does nothing before the entry layout exists; otherwise targets the focused box, falling
        // back to the first.
        if (mEditText1 == null || mEditText2 == null || mEditText3 == null || mEditText4 == null) {
            return;
        }

        EditText view = mEditText1;
        if (mEditText1.isFocused()) {
            view = mEditText1;
        } else if (mEditText2.isFocused()) {
            view = mEditText2;
        } else if (mEditText3.isFocused()) {
            view = mEditText3;
        } else if (mEditText4.isFocused()) {
            view = mEditText4;
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    private void hideSoftInput() {
        // Uses the same focused-box lookup as showSoftInput, since the window token comes from
        // that view.
        if (mEditText1 == null || mEditText2 == null || mEditText3 == null || mEditText4 == null) {
            return;
        }

        EditText view = mEditText1;
        if (mEditText1.isFocused()) {
            view = mEditText1;
        } else if (mEditText2.isFocused()) {
            view = mEditText2;
        } else if (mEditText3.isFocused()) {
            view = mEditText3;
        } else if (mEditText4.isFocused()) {
            view = mEditText4;
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Called after every nonempty keystroke; empty slots hold char 0, which fails the digit check,
     * so login starts only when all four slots hold digits. Typing "1" and "2" gives "12\0\0",
     * which is rejected.
     */
    private void onInputTextDone() {
        if (mState != STATE_ENTER_PASSCODE) {
            return;
        }

        String text = new String(mInputChars);
        if (isValidInputText(text)) {
            requestLogin(text);
        } else {
            return;
        }
    }

    private void onLoginResult(Object obj) {
        CompanionUtilPacketLoginResult result = (CompanionUtilPacketLoginResult) obj;
        int errorCode = result.getResult();

        // Results are ignored once terminating, and outside LOGIN_PROCESSING unless the code is
        // 2051, the one onLoginTimeout and onSocketDisconnected build. If the socket closes while
        // digits are being typed, that 2051 still passes and reaches the default branch.
        if (mState == STATE_TERMINATE
                || (mState != STATE_LOGIN_PROCESSING && errorCode != 2051)) {
            return;
        }
        // Stopping the timer on every handled result keeps a later timeout from producing a second
        // result.
        mHandler.removeMessages(MSG_LOGIN_TIMER);
        switch (errorCode) {
            case 0:
                // RESULT_OK skips the force-close in finishResult, leaving the session open.
                finishResult(Activity.RESULT_OK);
                break;

            case 24:
                // Code 24 keeps the session and returns to an empty entry layout with the warning
                // shown.
                showLoginErrorRetry(errorCode);
                break;

            default:
                // The system companion finishes with result 3 and the raw code; otherwise the
                // dialog returns the converted code when closed.
                if (mIsSystemCompanion) {
                    mErrorDetail = errorCode;
                    finishResult(3, errorCode);
                } else {
                    showLoginError(errorCode);
                }
                break;

        }
    }

    private void onLoginTimeout() {
        // Reported as a login result so it goes through the same state checks and error handling
        // as a real one.
        CompanionUtilPacketLoginResult result = new CompanionUtilPacketLoginResult(2051, 0);
        onLoginResult(result);
    }

    private void onSocketDisconnected() {
        CompanionUtilPacketLoginResult result = new CompanionUtilPacketLoginResult(2051, 0);
        onLoginResult(result);
    }

    private void requestLogin(String text) {
        // Entering the processing state first swaps the layout and makes further onInputTextDone
        // calls return early.
        stateTransition(STATE_LOGIN_PROCESSING);
        CompanionUtilStoreAccount instance = CompanionUtilStoreAccount.getInstance();
        // The account store gets an empty pin and the new passcode before the retry command is
        // sent.
        instance.setPinCode("");
        instance.setPassCode(text);
        mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_RETRY_LOGIN, null);
        // Cancelled in onLoginResult; if it fires first, onLoginTimeout reports code 2051.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_LOGIN_TIMER), LOGIN_TIMEOUT);
    }

    private void showLoginErrorRetry(int errorCode) {
        mFailRetry = true;
        // A new array empties every slot, so the rebuilt layout starts blank; mFailRetry makes it
        // show the warning.
        mInputChars = new char[4];
        stateTransition(STATE_ENTER_PASSCODE);
    }

    private void showLoginError(int errorCode) {
        // A second error while the dialog is up is ignored, keeping the first detail.
        if (mLoginFailDialog != null) {
            return;
        }

        stateTransition(STATE_LOGIN_ERROR);
        String msg = CompanionUtilLogUtilErrorString.getStringForLogin(this, errorCode);

        // Kept in a field because the dialog listeners read it later.
        mErrorDetail = CompanionUtilResult.convertErrorCode(errorCode);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.CompanionUtil_Theme_DialogAlert);

        dialogBuilder.setMessage(msg);
        dialogBuilder.setPositiveButton(getResources().getString(R_string("com_ralverio_companionutil_msg_ok")), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK and cancel both dismiss, clear the field and finish with result 3 and the
                // stored detail.
                if (mLoginFailDialog != null) {
                    mLoginFailDialog.dismiss();
                    mLoginFailDialog = null;
                }
                finishResult(3, mErrorDetail);
            }
        });

        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mLoginFailDialog != null) {
                    mLoginFailDialog.dismiss();
                    mLoginFailDialog = null;
                }
                finishResult(3, mErrorDetail);
            }
        });

        // The dialog is not shown if the activity is already finishing; the state stays
        // STATE_LOGIN_ERROR.
        if (isFinishing()) {
            return;
        }

        mLoginFailDialog = dialogBuilder.show();

    }

    private boolean isValidInputText(String text) {
        if (text == null)
            return false;
        // Accepts only ASCII 0 to 9; a char 0 slot fails here. "0420" passes, "042" passes the
        // pattern but fails the length check.
        if (!text.matches("^[\\u0030-\\u0039]+$")) {
            return false;
        }

        return text.length() == VALID_PINCODE_LENGTH;
    }

    private void finishResult(int resultCode) {
        // Callers without an error detail return 0 in the extra.
        finishResult(resultCode, 0);
    }

    private void finishResult(int resultCode, int errorDetail) {
        // Runs once: later calls return here, and setting STATE_TERMINATE before finish() keeps
        // the finish override from sending force-close again.
        if (mState == STATE_TERMINATE) {
            return;
        }
        CompanionUtilLogUtil.i(TAG, "finishResult");
        stateTransition(STATE_TERMINATE);
        // Only non-OK results close the session.
        if (resultCode != Activity.RESULT_OK) {
            if (mSessionServiceIf != null) {
                mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_FORCE_CLOSE, null);
            }
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ERROR_DETAIL, errorDetail);
        intent.putExtras(bundle);
        setResult(resultCode, intent);
        finish();
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            CompanionUtilLogUtil.d(TAG, "onServiceConnected");
            // The binder is cast to the service's own binder class, so this works only for the
            // in-process service.
            mSessionServiceIf = ((CompanionUtilSessionService.SessionServiceBinder) service).getService();
            if (mSessionServiceIf == null) {
                CompanionUtilLogUtil.e(TAG, "getService() is failed");
                return;
            }
            // Registered before the entry layout appears, so results for any login started from it
            // reach onResultReady.
            mSessionServiceIf.registerCallback(CompanionUtilPassCodeActivity.this);
            mServerData = mSessionServiceIf.getServerData();
            // The layout cannot be built without server data, since the toolbar title reads it, so
            // the activity exits with an internal error.
            if (mServerData != null) {
                stateTransition(STATE_ENTER_PASSCODE);
            } else {
                CompanionUtilLogUtil.e(TAG, "fail to get ServerData");
                finishResult(3, CompanionUtilResult.ERROR_DETAIL_INTERNAL_ERROR);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            CompanionUtilLogUtil.d(TAG, "onServiceDisconnected");
            // MyHandler drops every message once this field is null.
            if (mSessionServiceIf != null) {
                mSessionServiceIf.unregisterCallback(CompanionUtilPassCodeActivity.this);
                mSessionServiceIf = null;
            }
        }
    };

    private class PasscodeTextWatcher implements TextWatcher {
        /**
         * Set before this watcher's own setText("*"), so the nested afterTextChanged that call
         * triggers returns early instead of storing '*' over the digit.
         */
        boolean mSkipOnTextChangedTrig = false;
        int mIndex;
        EditText mOwnEditText;
        EditText mNextEditText;

        public PasscodeTextWatcher(int index, EditText own, EditText next) {
            mIndex = index;
            mOwnEditText = own;
            mNextEditText = next;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            CompanionUtilLogUtil.d(TAG, "afterTextChanged:" + s.toString());
            if (mSkipOnTextChangedTrig) {
                mSkipOnTextChangedTrig = false;
                return;
            }

            updateWarning();

            // The asterisk view is found by a name built from mIndex; index 3 looks up
            // "com_ralverio_companionutil_id_passcode_asterisk3".
            int resId = getResources().getIdentifier("com_ralverio_companionutil_id_passcode_asterisk" + mIndex, "id", getPackageName());
            ImageView imageView = (ImageView) findViewById(resId);

            // Empty text, after a delete, clears the slot; otherwise only the first character is
            // stored.
            if (s.length() == 0) {
                mInputChars[mIndex - 1] = 0;
                imageView.setVisibility(View.INVISIBLE);
            } else {
                mInputChars[mIndex - 1] = s.charAt(0);
                mSkipOnTextChangedTrig = true;
                mOwnEditText.setText("*");
                imageView.setVisibility(View.VISIBLE);
                // Keeps the cursor after the single masked character.
                mOwnEditText.setSelection(1);
                if (mNextEditText != null) {
                    mNextEditText.requestFocus();
                }

                // Called for every filled box, not only the last, because boxes can be filled out
                // of order.
                onInputTextDone();
            }
        }

    }

    private static class PasscodeOnKeyListener implements View.OnKeyListener {
        EditText mOwnEditText;
        EditText mNextEditText;

        public PasscodeOnKeyListener(EditText own, EditText back) {
            mOwnEditText = own;
            mNextEditText = back;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Left and right arrows are consumed so the cursor cannot be moved with them.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return true;
            } else {
                // On delete key-up in the focused box, the previous box is cleared and focused;
                // that setText runs its watcher, which zeroes its slot and hides its asterisk.
                // Returning false lets the box handle the key itself too.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP
                        && mOwnEditText.isFocused() == true) {
                    if (mNextEditText != null) {
                        mNextEditText.setText("");
                        mNextEditText.requestFocus();
                    }
                }
                return false;
            }
        }
    }

    private static class MyHandler extends Handler {
        private final WeakReference<CompanionUtilPassCodeActivity> mActivity;

        public MyHandler(CompanionUtilPassCodeActivity activity) {
            mActivity = new WeakReference<CompanionUtilPassCodeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CompanionUtilLogUtil.i(TAG, "what[" + msg.what + "]");
            // Drops every message once the activity is gone, finishing or disconnected from the
            // service, including a pending timer.
            CompanionUtilPassCodeActivity activity = mActivity.get();
            if (activity == null)
                return;
            if (activity.isFinishing())
                return;
            if (activity.mSessionServiceIf == null)
                return;

            switch (msg.what) {
                case MSG_RESULT_LOGIN:
                    activity.onLoginResult(msg.obj);
                    break;

                case MSG_LOGIN_TIMER:
                    activity.onLoginTimeout();
                    break;

                case MSG_SOCKET_CLOSE:
                    activity.onSocketDisconnected();
                    break;

                case MSG_LAYOUT_UPDATE:
                    // The state in obj is compared with the current one, so a rebuild queued
                    // before a login started is dropped instead of undoing it.
                    int state = (Integer) msg.obj;
                    if (activity.mState == state) {
                        activity.stateTransition(state);
                    }
                    break;
                default:
                    break;
            }
        }

    }
}
