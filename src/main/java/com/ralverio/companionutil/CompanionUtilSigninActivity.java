/*
 * Runs a sign-in flow as an activity and returns its outcome to the caller through setResult, with
 * a CompanionUtilSigninData extra. onCreate fixes the request code and binds the session service.
 * Once connected, preparePermissions checks runtime permissions and doSignin starts an OAuth
 * sign-in through the shared OAuth client. Its AccountManagerCallback then restarts sign-in, shows
 * an error dialog, switches user, or loads the account in an AsyncTask. mMode records the current
 * phase (OAUTH or LOGIN) so error codes and detail codes are chosen per phase, and mPsnError
 * carries the last error code into the dialog text and the result. A weakly referencing Handler
 * spins a loading image while the activity is started, and terminate releases the task, dialog,
 * OAuth request and service binding.
 */
package com.ralverio.companionutil;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.ralverio.companionutil.web.CompanionUtilAccount;
import com.ralverio.companionutil.web.CompanionUtilAccountClient;
import com.ralverio.companionutil.web.CompanionUtilNpAccountManagerResult;
import com.ralverio.companionutil.web.CompanionUtilOAuthClient;
import com.ralverio.companionutil.web.CompanionUtilOAuthToken;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Set;

public class CompanionUtilSigninActivity extends CompanionUtilBaseActivity implements ICompanionUtilSessionServiceCallback, ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = CompanionUtilSigninActivity.class.getSimpleName();

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * arriving with any other code are ignored there.
     */
    private static final int REQUEST_PERMISSION_FOR_SIGNIN = 100;

    /**
     * Holds the activity weakly so queued timer messages do not keep it reachable; handleMessage
     * drops a message once the reference is cleared or the activity is finishing.
     */
    private final MyHandler mHandler = new MyHandler(this);
    private static final int MSG_PROGRESS_TIMER = 1;
    /**
     * Delay in milliseconds between spinner frames; at 12 degrees per frame a full turn takes 30
     * frames, that is 1200 ms.
     */
    private static final int PROGRESS_TIMER = 40;
    private static final int PROGRESS_ROTATE_DEGREE = 12;

    /**
     * Non-null only while an error dialog is on screen; onErrorOccurred checks it so a second
     * error does not stack another dialog.
     */
    private AlertDialog mFailDialog;
    /**
     * Set when the session service binds and cleared on disconnect or in terminate; terminate
     * treats a non-null value as the sign that unbinding is still owed.
     */
    private ICompanionUtilSessionService mSessionServiceIf;
    private AccountLoadTask mAccountLoadTask;

    /**
     * Phase of the flow: OAUTH while the OAuth client signs in, LOGIN while the account is loaded,
     * UNKNOWN before either starts.
     */
    private enum Mode {
        UNKNOWN,
        OAUTH,
        LOGIN,
    }

    private Mode mMode = Mode.UNKNOWN;
    /**
     * After onCreate this holds one of the four accepted request codes;
     * doSigninAsAnotherUserProcess overwrites it, so a later doSignin keeps taking the
     * another-user path.
     */
    private int mRequestCode = 0;
    private CompanionUtilOAuthClient mOAuthClient;
    private CompanionUtilAccountClient mAccountClient;
    /**
     * Error code reported to the caller and shown in hex in the error dialog; it stays 0 unless a
     * failure path sets it.
     */
    private int mPsnError = 0;
    private Bitmap mLoadingBitmap;
    /**
     * Current spinner angle; it grows by PROGRESS_ROTATE_DEGREE on every frame.
     */
    private float mDegree = 0.0f;

    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            CompanionUtilLogUtil.d(TAG, "onServiceConnected");
            // The binder is cast to the service's own binder class, so the service must hand back
            // that local binder type.
            mSessionServiceIf = ((CompanionUtilSessionService.SessionServiceBinder) service).getService();
            if (mSessionServiceIf == null) {
                CompanionUtilLogUtil.e(TAG, "getService() is failed");
                return;
            }
            mSessionServiceIf.registerCallback(CompanionUtilSigninActivity.this);
            // Sign-in starts here rather than in onCreate, so mSessionServiceIf is already set
            // when doSigninAsAnotherUserProcess sends the force-close command.
            preparePermissions();
        }

        public void onServiceDisconnected(ComponentName className) {
            CompanionUtilLogUtil.d(TAG, "onServiceDisconnected");
            if (mSessionServiceIf != null) {
                mSessionServiceIf.unregisterCallback(CompanionUtilSigninActivity.this);
                mSessionServiceIf = null;
            }
        }
    };

    private final AccountManagerCallback<Bundle> mSigninCallback = new AccountManagerCallback<Bundle>() {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            try {
                // The callback can arrive after the user has backed out; a finishing activity must
                // not show a dialog or start another request.
                if (CompanionUtilSigninActivity.this.isFinishing()) {
                    return;
                }
                CompanionUtilNpAccountManagerResult result = new CompanionUtilNpAccountManagerResult();
                result.parse(future);
                // User cancellation returns result code 0 with no error detail, the same as the
                // back key.
                if (result.isCanceled()) {
                    CompanionUtilSigninActivity.this.finishResult(0, 0, 0);
                    return;
                }
                // The error code is stored before branching, so any dialog shown below reports the
                // code taken from this result.
                setPsnError(result);
                // When the result carries an intent, sign-in is started again through
                // doSigninProcess, which also resets mMode to OAUTH.
                if (result.getHasIntent()) {
                    CompanionUtilLogUtil.w(TAG, "need to signin with UI");
                    doSigninProcess();
                    return;
                } else if (result.isServiceGone()) {
                    CompanionUtilSigninActivity.this.onErrorOccurred(CompanionUtilSigninActivity.this.getResources().getString(CompanionUtilSigninActivity.this.R_string("com_ralverio_companionutil_msg_error_psn_closed")), false);
                    return;
                } else if (result.isMaintenance()) {
                    CompanionUtilSigninActivity.this.onErrorOccurred(CompanionUtilSigninActivity.this.getResources().getString(CompanionUtilSigninActivity.this.R_string("com_ralverio_companionutil_msg_error_psn_maintenance")), false);
                    return;
                } else if (result.isUnResolvableFailed()) {
                    // isSignout is true here, so dismissing the dialog clears the stored data and
                    // signs in as another user instead of finishing.
                    CompanionUtilSigninActivity.this.onErrorOccurred(true);
                    return;
                } else if (!result.isFailed()) {
                    CompanionUtilOAuthToken token = new CompanionUtilOAuthToken();
                    token.accessToken = result.getAccessToken();
                    token.idToken = result.getIdToken();
                    token.expirationDate = result.getExpirationDate();
                    token.digest = result.getDigest();

                    // Only a matching digest goes on to load the account; otherwise the flow
                    // restarts as another user, which first clears the stored token, account and
                    // digest.
                    if (CompanionUtilOAuthClient.isMatchDigest(CompanionUtilSigninActivity.this.getApplicationContext(), token.digest)) {
                        CompanionUtilSigninActivity.this.doAfterSigninProcess(token);
                    } else {
                        CompanionUtilSigninActivity.this.doSigninAsAnotherUserProcess();
                    }
                    return;
                } else if (result.isLowPowerConsumption()) {
                    // SSO types are reset to 0 and doSignin reruns, still following mRequestCode.
                    CompanionUtilOAuthClient.INSTANCE.changeSsoTypes(0);
                    CompanionUtilSigninActivity.this.doSignin();
                    return;
                } else {
                    // A plain failure falls out of the if-chain to the shared error dialog below,
                    // using the code set by setPsnError(result).
                    CompanionUtilLogUtil.w(TAG, "signin failed:" + result.toString());
                }
            } catch (AuthenticatorException e) {
                CompanionUtilLogUtil.e(TAG, e.getClass() + ":" + e.getMessage());
                setPsnError(-2131227389);
            } catch (IOException e) {
                CompanionUtilLogUtil.e(TAG, e.getClass() + ":" + e.getMessage());
                setPsnError(-2131227388);
            }
            // Reached only for a plain failure or a caught exception, because every other branch
            // above returns first.
            CompanionUtilSigninActivity.this.onErrorOccurred(false);
        }
    };

    private final CompanionUtilSigninExceptionCallback mSigninExceptionCallback = new CompanionUtilSigninExceptionCallback() {
        @Override
        public void callbackCall(Exception exception) {
            // Maps the exception thrown while starting sign-in to an error code: package lookup
            // failure, security failure, or anything else. The dialog then finishes with result 3
            // when dismissed.
            int errorCode;
            if (exception instanceof PackageManager.NameNotFoundException) {
                errorCode = -2131227391;
            } else if (exception instanceof SecurityException) {
                errorCode = -2131227390;
            } else {
                errorCode = -2131227387;
            }
            setPsnError(errorCode);
            CompanionUtilSigninActivity.this.onErrorOccurred(false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CompanionUtilLogUtil.v(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.mOAuthClient = CompanionUtilOAuthClient.INSTANCE;
        this.mAccountClient = new CompanionUtilAccountClient(new CompanionUtilNpConfig().getNpName(this));
        // Unknown request codes fall back to REQUEST_SIGNIN instead of failing.
        int requestCode = getIntent().getIntExtra("request_code", CompanionUtilManager.REQUEST_SIGNIN);
        switch (requestCode) {
            case CompanionUtilManager.REQUEST_SIGNIN:
            case CompanionUtilManager.REQUEST_SIGNIN_AS_ANOTHER_USER:
            case CompanionUtilManager.REQUEST_SIGNIN_TRANSPARENT:
            case CompanionUtilManager.REQUEST_SIGNIN_TRANSPARENT_WITHOUT_FORM:
                mRequestCode = requestCode;
                break;
            default:
                mRequestCode = CompanionUtilManager.REQUEST_SIGNIN;
                break;
        }

        // A launch that carries a data URI is refused at once with an internal-error detail; only
        // a launch without data binds the service and builds the UI.
        if (getIntent().getData() == null) {
            Intent intent = new Intent(this, CompanionUtilSessionService.class);
            // BIND_AUTO_CREATE creates the service if it is not running; the flow continues in
            // onServiceConnected.
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            setStatusBarColor();
            setContentView(R_layout("companionutil_layout_activity_signin"));

            Toolbar toolbar = (Toolbar) findViewById(R_id("com_ralverio_companionutil_toolbar"));
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // close button
                        onButtonCancelClick(null);
                    }
                });
            }
        } else {
            this.finishResult(0, CompanionUtilResult.ERROR_DETAIL_INTERNAL_ERROR, 0);
        }
    }

    @Override
    protected void onPause() {
        CompanionUtilLogUtil.v(TAG, "onPause");
        super.onPause();
        // Releasing here when finishing unbinds as soon as finish() takes effect. terminate does
        // nothing on a second call because it clears mSessionServiceIf.
        if (isFinishing()) {
            this.terminate();
        }
    }

    @Override
    protected void onStop() {
        CompanionUtilLogUtil.v(TAG, "onStop");
        super.onStop();
        // Stops the spinner while the activity is not visible; onStart restarts it.
        this.mHandler.removeMessages(MSG_PROGRESS_TIMER);
    }

    @Override
    protected void onStart() {
        CompanionUtilLogUtil.v(TAG, "onStart");
        super.onStart();
        // Each tick posts the next one, so clearing first keeps exactly one timer chain running.
        this.mHandler.removeMessages(MSG_PROGRESS_TIMER);
        this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(MSG_PROGRESS_TIMER), PROGRESS_TIMER);
    }

    @Override
    protected void onDestroy() {
        CompanionUtilLogUtil.v(TAG, "onDestroy");
        super.onDestroy();
        this.mHandler.removeMessages(MSG_PROGRESS_TIMER);
        // Also covers a destroy without finishing, for which onPause skipped terminate.
        this.terminate();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only a back-key press is intercepted; the key-up and all other keys pass through.
        if (event.getAction() != KeyEvent.ACTION_DOWN || event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }
        // Back finishes with result 0 and no error, like the cancel button; returning false
        // reports the event as not consumed.
        this.finishResult(0, 0, 0);
        return false;
    }

    public void onButtonCancelClick(View v) {
        CompanionUtilLogUtil.d(TAG, "onButtonCancelClick");
        this.finishResult(0, 0, 0);
    }

    @Override
    public void onResultReady(int code, Object obj) {
        // Session service results are only logged; the sign-in flow does not depend on them.
        CompanionUtilLogUtil.i(TAG, "onResultReady recv[" + code + "]");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean isAllGrant = CompanionUtilRuntimePermissionUtils.verifyPermissions(grantResults);
        boolean isDenied = CompanionUtilRuntimePermissionUtils.isAlreadySetNeverAskAgain(this, permissions);
        CompanionUtilLogUtil.i(TAG, "onRequestPermissionsResult[" + requestCode + "][" + isAllGrant + "][" + isDenied + "]");
        switch (requestCode) {
            case REQUEST_PERMISSION_FOR_SIGNIN:
                // Only an all-granted result continues. Anything else finishes with result 6 and
                // getErrorDetail(), which gives the OAUTH detail here because mMode is still
                // UNKNOWN.
                if (isAllGrant) {
                    this.mOAuthClient.setup(this);
                    doSignin();
                } else {
                    this.finishResult(6, getErrorDetail(), 0);
                }
                break;
        }
    }

    /**
     * Static, so it holds no implicit reference to the outer activity.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<CompanionUtilSigninActivity> mActivity;

        private MyHandler(final CompanionUtilSigninActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            final CompanionUtilSigninActivity activity = this.mActivity.get();
            if (activity == null) {
                return;
            }
            if (activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_PROGRESS_TIMER:
                    activity.rotateProgressImage();
                    break;
            }
        }
    }

    /**
     * Draws one spinner frame. For a 100x100 bitmap in a 200x200 view it rotates by mDegree around
     * (50,50), then scales by 2 in both axes to fill the view. The next frame is posted even when
     * the view is missing, so the chain ends only through removeMessages or a finishing activity.
     */
    private void rotateProgressImage() {
        ImageView imageLoading = (ImageView) findViewById(R_id("com_ralverio_companionutil_id_phone_loading_image_view"));
        if (imageLoading != null) {
            // Decoded on first use and kept for all later frames.
            if (mLoadingBitmap == null) {
                mLoadingBitmap = BitmapFactory.decodeResource(getResources(), R_drawable("companionutil_drawable_podracer_loading_blue"));
            }
            int w = mLoadingBitmap.getWidth();
            int h = mLoadingBitmap.getHeight();
            float px = imageLoading.getWidth();
            float py = imageLoading.getHeight();

            Matrix matrix = new Matrix();
            // The pivot is given in bitmap coordinates because rotation is applied before the
            // scale, so the image turns in place.
            matrix.postRotate(mDegree, (w / 2.0f), (h / 2.0f));
            matrix.postScale((px / w), (py / h));
            mDegree = (mDegree + PROGRESS_ROTATE_DEGREE);

            // setImageMatrix only takes effect with the MATRIX scale type.
            imageLoading.setScaleType(ImageView.ScaleType.MATRIX);
            imageLoading.setImageMatrix(matrix);
        }
        this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(MSG_PROGRESS_TIMER), PROGRESS_TIMER);
    }

    /**
     * UNKNOWN maps to the OAUTH detail, so a failure before any phase starts is reported as an
     * OAuth failure.
     */
    private int getErrorDetail() {
        int ret;
        switch (this.mMode) {
            case OAUTH:
                ret = CompanionUtilResult.ERROR_DETAIL_SIGNIN_OAUTH_GENERIC;
                break;
            case LOGIN:
                ret = CompanionUtilResult.ERROR_DETAIL_SIGNIN_LOGIN_GENERIC;
                break;
            default:
                ret = CompanionUtilResult.ERROR_DETAIL_SIGNIN_OAUTH_GENERIC;
                break;
        }
        return ret;
    }

    /**
     * A non-zero HTTP status wins and is combined with the server code by phase; otherwise the
     * result's own reason code is stored unchanged.
     */
    private void setPsnError(CompanionUtilNpAccountManagerResult result) {
        int errorReasonCode = result.getReasonCode();
        int httpStatusCode = result.getVersaErrorHttpStatusCode();
        int serverErrorCode = result.getVersaErrorCode();
        if (httpStatusCode != 0) {
            setPsnError(httpStatusCode, serverErrorCode);
            return;
        }
        this.mPsnError = errorReasonCode;
    }

    private void setPsnError(int httpStatusCode, int serverErrorCode) {
        // LOGIN uses the server-error mapping, while OAUTH and UNKNOWN use the auth-server
        // mapping, so the same status and code can give different values depending on phase.
        switch (this.mMode) {
            case LOGIN:
                this.mPsnError = CompanionUtilSceServerError.SCE_SERVER_ERROR_SERVER_JSON_CODE(serverErrorCode, httpStatusCode);
                return;
            default:
                this.mPsnError = CompanionUtilSceServerError.SCE_AUTH_SERVER_ERROR_SERVER_JSON_CODE(serverErrorCode, httpStatusCode);
                return;
        }
    }

    private void setPsnError(int errorCode) {
        this.mPsnError = errorCode;
    }

    private int getPsnError() {
        return this.mPsnError;
    }

    /**
     * All cleanup is guarded by mSessionServiceIf, which is cleared at the end, so repeat calls
     * from onPause and onDestroy do nothing.
     */
    private void terminate() {
        if (this.mSessionServiceIf != null) {
            if (this.mAccountLoadTask != null) {
                this.mAccountLoadTask.cancel(true);
                this.mAccountLoadTask = null;
            }
            if (this.mFailDialog != null) {
                this.mFailDialog.dismiss();
                this.mFailDialog = null;
            }
            // Only the OAUTH phase has a pending OAuth request; in LOGIN the task cancel above
            // covers the work in flight.
            if (this.mMode == Mode.OAUTH) {
                this.mOAuthClient.cancel();
            }
            this.mSessionServiceIf.unregisterCallback(this);
            // Unbinding a connection that is not bound throws IllegalArgumentException; clearing
            // the field below keeps this from running twice.
            unbindService(this.mConnection);
            this.mSessionServiceIf = null;
        }
    }

    private void onErrorOccurred(boolean isSignout) {
        String message = getResources().getString(R_string("com_ralverio_companionutil_msg_error_occurred")) + "\n";
        // Appends the error as eight upper-case hex digits. For example, mPsnError 255 gives
        // "(C-000000FF)", and a negative code prints its two's-complement form, so -1 gives
        // "(C-FFFFFFFF)".
        onErrorOccurred(message + "(C-" + String.format(Locale.ENGLISH, "%08x", Integer.valueOf(getPsnError())).toUpperCase(Locale.ENGLISH) + ")", isSignout);
    }

    private void onErrorOccurred(String message, final boolean isSignout) {
        // Only one dialog at a time; a second error while one is showing is dropped.
        if (this.mFailDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CompanionUtil_Theme_DialogAlert);
            builder.setMessage(message);
            // OK and cancel behave the same: clear the dialog, then either restart as another user
            // or finish with result 3, the phase detail and the current error code.
            builder.setPositiveButton(getResources().getString(R_string("com_ralverio_companionutil_msg_ok")), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (CompanionUtilSigninActivity.this.mFailDialog != null) {
                        CompanionUtilSigninActivity.this.mFailDialog.dismiss();
                        CompanionUtilSigninActivity.this.mFailDialog = null;
                    }
                    if (isSignout) {
                        CompanionUtilSigninActivity.this.doSigninAsAnotherUserProcess();
                        return;
                    }
                    CompanionUtilSigninActivity.this.finishResult(3, CompanionUtilSigninActivity.this.getErrorDetail(), CompanionUtilSigninActivity.this.getPsnError());
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (CompanionUtilSigninActivity.this.mFailDialog != null) {
                        CompanionUtilSigninActivity.this.mFailDialog.dismiss();
                        CompanionUtilSigninActivity.this.mFailDialog = null;
                    }
                    if (isSignout) {
                        CompanionUtilSigninActivity.this.doSigninAsAnotherUserProcess();
                        return;
                    }
                    CompanionUtilSigninActivity.this.finishResult(3, CompanionUtilSigninActivity.this.getErrorDetail(), CompanionUtilSigninActivity.this.getPsnError());
                }
            });
            // Showing a dialog on a finishing activity is skipped, and mFailDialog stays null.
            if (!isFinishing()) {
                this.mFailDialog = builder.show();
            }
        }
    }

    /**
     * Result codes used: -1 on success, 0 for cancel or a refused launch, 3 after the error
     * dialog, 6 when permissions are missing. returnCode is both the setResult code and the data's
     * error field.
     */
    private void finishResult(int returnCode, int detailError, int psnError) {
        CompanionUtilLogUtil.i(TAG, "finishResult");
        Intent intent = new Intent();
        CompanionUtilSigninData signinData = new CompanionUtilSigninData();
        signinData.setError(returnCode);
        signinData.setDetailError(detailError);
        signinData.setPsnError(psnError);
        intent.putExtra("SigninData", signinData);
        setResult(returnCode, intent);
        finish();
    }

    private void doSignin() {
        try {
            // An ActivityNotFoundException from either path leads to the error dialog with code 0,
            // which shows "(C-00000000)".
            if (this.mRequestCode == CompanionUtilManager.REQUEST_SIGNIN_AS_ANOTHER_USER) {
                doSigninAsAnotherUserProcess();
            } else {
                doSigninProcess();
            }
        } catch (ActivityNotFoundException e) {
            CompanionUtilLogUtil.e(TAG, "doSignin: No Activity");
            setPsnError(0);
            onErrorOccurred(false);
        }
    }

    private void doSigninProcess() {
        this.mMode = Mode.OAUTH;
        // Client id and secret come from the initial-info store. The outcome arrives in
        // mSigninCallback, and exceptions raised while starting arrive in
        // mSigninExceptionCallback.
        this.mOAuthClient.signin(CompanionUtilStoreInitialInfo.getInstance().getClientId(), CompanionUtilStoreInitialInfo.getInstance().getClientSecret(), this.mSigninCallback, this.mSigninExceptionCallback);
    }

    private void doSigninAsAnotherUserProcess() {
        // The service may already be gone after terminate; the local stores are cleared either
        // way.
        if (this.mSessionServiceIf != null) {
            CompanionUtilLogUtil.d(TAG, "doSigninAsAnotherUserProcess SERVICE_COMMAND_FORCE_CLOSE");
            this.mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_FORCE_CLOSE, null);
        }
        CompanionUtilStoreToken.getInstance().clear();
        CompanionUtilStoreAccount.getInstance().clear();
        CompanionUtilOAuthClient.clearDigest(getApplicationContext());
        // Stays in another-user mode, so a later doSignin also takes this path.
        this.mRequestCode = CompanionUtilManager.REQUEST_SIGNIN_AS_ANOTHER_USER;
        this.mMode = Mode.OAUTH;
        this.mOAuthClient.signinWithAnotherUser(CompanionUtilStoreInitialInfo.getInstance().getClientId(), CompanionUtilStoreInitialInfo.getInstance().getClientSecret(), this.mSigninCallback, this.mSigninExceptionCallback);
    }

    private void doAfterSigninProcess(CompanionUtilOAuthToken token) {
        this.mMode = Mode.LOGIN;
        // A new task is made each time because an AsyncTask can run only once; terminate cancels
        // the current one.
        this.mAccountLoadTask = new AccountLoadTask();
        this.mAccountLoadTask.execute(new CompanionUtilOAuthToken[]{token});
    }

    private class AccountLoadTask extends AsyncTask<CompanionUtilOAuthToken, Void, CompanionUtilAccount> {

        private final String TAG = AccountLoadTask.class.getSimpleName();

        private CompanionUtilOAuthToken token;
        /**
         * Set true only for HTTP response errors, so dismissing that dialog restarts as another
         * user, while network and other I/O failures just finish.
         */
        private boolean signoutOnFailure;

        AccountLoadTask() {
        }

        @Override
        protected CompanionUtilAccount doInBackground(CompanionUtilOAuthToken... params) {
            CompanionUtilLogUtil.i(this.TAG, "doInBackground");
            CompanionUtilAccount account = null;
            try {
                this.signoutOnFailure = false;
                this.token = params[0];
                account = CompanionUtilSigninActivity.this.mAccountClient.getAccount(this.token.accessToken);
            } catch (UnknownHostException e) {
                CompanionUtilLogUtil.w(this.TAG, e.getClass() + " : " + e.getMessage());
                CompanionUtilSigninActivity.this.setPsnError(-2131228665);
            } catch (SocketException e) {
                CompanionUtilLogUtil.w(this.TAG, e.getClass() + " : " + e.getMessage());
                CompanionUtilSigninActivity.this.setPsnError(-2131228666);
            } catch (SocketTimeoutException e) {
                CompanionUtilLogUtil.w(this.TAG, e.getClass() + " : " + e.getMessage());
                CompanionUtilSigninActivity.this.setPsnError(-2131228668);
            } catch (CompanionUtilHttpResponseLoginException hre) {
                CompanionUtilLogUtil.w(this.TAG, hre.getClass() + " : " + hre.getMessage());
                this.signoutOnFailure = true;
                CompanionUtilSigninActivity.this.setPsnError(hre.getStatusCode(), hre.getErrorCode());
            } catch (CompanionUtilHttpResponseException hre) {
                CompanionUtilLogUtil.w(this.TAG, hre.getClass() + " : " + hre.getMessage());
                this.signoutOnFailure = true;
                CompanionUtilSigninActivity.this.setPsnError(hre.getStatusCode(), hre.getErrorCode());
            } catch (IOException e) {
                CompanionUtilLogUtil.w(this.TAG, e.getClass() + " : " + e.getMessage());
                CompanionUtilSigninActivity.this.setPsnError(CompanionUtilResult.ERROR_DETAIL_INTERNAL_ERROR);
            }
            return account;
        }

        protected void onCancelled() {
            CompanionUtilLogUtil.i(this.TAG, "onCancelled");
        }

        protected void onPostExecute(CompanionUtilAccount result) {
            CompanionUtilLogUtil.i(this.TAG, "onPostExecute:" + result);
            if (result == null) {
                // Without a network connection the dialog never leads to another-user sign-in,
                // even after a server error.
                if (CompanionUtilManager.isNetworkConnected(CompanionUtilSigninActivity.this.getApplicationContext())) {
                    CompanionUtilSigninActivity.this.onErrorOccurred(this.signoutOnFailure);
                } else {
                    CompanionUtilSigninActivity.this.onErrorOccurred(false);
                }
            } else {
                CompanionUtilStoreToken storeToken = CompanionUtilStoreToken.getInstance();
                CompanionUtilStoreAccount storeAccount = CompanionUtilStoreAccount.getInstance();
                // If a stored account has a different id, the user is switched instead of saving.
                // With no stored id, the result is saved as the first sign-in.
                if (storeAccount.getmAccountId() != null && !storeAccount.getmAccountId().equals(result.mAccountId)) {
                    // stored account differs from the one just loaded
                    CompanionUtilSigninActivity.this.doSigninAsAnotherUserProcess();
                    return;
                }
                // Token, digest and account are saved before finishing with -1, so they are in
                // place when the caller receives the result.
                storeToken.setToken(this.token);
                CompanionUtilOAuthClient.setDigest(CompanionUtilSigninActivity.this.getApplicationContext(), this.token.digest);
                storeAccount.setAccount(result);
                CompanionUtilSigninActivity.this.finishResult(-1, 0, 0);
            }
        }
    }

    /**
     * Three outcomes: with all permissions held, set up and sign in. If enableRuntimePermission
     * allows it, ask and continue in onRequestPermissionsResult. Otherwise finish with result 6.
     */
    private void preparePermissions() {
        Set<String> permissions = this.mOAuthClient.getRequiredRuntimePermissions(this);
        if (CompanionUtilRuntimePermissionUtils.checkSelfPermissions(this, permissions)) {
            this.mOAuthClient.setup(this);
            doSignin();
        } else if (CompanionUtilRuntimePermissionUtils.enableRuntimePermission(this)) {
            CompanionUtilRuntimePermissionUtils.requestPermissions(this, permissions, REQUEST_PERMISSION_FOR_SIGNIN);
        } else {
            this.finishResult(6, getErrorDetail(), 0);
        }
    }
}
