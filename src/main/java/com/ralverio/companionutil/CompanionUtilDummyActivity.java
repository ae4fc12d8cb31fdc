/*
 * Invisible routing activity: onCreate reads request_code from the launching intent and either
 * forwards a sign-in or authorization request to the matching screen, echoes a result back after a
 * short delay, or, for a session resume, binds the session service. Once the service connects, the
 * resume flow chains child screens through startActivityForResult, and onActivityResult uses the
 * COMMAND_* request codes to move between sign-in, discovery and connecting. Results that arrive
 * before the binding exists are parked in mActivityResult and replayed from onServiceConnected.
 * Exit paths set a result carrying server, sign-in or authorization-code data before finishing.
 */
package com.ralverio.companionutil;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * @class CompanionUtilDummyActivity.<br>
 *
 * Invisible activity that routes session resume, sign-in and authorization requests.
 */
public class CompanionUtilDummyActivity extends CompanionUtilBaseLegacyActivity
        implements ICompanionUtilSessionServiceCallback {
    private static final String TAG = CompanionUtilDummyActivity.class.getSimpleName();

    /**
     * Request codes for the child screens; onActivityResult switches on them to decide the next
     * step of the resume flow.
     */
    private static final int COMMAND_SIGNIN = 1;
    private static final int COMMAND_DISCOVERY = 2;
    private static final int COMMAND_CONNECT = 3;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected or onDestroy; while it is
     * null, onActivityResult cannot act and queues the result instead.
     */
    private ICompanionUtilSessionService mSessionServiceIf = null;
    /**
     * The request_code extra from the launching intent; setNoNetworkResultAndFinish uses it to
     * choose which kind of result object to return.
     */
    private int mRequestCode = 0;
    /**
     * Console data carried through the resume flow: taken from the launch intent, replaced by
     * discovery or connecting results, and returned by setResultAndFinish.
     */
    private CompanionUtilServerData mServerData = null;

    /**
     * Becomes true only in finishDelayed; until then dispatchKeyEvent swallows the back key.
     */
    private boolean mOnFinishDelayed = false;

    private AlertDialog mAlertDialog = null;

    /*
     * Activity Lifecycle
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CompanionUtilLogUtil.d(TAG, "onCreate start");

        // A recreated instance finishes at once rather than routing the original request a second
        // time.
        if (savedInstanceState != null) {
            finish();
            return;
        }

        boolean hasStatusBarColor = getIntent().getBooleanExtra("hasStatusBarColor", false);
        if(hasStatusBarColor){
            setStatusBarTransparentColor();
        }

        // Missing extras default to 0; result_code is only used by the disconnect, bind and unbind
        // requests.
        mRequestCode = getIntent().getIntExtra("request_code", 0);
        int resultCode = getIntent().getIntExtra("result_code", 0);

        switch (mRequestCode) {
            case CompanionUtilManager.REQUEST_CONNECT_AND_START_GAME:
                // resume session: needs Wi-Fi and the session service
                if (!CompanionUtilManager.isWifiConnected(this)) {
                    showNetworkErrorDialog();
                    return;
                }

                Intent intent;
                // May be null; doConnectAndStartGame then takes the server data from the service
                // or falls back to discovery.
                mServerData = (CompanionUtilServerData) getIntent()
                        .getSerializableExtra("ServerData");

                intent = new Intent(this, CompanionUtilSessionService.class);
                // The resume flow continues in mConnection.onServiceConnected once the bind
                // completes.
                bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
                break;
            case CompanionUtilManager.REQUEST_DISCONNECT:
            case CompanionUtilManager.REQUEST_BIND_SERVICE:
            case CompanionUtilManager.REQUEST_UNBIND_SERVICE:
                // These requests only echo result_code to the caller and close after 500 ms, with
                // the back key re-enabled as soon as the timer is armed.
                setResult(resultCode);
                finishDelayed(500);
                break;
            case CompanionUtilManager.REQUEST_SIGNIN:
            case CompanionUtilManager.REQUEST_SIGNIN_AS_ANOTHER_USER:
                if (!CompanionUtilManager.isNetworkConnected(this)) {
                    showNetworkErrorDialog();
                    return;
                }

                Intent intentSignin = new Intent(this, CompanionUtilSigninActivity.class);
                // FLAG_ACTIVITY_FORWARD_RESULT hands this activity's caller to the sign-in screen,
                // so its result goes straight to the original requester and this activity can
                // finish immediately.
                intentSignin.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                intentSignin.putExtra("request_code", mRequestCode);
                startActivity(intentSignin);
                finish();
                break;
            case CompanionUtilManager.REQUEST_SIGNIN_TRANSPARENT:
            case CompanionUtilManager.REQUEST_SIGNIN_TRANSPARENT_WITHOUT_FORM:
                if (!CompanionUtilManager.isNetworkConnected(this)) {
                    showNetworkErrorDialog();
                    return;
                }

                Intent intentSigninTransparent = new Intent(this, CompanionUtilSigninTransparentActivity.class);
                intentSigninTransparent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                intentSigninTransparent.putExtra("request_code", mRequestCode);
                // type and hasStatusBarColor are passed through unchanged to the transparent
                // screen.
                intentSigninTransparent.putExtra("type", getIntent().getIntExtra("type",0));
                intentSigninTransparent.putExtra("hasStatusBarColor",hasStatusBarColor);
                startActivity(intentSigninTransparent);
                finish();
                break;
            case CompanionUtilManager.REQUEST_AUTHORIZE:
            case CompanionUtilManager.REQUEST_AUTHORIZE_AS_ANOTHER_USER:
                if (!CompanionUtilManager.isNetworkConnected(this)) {
                    showNetworkErrorDialog();
                    return;
                }

                Intent intentStoreAuthorize = new Intent(this, CompanionUtilAuthorizeActivity.class);
                intentStoreAuthorize.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                intentStoreAuthorize.putExtra("request_code", mRequestCode);
                startActivity(intentStoreAuthorize);
                finish();
                break;
            case CompanionUtilManager.REQUEST_AUTHORIZE_TRANSPARENT:
                if (!CompanionUtilManager.isNetworkConnected(this)) {
                    showNetworkErrorDialog();
                    return;
                }

                Intent intentAuthorizeTransparent = new Intent(this, CompanionUtilAuthorizeTransparentActivity.class);
                intentAuthorizeTransparent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                intentAuthorizeTransparent.putExtra("request_code", mRequestCode);
                intentAuthorizeTransparent.putExtra("type", getIntent().getIntExtra("type",0));
                intentAuthorizeTransparent.putExtra("hasStatusBarColor",hasStatusBarColor);
                startActivity(intentAuthorizeTransparent);
                finish();
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is ignored while the activity routes or waits on child screens; only after
        // finishDelayed has been armed does it reach the default handling.
        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            if(!mOnFinishDelayed){
                CompanionUtilLogUtil.d(TAG, "dispatchKeyEvent KEYCODE_BACK canceled");
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CompanionUtilLogUtil.d(TAG, "onResume()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CompanionUtilLogUtil.d(TAG, "onDestroy()");

        // The callback is unregistered before unbinding so the service stops calling into a
        // destroyed activity.
        if (mSessionServiceIf != null) {
            mSessionServiceIf.unregisterCallback(this);
            unbindService(mConnection);
            mSessionServiceIf = null;
        }
    }

    /*
     * Activity Result
     */

    ActivityResult mActivityResult = null;

    /**
     * Snapshot of an onActivityResult call that came in while the service was unbound; only the
     * latest one is kept.
     */
    private static class ActivityResult {
        ActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }

        int requestCode = 0;
        int resultCode = 0;
        Intent data = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CompanionUtilLogUtil.d(TAG, "onActivityResult requestCode[" + requestCode
                + "],resultCode[" + resultCode + "]");

        // None of the branches below can run without the service, so the result is stored and
        // replayed from onServiceConnected.
        if (mSessionServiceIf == null) {
            mActivityResult = new ActivityResult(requestCode, resultCode, data);
            return;
        }

        // Cleared so the replayed result is not handled a second time.
        mActivityResult = null;

        switch (requestCode) {
            case COMMAND_SIGNIN:
                if (resultCode == RESULT_OK) {
                    doConnectAndStartGame(false);
                } else {
                    // A failed or cancelled sign-in returns blank server data carrying the sign-in
                    // error, or the raw resultCode with detail 0 when no SigninData came back.
                    mServerData = new CompanionUtilServerData("", "", "", 0);

                    CompanionUtilSigninData signinData = null;
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            signinData = (CompanionUtilSigninData) extras
                                    .getSerializable("SigninData");
                        }
                    }

                    if (signinData != null) {
                        mServerData.setError(signinData.getError());
                        mServerData.setDetailError(signinData.getDetailError());
                    } else {
                        mServerData.setError(resultCode);
                        mServerData.setDetailError(0);
                    }

                    setResultAndFinish();
                }
                break;

            case COMMAND_DISCOVERY:
                // On success the discovered console is pushed to the service before the connecting
                // screen opens; on failure discovery is stopped and the error data stored by
                // isDiscoverySuccess is returned.
                if (isDiscoverySuccess(data)) {
                    ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<String, Object>();
                    params.put("ServerData", mServerData);
                    mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_SET_SERVERDATA, params);

                    startConnectingActivity(false, false);
                } else {
                    mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_STOP_DISCOVERY, null);
                    setResultAndFinish();
                }
                break;

            case COMMAND_CONNECT:
                // Blank placeholder so the setters below always have an object to write to.
                if (mServerData == null) {
                    mServerData = new CompanionUtilServerData("", "", "", 0);
                }

                // Server data returned by the connecting screen replaces the current value when
                // present.
                if (data != null) {
                    CompanionUtilServerData serverData = (CompanionUtilServerData) data
                            .getSerializableExtra("ServerData");
                    if (serverData != null) {
                        mServerData = serverData;
                    }
                }

                // Error -1 is the same value isDiscoverySuccess treats as success; bundle keys
                // that are missing set the app name and title id to null.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            String runningAppName = bundle.getString("runningAppName", null);
                            mServerData.setRunningAppName(runningAppName);
                            String connectableGameNpTitleId =
                                    bundle.getString("connectableGameNpTitleId", null);
                            mServerData.setConnectableGameNpTitleId(connectableGameNpTitleId);
                        }
                    }
                    mServerData.setError(-1);
                    mServerData.setDetailError(0);

                    setResultAndFinish();
                } else if (resultCode == 3) {
                    // Result code 3 copies the errorDetail extra into the returned server data.
                    CompanionUtilLogUtil.d(TAG, "onActivityResult ERROR_SESSION_FAILED");
                    mServerData.setError(3);
                    mServerData.setDetailError(data.getExtras().getInt("errorDetail"));

                    setResultAndFinish();
                } else if (resultCode == 101) {
                    // connecting screen asked to search for consoles again
                    mServerData.setError(0);
                    mServerData.setDetailError(0);

                    // Goes back to discovery instead of finishing; its result arrives again as
                    // COMMAND_DISCOVERY.
                    startDiscoveryActivity(false);
                } else {
                    // Any other result code returns the server data with error 0 and detail 0.
                    mServerData.setError(0);
                    mServerData.setDetailError(0);

                    setResultAndFinish();
                }
                break;

            default:
                CompanionUtilLogUtil.e(TAG, "onActivityResult default");
                break;
        }
    }

    /**
     * The caller always receives RESULT_OK from here; success or failure is carried only in the
     * ServerData error fields.
     */
    private void setResultAndFinish() {
        Intent result = new Intent();
        result.putExtra("ServerData", mServerData);
        setResult(RESULT_OK, result);

        // Needs mServerData to be set; each path in onActivityResult that reaches this call
        // assigns it first.
        CompanionUtilLogUtil.d(TAG, "setResult ServerData[" + mServerData.getName() + "]");

        finish();
        return;
    }

    private void setNoNetworkResultAndFinish() {
        // The result type follows the original request so the caller finds it under the key it
        // expects; each carries error 3 with the no-network detail and result code 3.
        switch (mRequestCode) {
            case CompanionUtilManager.REQUEST_CONNECT_AND_START_GAME:
                Intent result = new Intent();
                CompanionUtilServerData serverData =
                        new CompanionUtilServerData("", "", "", 0);
                serverData.setError(3);
                serverData.setDetailError(CompanionUtilResult.ERROR_DETAIL_NO_NETWORK);
                result.putExtra("ServerData", serverData);
                setResult(3, result);
                break;
            case CompanionUtilManager.REQUEST_SIGNIN:
            case CompanionUtilManager.REQUEST_SIGNIN_AS_ANOTHER_USER:
            case CompanionUtilManager.REQUEST_SIGNIN_TRANSPARENT:
            case CompanionUtilManager.REQUEST_SIGNIN_TRANSPARENT_WITHOUT_FORM:
                Intent resultSignin = new Intent();
                CompanionUtilSigninData signinData = new CompanionUtilSigninData();
                signinData.setError(3);
                signinData.setDetailError(CompanionUtilResult.ERROR_DETAIL_NO_NETWORK);
                resultSignin.putExtra("SigninData", signinData);
                setResult(3, resultSignin);
                break;
            case CompanionUtilManager.REQUEST_AUTHORIZE:
            case CompanionUtilManager.REQUEST_AUTHORIZE_AS_ANOTHER_USER:
            case CompanionUtilManager.REQUEST_AUTHORIZE_TRANSPARENT:
                Intent resultAuthorize = new Intent();
                CompanionUtilAuthorizationCodeData authorizationCodeData =
                        new CompanionUtilAuthorizationCodeData();
                authorizationCodeData.setError(3);
                authorizationCodeData.setDetailError(CompanionUtilResult.ERROR_DETAIL_NO_NETWORK);
                resultAuthorize.putExtra("AuthorizationCodeData", authorizationCodeData);
                setResult(3, resultAuthorize);
                break;
        }

        finish();
        return;
    }

    /**
     * Reads the ServerData extra into mServerData and reports success only when its error is -1
     * and the service is bound. A null intent, missing extra or similar exception is caught and
     * replaced by blank server data with error 0, which counts as failure.
     */
    private boolean isDiscoverySuccess(Intent data) {
        boolean isSuccess = false;

        try {
            Bundle bundle = data.getExtras();
            mServerData = (CompanionUtilServerData) bundle.getSerializable("ServerData");

            CompanionUtilLogUtil.v(TAG, "getResult=" + mServerData.getName());
            CompanionUtilLogUtil.v(TAG, "getResult=" + mServerData.getIpAddress());
            CompanionUtilLogUtil.v(TAG, "getResult=" + mServerData.getPort());

            if (mServerData.getError() == -1
                    && mSessionServiceIf != null) {
                isSuccess = true;
            }
        } catch (Exception e) {
            mServerData = new CompanionUtilServerData("", "", "", 0);
            mServerData.setError(0);
            mServerData.setDetailError(0);
        }

        return isSuccess;
    }


    /*
     * Connect Service
     */

    private void doConnectAndStartGame(boolean isAnim) {
        // SESSION_ALIVE returns a list of live sessions; a non-empty list makes isResult true and
        // is passed on as start_mode 1.
        String[] srvList = mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_SESSION_ALIVE, null);

        CompanionUtilStringArray serverList = new CompanionUtilStringArray(srvList);
        boolean isResult = (!serverList.isEmpty());

        // Preference order: server data already held, then the service's own server data when a
        // session is alive, otherwise a fresh discovery.
        if (mServerData != null) {
            startConnectingActivity(isAnim, isResult);
        } else if (isResult) {

            mServerData = mSessionServiceIf.getServerData();

            startConnectingActivity(isAnim, true);
        } else {
            startDiscoveryActivity(isAnim);
        }
    }

    private void startSigninActivity(boolean isAnim) {
        Intent intent = new Intent(this, CompanionUtilSigninActivity.class);

        if (!isAnim) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }

        startActivityForResult(intent, COMMAND_SIGNIN);
    }

    private void startDiscoveryActivity(boolean isAnim) {
        Intent intent = new Intent(this, CompanionUtilDiscoveryActivity.class);

        if (!isAnim) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }

        startActivityForResult(intent, COMMAND_DISCOVERY);
    }

    private void startConnectingActivity(boolean isAnim, boolean isResult) {
        Intent intent = new Intent(this, CompanionUtilConnectingActivity.class);
        // start_mode is 1 when a live session was found, otherwise 0.
        intent.putExtra("start_mode", (isResult ? 1 : 0));

        if (!isAnim) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }

        startActivityForResult(intent, COMMAND_CONNECT);
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            CompanionUtilLogUtil.d(TAG, "onServiceConnected()");

            // Casting to the service's binder class only works when the service runs in this
            // process.
            mSessionServiceIf = ((CompanionUtilSessionService.SessionServiceBinder) binder).getService();
            if (mSessionServiceIf == null) {
                CompanionUtilLogUtil.e(TAG, "getService() is failed");
                return;
            }

            mSessionServiceIf.registerCallback(CompanionUtilDummyActivity.this);

            // replay a result that arrived before the service was bound
            if (mActivityResult != null) {
                onActivityResult(mActivityResult.requestCode, mActivityResult.resultCode,
                        mActivityResult.data);
                return;
            }

            // Server data from the launch intent is handed to the service before the next screen
            // is chosen.
            if(mServerData != null) {
                ConcurrentHashMap<String,Object> params = 
                    new ConcurrentHashMap<String,Object>();
                params.put("ServerData", mServerData);
                mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_SET_SERVERDATA, params);
            }

            // With a stored access token the connect flow starts directly; otherwise sign-in comes
            // first, and that needs a network connection.
            if (CompanionUtilStoreToken.getInstance().hasAccessToken()) {
                doConnectAndStartGame(true);
            } else {
                if (CompanionUtilManager.isNetworkConnected(CompanionUtilDummyActivity.this)) {
                    startSigninActivity(true);
                } else {
                    showNetworkErrorDialog();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            CompanionUtilLogUtil.d(TAG, "onServiceDisconnected");
            if (mSessionServiceIf != null) {
                mSessionServiceIf.unregisterCallback(CompanionUtilDummyActivity.this);
                mSessionServiceIf = null;
            }
        }
    };

    @Override
    public void onResultReady(int requestCode, Object result) {
        CompanionUtilLogUtil.d(TAG, "onResultReady recv[" + requestCode + "]");
    }

    /*
     * Other
     */

    private void showNetworkErrorDialog() {
        // Only one dialog is kept at a time, so any earlier one is closed first.
        dismissAlertDialog();

        String errorMessage = getResources()
                .getString(R_string("com_ralverio_companionutil_msg_error_network_connection"));

        AlertDialog.Builder ad =
                new AlertDialog.Builder(this, R.style.CompanionUtil_Theme_DialogAlert);
        ad.setMessage(errorMessage);
        // Both the OK button and a cancel end the activity with a no-network result.
        ad.setPositiveButton(
                getResources().getString(R_string("com_ralverio_companionutil_msg_ok")),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissAlertDialog();
                        setNoNetworkResultAndFinish();
                    }
                });
         ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissAlertDialog();
                setNoNetworkResultAndFinish();
            }
         });

        // No dialog is shown once the activity is finishing, and mAlertDialog then stays null.
        if (!isFinishing()) {
            mAlertDialog = ad.show();
        }
    }

    private void dismissAlertDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    private void finishDelayed(long delayMillis){
        mOnFinishDelayed = true;
        // A Handler created without a looper uses the calling thread's looper, so the finish runs
        // on this thread after delayMillis.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CompanionUtilLogUtil.d(TAG, "finish call");
                // Skips the call if the activity is already finishing; the zero transition keeps
                // the close invisible.
                if(!CompanionUtilDummyActivity.this.isFinishing()){
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        }, delayMillis);
    }
}
