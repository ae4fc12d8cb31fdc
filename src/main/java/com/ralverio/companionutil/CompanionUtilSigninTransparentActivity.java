/*
 * Runs a sign-in with no visible form: binding to the session service starts the flow, and once it
 * connects the OAuth client's runtime permissions are checked before a silent OAuth sign-in is
 * tried. A returned token whose digest matches the stored one is used by a background task to load
 * the account, and the token, digest and account stores are then updated. When the silent path
 * needs UI or a different account turns up, CompanionUtilSigninActivity is started with the result
 * forwarded and this activity finishes. Failures record a numeric code in mPsnError, show a dialog
 * with that code, and finish with a CompanionUtilSigninData result. mMode tracks the running
 * stage, which picks both the error detail and how server errors are encoded.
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

/**
 * Registers with the session service as its callback but ignores results arriving there; the
 * sign-in itself runs through the OAuth client and AccountLoadTask.
 */
public class CompanionUtilSigninTransparentActivity extends CompanionUtilBaseLegacyActivity implements
        ICompanionUtilSessionServiceCallback, ActivityCompat.OnRequestPermissionsResultCallback {

    private final static String TAG = CompanionUtilSigninTransparentActivity.class.getSimpleName();

    /**
     * 12 degrees per 40 ms tick gives 30 ticks per full turn, so the loading image turns once
     * every 1200 ms.
     */
    private final static int PROGRESS_ROTATE_DEGREE = 12;
    private final static int PROGRESS_TIMER         = 40;
    /**
     * The only message this activity's handler acts on; every other what value is ignored.
     */
    private final static int MSG_PROGRESS_TIMER     = 1;

    /**
     * Passed to the permission request and matched in onRequestPermissionsResult, where any other
     * request code is ignored.
     */
    private final static int REQUEST_PERMISSION_FOR_SIGNIN = 100;

    /**
     * Stage of the sign-in: OAUTH while the silent token request runs and LOGIN while the account
     * is loaded. It returns to UNKNOWN before handing off to the sign-in activity.
     */
    private enum Mode {
        UNKNOWN, OAUTH, LOGIN,
    }

    // Member variables
    private final MyHandler mHandler = new MyHandler(this);
    /**
     * Null until onServiceConnected, and null again after terminate or a disconnect; terminate
     * does its cleanup only while this is set.
     */
    private ICompanionUtilSessionService mSessionServiceIf;
    private CompanionUtilOAuthClient mOAuthClient;
    private CompanionUtilAccountClient mAccountClient;
    /**
     * Kept so terminate can cancel a running account load.
     */
    private AccountLoadTask mAccountLoadTask;
    /**
     * At most one error dialog exists at a time; onErrorOccurred does nothing while this is
     * non-null.
     */
    private AlertDialog mFailDialog;

    /**
     * Read by getErrorDetail and setPsnError(int, int), so it has to be set before each stage
     * starts.
     */
    private Mode mMode       = Mode.UNKNOWN;
    /**
     * Always one of the four accepted sign-in codes after onCreate, because unknown values fall
     * back to REQUEST_SIGNIN.
     */
    private int mRequestCode = 0;

    /**
     * Last recorded error; shown in hex in the error dialog and returned as the psnError of the
     * result.
     */
    private int mPsnError = 0;

    /**
     * Grows by 12 each tick and is never wrapped, for example 0, 12, 24, …
     */
    private float mDegree = 0.0f;
    /**
     * Decoded on the first tick that finds the image view and reused afterwards.
     */
    private Bitmap mLoadingBitmap;

    /**
     * True only for type 0, the only case that sets a layout; otherwise the rotation loop stops at
     * its first tick.
     */
    private boolean mShowIndicator = false;

    /* **********************************************************************************************
     * Activity lifecycle
     * ********************************************************************************************
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CompanionUtilLogUtil.v(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Requesting a window feature has to happen before setContentView, which runs further
        // down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mOAuthClient = CompanionUtilOAuthClient.INSTANCE;
        mAccountClient = new CompanionUtilAccountClient(new CompanionUtilNpConfig().getNpName(this));

        // An unlisted code, for example one meant for another screen, is replaced by
        // REQUEST_SIGNIN.
        int requestCode = getIntent().getIntExtra("request_code", CompanionUtilManager.REQUEST_SIGNIN);
        switch (requestCode) {
            case CompanionUtilManager.REQUEST_SIGNIN:
            case CompanionUtilManager.REQUEST_SIGNIN_AS_ANOTHER_USER:
                // fall-through
            case CompanionUtilManager.REQUEST_SIGNIN_TRANSPARENT:
            case CompanionUtilManager.REQUEST_SIGNIN_TRANSPARENT_WITHOUT_FORM:
                mRequestCode = requestCode;
                break;
            default:
                mRequestCode = CompanionUtilManager.REQUEST_SIGNIN;
                break;
        }

        // Started with data: finish immediately
        if (getIntent().getData() != null) {
            // Returning before bindService leaves mSessionServiceIf null, so the terminate calls
            // that follow have nothing to unbind.
            finishResult(0, CompanionUtilResult.ERROR_DETAIL_INTERNAL_ERROR, 0);
            return;
        }

        // Bind to the session service
        Intent sessionServiceIntent = new Intent(this, CompanionUtilSessionService.class);
        // Nothing starts the sign-in here: mConnection.onServiceConnected runs once the service is
        // bound and calls preparePermissions.
        bindService(sessionServiceIntent, mConnection, Context.BIND_AUTO_CREATE);

        int authType = getIntent().getIntExtra("type", 0);
        if (getIntent().getBooleanExtra("hasStatusBarColor", false)) {
            setStatusBarTransparentColor();
        }

        // Any type other than 0 sets no content view, so the activity stays see-through and shows
        // no indicator.
        switch (authType) {
            case 0:
                // Show the loading indicator
                mShowIndicator = true;
                setContentView(R_layout("companionutil_layout_activity_signin_transparent"));
                break;
            default:
                // Nothing to do
                break;
        }
    }

    @Override
    protected void onPause() {
        CompanionUtilLogUtil.v(TAG, "onPause");
        super.onPause();

        // Cleaning up here releases the service and task as soon as finish is called. terminate
        // clears mSessionServiceIf, so the second call from onDestroy does nothing.
        if (isFinishing()) {
            terminate();
        }
    }

    @Override
    protected void onStop() {
        CompanionUtilLogUtil.v(TAG, "onStop");
        super.onStop();

        // Stops the rotation loop while the activity is not visible; onStart starts it again.
        mHandler.removeMessages(MSG_PROGRESS_TIMER);
    }

    @Override
    protected void onStart() {
        CompanionUtilLogUtil.v(TAG, "onStart");
        super.onStart();

        // Removing first keeps repeated onStart calls from running two tick chains at twice the
        // speed.
        mHandler.removeMessages(MSG_PROGRESS_TIMER);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PROGRESS_TIMER), PROGRESS_TIMER);
    }

    @Override
    protected void onDestroy() {
        CompanionUtilLogUtil.v(TAG, "onDestroy");
        super.onDestroy();

        mHandler.removeMessages(MSG_PROGRESS_TIMER);

        // Covers a destroy that did not pass through onPause with isFinishing true.
        terminate();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back on key down finishes with result 0 and all-zero details. Returning false keeps
        // super from running its own back handling for that event.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    finishResult(0, 0, 0);
                    return false;
                default:
                    break; // Nothing to do
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public void onButtonCancelClick(View v) {
        CompanionUtilLogUtil.d(TAG, "onButtonCancelClick");
        // Same outcome as the Back key: result 0 with zero error detail and psn error.
        finishResult(0, 0, 0);
    }

    /* **********************************************************************************************
     * Implement of ICompanionUtilSessionServiceCallback
     * ********************************************************************************************
     */

    @Override
    public void onResultReady(int requestCode, Object recvObj) {
        // The sign-in flow does not depend on service results, so they are only logged.
        CompanionUtilLogUtil.i(TAG, "onResultReady recv[" + requestCode + "]");

        // Nothing to do
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // isGranted decides the outcome; isWithNeverAsk is only logged.
        boolean isGranted = CompanionUtilRuntimePermissionUtils.verifyPermissions(grantResults);
        boolean isWithNeverAsk = CompanionUtilRuntimePermissionUtils.isAlreadySetNeverAskAgain(this, permissions);

        CompanionUtilLogUtil.i(TAG, "onRequestPermissionsResult[" + requestCode + "][" + isGranted + "][" + isWithNeverAsk + "]");

        if (requestCode == REQUEST_PERMISSION_FOR_SIGNIN) {
            // The granted path matches the one preparePermissions takes when permissions are
            // already held. The denial finishes with result 6, and because mMode is still UNKNOWN
            // the detail is the OAuth generic one.
            if (isGranted) {
                mOAuthClient.setup(this);
                doSignin();
            } else {
                finishResult(6,
                        getErrorDetail(),
                        0);
            }
        }
    }

    /* **********************************************************************************************
     * Handler Message Method
     * ********************************************************************************************
     */

    private void rotateProgressImage() {
        // Returning without scheduling the next tick ends the loop for good when no indicator is
        // shown.
        if (mShowIndicator == false) {
            return;
        }

        ImageView imageView = (ImageView) findViewById(
                R_id("com_ralverio_companionutil_id_phone_loading_image_view"));

        // If the view cannot be found, no frame is drawn but the next tick is still scheduled.
        if (imageView != null) {
            if (mLoadingBitmap == null) {
                mLoadingBitmap = BitmapFactory.decodeResource(getResources(),
                        R_drawable("companionutil_drawable_podracer_loading_blue"));
            }

            int bitmapWidth = mLoadingBitmap.getWidth();
            int bitmapHeight = mLoadingBitmap.getHeight();

            float imageWidth = imageView.getWidth();
            float imageHeight = imageView.getHeight();

            Matrix matrix = new Matrix();
            // The rotation pivots on the bitmap centre in bitmap coordinates, and the scaling
            // comes after it. For example, a 100x100 bitmap in a 200x200 view turns around (50,50)
            // and is then scaled by 2 to fill the view.
            matrix.postRotate(mDegree, bitmapWidth / 2.0f, bitmapHeight / 2.0f);
            matrix.postScale(imageWidth / bitmapWidth, imageHeight / bitmapHeight);

            mDegree = (mDegree + PROGRESS_ROTATE_DEGREE);

            // MATRIX scale type is needed, otherwise the view ignores the image matrix.
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setImageMatrix(matrix);
        }

        // Set next timer
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PROGRESS_TIMER), PROGRESS_TIMER);
    }

    /* **********************************************************************************************
     * Private Method
     * ********************************************************************************************
     */

    private int getErrorDetail() {
        // UNKNOWN, and any other mode, keeps the OAuth generic detail.
        int retVal = CompanionUtilResult.ERROR_DETAIL_SIGNIN_OAUTH_GENERIC;

        switch (mMode) {
            case LOGIN:
                retVal = CompanionUtilResult.ERROR_DETAIL_SIGNIN_LOGIN_GENERIC;
                break;
            case OAUTH:
                retVal = CompanionUtilResult.ERROR_DETAIL_SIGNIN_OAUTH_GENERIC;
                break;
            case UNKNOWN:
                // fall-through
            default:
                break;
        }

        return retVal;
    }

    /**
     * A non-zero HTTP status takes priority and is encoded according to mMode. Otherwise the
     * reason code is stored unchanged, for example status 0 with reason code 5 stores 5.
     */
    private void setPsnError(CompanionUtilNpAccountManagerResult result) {
        int reasonCode = result.getReasonCode();
        int httpStatus = result.getVersaErrorHttpStatusCode();
        int errorCode = result.getVersaErrorCode();

        if (httpStatus != 0) {
            setPsnError(httpStatus, errorCode);
        } else {
            mPsnError = reasonCode;
        }
    }

    private void setPsnError(int httpStatus, int errorCode) {
        // Only LOGIN uses the server encoding; OAUTH and UNKNOWN both use the auth-server
        // encoding.
        switch (mMode) {
            case LOGIN:
                mPsnError = CompanionUtilSceServerError.SCE_SERVER_ERROR_SERVER_JSON_CODE(errorCode, httpStatus);
                break;
            case OAUTH:
                mPsnError = CompanionUtilSceServerError.SCE_AUTH_SERVER_ERROR_SERVER_JSON_CODE(errorCode,
                        httpStatus);
                break;
            case UNKNOWN:
                // fall-through
            default:
                mPsnError = CompanionUtilSceServerError.SCE_AUTH_SERVER_ERROR_SERVER_JSON_CODE(errorCode,
                        httpStatus);
                break;
        }
    }

    private void setPsnError(int psnError) {
        mPsnError = psnError;
    }

    private int getPsnError() {
        return mPsnError;
    }

    /**
     * Cleanup order: cancel the account load, close the dialog, cancel the OAuth client only in
     * OAUTH mode, then unregister and unbind. Clearing mSessionServiceIf at the end makes a second
     * call do nothing.
     */
    private void terminate() {
        if (mSessionServiceIf != null) {
            if (mAccountLoadTask != null) {
                mAccountLoadTask.cancel(true);
                mAccountLoadTask = null;
            }

            if (mFailDialog != null) {
                mFailDialog.dismiss();
                mFailDialog = null;
            }

            if (mMode == Mode.OAUTH) {
                mOAuthClient.cancel();
            }

            mSessionServiceIf.unregisterCallback(this);
            unbindService(mConnection);
            mSessionServiceIf = null;
        }
    }

    private void onErrorOccurred(boolean isSignout) {
        // Appends the code as eight hex digits in upper case. For example, 0x1f gives
        // "(C-0000001F)", and a negative int such as -1 prints its two's complement,
        // "(C-FFFFFFFF)".
        final String kFmtErr = "(C-%08x)";
        String errMessage = getResources().getString(
                R_string("com_ralverio_companionutil_msg_error_occurred")) + "\n";

        errMessage += String.format(Locale.ENGLISH, kFmtErr, getPsnError()).toUpperCase(Locale.ENGLISH);

        onErrorOccurred(errMessage, isSignout);
    }

    private void onErrorOccurred(String message, final boolean isSignout) {
        // A second error that arrives while a dialog is up is dropped; the first dialog decides
        // the outcome.
        if (mFailDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this,
                    R.style.CompanionUtil_Theme_DialogAlert);

            // 3. Set Message Text
            builder.setMessage(message);

            // 4. Add Positive Button
            builder.setPositiveButton(getResources().getString(R_string(
                    "com_ralverio_companionutil_msg_ok")),
                    new DialogInterface.OnClickListener() {
                        // OK closes the dialog and either restarts the sign-in as another user or
                        // finishes with result 3, the stage detail and the recorded psn error.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Close Message
                            if (mFailDialog != null) {
                                mFailDialog.dismiss();
                                mFailDialog = null;
                            }

                            // Action
                            if (isSignout) {
                                doSigninAsAnotherUserProcess();
                            } else {
                                finishResult(3,
                                        getErrorDetail(),
                                        getPsnError());
                            }
                        }
                    });

            // Dialog class can cancel automatically
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                // Cancelling the dialog, for example with Back, leads to the same outcome as OK.
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Close Message
                    if (mFailDialog != null) {
                        mFailDialog.dismiss();
                        mFailDialog = null;
                    }

                    // Action
                    if (isSignout) {
                        doSigninAsAnotherUserProcess();
                    } else {
                        finishResult(
                                3,
                                getErrorDetail(),
                                getPsnError());
                    }
                }
            });

            // 5. Show alert
            if (!isFinishing()) {
                mFailDialog = builder.show();
            }
        }
    }

    /**
     * errorCode is used as both the activity result code and the error in SigninData: -1
     * (RESULT_OK) on success, 0 (RESULT_CANCELED) on cancel, and 3, 6 or 7 for failures.
     */
    private void finishResult(
            int errorCode,
            int errorDetail,
            int psnError) {
        CompanionUtilLogUtil.i(TAG, "finishResult");

        Intent resultIntent = new Intent();
        CompanionUtilSigninData data = new CompanionUtilSigninData();

        data.setError(errorCode);
        data.setDetailError(errorDetail);
        data.setPsnError(psnError);

        resultIntent.putExtra("SigninData", data);
        setResult(errorCode, resultIntent);
        finish();
    }

    private void doSignin() {
        try {
            // Signing in as another user skips the silent attempt and goes straight to the full
            // sign-in screen.
            if (mRequestCode == CompanionUtilManager.REQUEST_SIGNIN_AS_ANOTHER_USER) {
                // requires getting new token
                doSigninAsAnotherUserProcess();
            } else {
                doSigninProcessWithNoDisplay();
            }
        } catch (ActivityNotFoundException e) {
            CompanionUtilLogUtil.e(TAG, "doSignin: No Activity");
            setPsnError(0);
            onErrorOccurred(false);
        }
    }

    private void doSigninProcess() {
        // Unless the request code is 264, this hands off to the sign-in activity with code 261 and
        // finishes. Resetting mMode stops terminate from cancelling the OAuth client. With 264 the
        // activity finishes with result 7 instead.
        if (mRequestCode != 264) {
            mMode = Mode.UNKNOWN;
            launchActivity(261);
            finish();
        } else {
            finishResult(7,
                    CompanionUtilResult.ERROR_DETAIL_SIGNIN_OAUTH_GENERIC, 0);
        }
    }

    private void doSigninAsAnotherUserProcess() {
        // Same pattern as doSigninProcess but uses request code 262; with 264 it finishes with
        // result 7.
        if (mRequestCode != 264) {
            mMode = Mode.UNKNOWN;
            launchActivity(262);
            finish();
        } else {
            finishResult(7,
                    CompanionUtilResult.ERROR_DETAIL_SIGNIN_OAUTH_GENERIC, 0);
        }
    }

    private void doSigninProcessWithNoDisplay() {
        // Set before the call so that errors reported through either callback use the OAuth
        // encoding, and so terminate cancels the client.
        mMode = Mode.OAUTH;
        mOAuthClient.signinWithNoDisplay(
                CompanionUtilStoreInitialInfo.getInstance().getClientId(),
                CompanionUtilStoreInitialInfo.getInstance().getClientSecret(),
                mSigninCallback,
                mSigninExceptionCallback);
    }

    private void doAfterSigninProcess(CompanionUtilOAuthToken token) {
        // LOGIN is set before the task starts, so HTTP errors from the account fetch are encoded
        // with the server variant.
        mMode = Mode.LOGIN;
        mAccountLoadTask = new AccountLoadTask();
        mAccountLoadTask.execute(token);
    }

    private void launchActivity(int requestCode) {
        Intent returnIntent = new Intent(this, CompanionUtilSigninActivity.class);
        // FORWARD_RESULT passes the started activity's result to this activity's caller, which is
        // why callers can finish right after launching.
        returnIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        returnIntent.putExtra("request_code", requestCode);
        startActivity(returnIntent);
    }

    /* **********************************************************************************************
     * RuntimePermission
     * ********************************************************************************************
     */

    private void preparePermissions() {
        // Manage Permission
        Set<String> permissions = mOAuthClient.getRequiredRuntimePermissions(this);

        // Three outcomes: permissions already held lead to setup and sign-in, a runtime request
        // waits for onRequestPermissionsResult, and if neither is possible the activity finishes
        // with result 6.
        if (!CompanionUtilRuntimePermissionUtils.checkSelfPermissions(this, permissions)) {
            if (CompanionUtilRuntimePermissionUtils.enableRuntimePermission(this)) {
                CompanionUtilRuntimePermissionUtils.requestPermissions(this,
                    permissions, REQUEST_PERMISSION_FOR_SIGNIN);

                return;
            }

            // fall-through
            finishResult(6,
                    getErrorDetail(),
                    0);
        } else {
            mOAuthClient.setup(this);
            doSignin();
        }
    }

    /* **********************************************************************************************
     * Inner class(Property, ServiceConnection, InnerClass)
     * ********************************************************************************************
     */

    private static class MyHandler extends Handler {
        /**
         * A weak reference keeps pending delayed ticks from holding on to a destroyed activity; a
         * cleared or finishing activity gets no more ticks.
         */
        private final WeakReference<CompanionUtilSigninTransparentActivity> mActivity;

        private MyHandler(CompanionUtilSigninTransparentActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final CompanionUtilSigninTransparentActivity activity = mActivity.get();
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
                default:
                    break;
            }
        }
    }

    /**
     * Connection to the session service.
     * On connect, registers this activity as callback and prepares the permissions.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            CompanionUtilLogUtil.d(TAG, "onServiceConnected");

            // The cast expects the service's own binder type. A null service stops the flow here:
            // no callback is registered and no sign-in starts.
            mSessionServiceIf = ((CompanionUtilSessionService.SessionServiceBinder) service).getService();
            if (mSessionServiceIf == null) {
                CompanionUtilLogUtil.e(TAG, "getService() is failed");
                return;
            }

            // Registration is undone by terminate or by onServiceDisconnected.
            mSessionServiceIf.registerCallback(CompanionUtilSigninTransparentActivity.this);

            // Ready Permission
            preparePermissions();
        }

        public void onServiceDisconnected(ComponentName className) {
            CompanionUtilLogUtil.d(TAG, "onServiceDisconnected");
            // Only the reference is cleared here; registration and permission checks run again
            // only on a new connection.
            if (mSessionServiceIf != null) {
                mSessionServiceIf.unregisterCallback(CompanionUtilSigninTransparentActivity.this);
                mSessionServiceIf = null;
            }
        }
    };

    private final AccountManagerCallback<Bundle> mSigninCallback = new AccountManagerCallback<Bundle>() {

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            try {
                // Results that arrive after finish has been called are dropped.
                if (isFinishing()) {
                    return;
                }

                CompanionUtilNpAccountManagerResult result = new CompanionUtilNpAccountManagerResult();

                // parse response data
                result.parse(future);

                // A cancelled request finishes with result 0 and no error details.
                if (result.isCanceled()) {
                    finishResult(0,
                            0,
                            0);
                    return;
                }

                // The code is recorded before the outcome checks so that any error dialog below
                // shows it.
                setPsnError(result);

                // When the account manager wants user interaction, the full sign-in screen takes
                // over.
                if (result.getHasIntent()) {
                    CompanionUtilLogUtil.w(TAG, "need to signin with UI");
                    doSigninProcess();
                    return;
                }

                // The closed-service and maintenance cases show a fixed message with no code, and
                // then finish with result 3.
                if (result.isServiceGone()) {
                    // psn closed
                    onErrorOccurred(getResources().getString(
                        R_string("com_ralverio_companionutil_msg_error_psn_closed")), false);
                    return;
                }

                if (result.isMaintenance()) {
                    // maintenance
                    onErrorOccurred(getResources().getString(
                        R_string("com_ralverio_companionutil_msg_error_psn_maintenance")), false);
                    return;
                }

                // The dialog's OK or cancel then leads to signing in as another user instead of
                // finishing.
                if (result.isUnResolvableFailed()) {
                    onErrorOccurred(true);
                    return;
                }

                if (!result.isFailed()) {
                    CompanionUtilOAuthToken token = new CompanionUtilOAuthToken();

                    token.accessToken = result.getAccessToken();
                    token.idToken = result.getIdToken();
                    token.expirationDate = result.getExpirationDate();
                    token.digest = result.getDigest();

                    // A token is used only if its digest matches the stored one; otherwise the
                    // user signs in as another user and the token is dropped.
                    if (CompanionUtilOAuthClient.isMatchDigest(getApplicationContext(), token.digest)) {
                        doAfterSigninProcess(token);
                    } else {
                        doSigninAsAnotherUserProcess();
                    }
                    return;
                } else {
                    // This failure retries the whole sign-in with the SSO types set to 0, and
                    // mMode stays OAUTH.
                    if (result.isLowPowerConsumption()) {
                        final int checkSsoPatterns = 0;
                        CompanionUtilOAuthClient.INSTANCE.changeSsoTypes(checkSsoPatterns);
                        doSignin();
                        return;
                    }

                    // Falls through to the dialog with the code that setPsnError(result) stored.
                    CompanionUtilLogUtil.w(TAG, "signin failed:" + result.toString());
                }
            } catch (AuthenticatorException e) {
                CompanionUtilLogUtil.e(TAG, e.getClass() + ":" + e.getMessage());
                // Each exception stores its own fixed code.
                setPsnError(-2131227389);
            } catch (IOException e) {
                CompanionUtilLogUtil.e(TAG, e.getClass() + ":" + e.getMessage());
                setPsnError(-2131227388);
            }

            // error occurred
            onErrorOccurred(false);
        }
    };

    private final CompanionUtilSigninExceptionCallback mSigninExceptionCallback = new CompanionUtilSigninExceptionCallback() {
        @Override
        public void callbackCall(Exception e) {
            // The generic code applies unless the exception is NameNotFoundException or
            // SecurityException, which each get their own code.
            int errorCode = -2131227387;

            if (e instanceof PackageManager.NameNotFoundException) {
                errorCode = -2131227391;
            } else if (e instanceof SecurityException) {
                errorCode = -2131227390;
            }

            setPsnError(errorCode);

            onErrorOccurred(false);
        }
    };

    /**
     * The account is fetched off the main thread and the result is handled on the main thread;
     * terminate cancels the task.
     */
    private class AccountLoadTask extends AsyncTask<CompanionUtilOAuthToken, Void, CompanionUtilAccount> {
        private final String TAG = AccountLoadTask.class.getSimpleName();

        /**
         * True only when the server answered with an HTTP error, so a failure can lead to signing
         * in as another user. Network and other IO errors leave it false.
         */
        private boolean signoutOnFailure;
        private CompanionUtilOAuthToken token;

        @Override
        protected CompanionUtilAccount doInBackground(CompanionUtilOAuthToken... tokens) {
            CompanionUtilLogUtil.i(TAG, "doInBackground");

            try {
                signoutOnFailure = false;

                // Only the first token is used; it is kept in a field for onPostExecute.
                token = tokens[0];
                return mAccountClient.getAccount(token.accessToken);
            } catch (UnknownHostException e) {
                CompanionUtilLogUtil.w(TAG, e.getClass() + " : " + e.getMessage());
                setPsnError(-2131228665);
            } catch (SocketException e) {
                CompanionUtilLogUtil.w(TAG, e.getClass() + " : " + e.getMessage());
                setPsnError(-2131228666);
            } catch (SocketTimeoutException e) {
                CompanionUtilLogUtil.w(TAG, e.getClass() + " : " + e.getMessage());
                setPsnError(-2131228668);
            } catch (CompanionUtilHttpResponseLoginException e) {
                // Both HTTP exception branches do the same thing: set signoutOnFailure and encode
                // status and error code with the LOGIN variant.
                CompanionUtilLogUtil.w(TAG, e.getClass() + " : " + e.getMessage());
                signoutOnFailure = true;
                setPsnError(e.getStatusCode(), e.getErrorCode());
            } catch (CompanionUtilHttpResponseException e) {
                CompanionUtilLogUtil.w(TAG, e.getClass() + " : " + e.getMessage());
                signoutOnFailure = true;
                setPsnError(e.getStatusCode(), e.getErrorCode());
            } catch (IOException e) {
                CompanionUtilLogUtil.w(TAG, e.getClass() + " : " + e.getMessage());
                // Other IO errors store the internal-error detail value as the psn code.
                setPsnError(CompanionUtilResult.ERROR_DETAIL_INTERNAL_ERROR);
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            CompanionUtilLogUtil.i(TAG, "onCancelled");
        }

        @Override
        protected void onPostExecute(CompanionUtilAccount result) {
            CompanionUtilLogUtil.i(TAG, "onPostExecute:" + result);

            if (result == null) {
                // When offline the dialog always finishes with result 3, even after an HTTP error.
                if (CompanionUtilManager.isNetworkConnected(getApplicationContext())) {
                    onErrorOccurred(signoutOnFailure);
                } else {
                    onErrorOccurred(false);
                }
            } else {
                CompanionUtilStoreToken storeToken = CompanionUtilStoreToken.getInstance();
                CompanionUtilStoreAccount storeAccount = CompanionUtilStoreAccount.getInstance();

                // ignore different account.
                if (storeAccount.getmAccountId() == null
                    || storeAccount.getmAccountId().equals(result.mAccountId)) {
                    storeToken.setToken(token);
                    CompanionUtilOAuthClient.setDigest(getApplicationContext(), token.digest);
                    storeAccount.setAccount(result);

                    finishResult(-1,
                            0,
                            0);
                } else {
                    doSigninAsAnotherUserProcess();
                }
            }
        }
    }
}
