/*
 * Binds a host activity to CompanionUtilSessionService and turns each companion request into a
 * command on the bound session interface or a launch of a helper activity for result, whose
 * outcome the host feeds back through getResult. bindServiceInternal records the host activity and
 * Handler, and onServiceConnected then fills mSessionServiceIf. Nearly every public method throws
 * CompanionUtilException while that interface is null. The expected order is bind, then
 * setInitialInfo exactly once, then game connection, sign-in, authorization or discovery. Service
 * callbacks are forwarded to the Handler as NOTIFY_* messages, and every request code sent out is
 * shifted by the constructor's offset, which getResult subtracts again.
 */
package com.ralverio.companionutil;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;

import com.ralverio.companionutil.web.CompanionUtilBaseUrl;
import com.ralverio.companionutil.web.CompanionUtilBaseUrlClient;
import com.ralverio.companionutil.web.CompanionUtilNpAccountManager;
import com.ralverio.companionutil.web.CompanionUtilOAuthClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * CompanionUtilManagerクラスは、コンパニオン機能（サービスのバインド、コネクションの確立とゲームの起動、
 * リモートOSK、サインイン、認可、Discovery）を提供するクラスです。<br>
 * コンストラクタで指定したオフセット値は、各要求のリクエストコードに加算されます。<br>
 * 結果は{@link CompanionUtilManager#getResult(int, int, Intent)}で取得します。
 */
public class CompanionUtilManager {

    /**
     * Tag passed to every CompanionUtilLogUtil call in this class.
     */
    private static final String TAG = "CompanionUtilManager";

    /**
     * ゲーム起動要求
     */
    public static final int REQUEST_CONNECT_AND_START_GAME = 256;
    /**
     * リモートOSK表示要求
     */
    public static final int REQUEST_OPEN_REMOTE_OSK = 257;
    /**
     * コネクション解除要求
     */
    public static final int REQUEST_DISCONNECT = 258;
    /**
     * バインドサービス要求
     */
    public static final int REQUEST_BIND_SERVICE = 259;
    /**
     * バインドサービス解除要求
     */
    public static final int REQUEST_UNBIND_SERVICE = 260;
    /**
     * サインイン要求
     */
    public static final int REQUEST_SIGNIN = 261;
    /**
     * 別アカウントでのサインイン要求
     */
    public static final int REQUEST_SIGNIN_AS_ANOTHER_USER = 262;
    /**
     * 透過サインイン要求
     */
    public static final int REQUEST_SIGNIN_TRANSPARENT = 263;
    /**
     * フォームなし透過サインイン要求
     */
    public static final int REQUEST_SIGNIN_TRANSPARENT_WITHOUT_FORM = 264;
    /**
     * 認可要求
     */
    public static final int REQUEST_AUTHORIZE = 265;
    /**
     * 別アカウントでの認可要求
     */
    public static final int REQUEST_AUTHORIZE_AS_ANOTHER_USER = 266;
    /**
     * 透過認可要求
     */
    public static final int REQUEST_AUTHORIZE_TRANSPARENT = 267;

    /**
     * 回線切断通知
     */
    public static final int NOTIFY_NETWORK_DISCONNECT = 512;
    /**
     * Discoveryの更新通知
     */
    public static final int NOTIFY_DISCOVERY = 513;
    /**
     * サインインアカウントの更新通知
     */
    public static final int NOTIFY_SIGNIN_ACCOUNT_UPDATED = 514;
    /**
     * OSK情報の更新通知
     */
    public static final int NOTIFY_OSK_UPDATED = 515;

    /**
     * 切断モード：コネクションの解除のみ
     */
    public static final int DISCONNECT_MODE_NONE = 0;
    /**
     * 切断モード：電源Off
     */
    public static final int DISCONNECT_MODE_POWEROFF = 1;

    /**
     * 指定できるタイトルIDの最大数
     */
    public static final int MAX_NUMBER_GAME_TITLE_ID = 10;

    /**
     * Package-level sign-in indicator values with the same numbers, 0 and 1, as the public
     * transparent indicator constants; the methods here pass on either the caller's indicator or
     * TYPE_SIGNIN_INDICATOR_INVALID.
     */
    static final int TYPE_SIGNIN_INDICATOR = 0;
    static final int TYPE_SIGNIN_WITHOUT_INDICATOR = 1;
    /**
     * 透過サインイン：インディケータ表示あり
     */
    public static final int TYPE_SIGNIN_TRANSPARENT_INDICATOR = 0;
    /**
     * 透過サインイン：インディケータ表示なし
     */
    public static final int TYPE_SIGNIN_TRANSPARENT_WITHOUT_INDICATOR = 1;
    /**
     * フォームなし透過サインイン：インディケータ表示あり
     */
    public static final int TYPE_SIGNIN_TRANSPARENT_WITHOUT_FORM_INDICATOR = 0;
    /**
     * フォームなし透過サインイン：インディケータ表示なし
     */
    public static final int TYPE_SIGNIN_TRANSPARENT_WITHOUT_FORM_WITHOUT_INDICATOR = 1;
    /**
     * 透過認可：インディケータ表示あり
     */
    public static final int TYPE_AUTHORIZE_TRANSPARENT_INDICATOR = 0;
    /**
     * 透過認可：インディケータ表示なし
     */
    public static final int TYPE_AUTHORIZE_TRANSPARENT_WITHOUT_INDICATOR = 1;

    /**
     * Extra key carrying the unshifted request constant to the helper activity, alongside the
     * offset-shifted code given to startActivityForResult.
     */
    static final String KEY_REQUEST_CODE = "request_code";
    /**
     * Extra key for the result code the helper activity is given: RESULT_OK, or 2 when binding
     * failed in bindService.
     */
    static final String KEY_RESULT_CODE = "result_code";
    /**
     * Extra key for whether the host window has a status bar colour, read from
     * CompanionUtilBaseActivity.hasStatusBarColor so the helper activity can match it.
     */
    static final String KEY_HAS_STATUS_BAR_COLOR = "hasStatusBarColor";
    /**
     * Extra key used in both directions: connectAndStartGame puts a rebuilt server record under
     * it, and getResult reads the returned server record from it.
     */
    static final String KEY_SERVER_DATA = "ServerData";
    /**
     * Extra key from which getResult reads the CompanionUtilSigninData for all four sign-in
     * request codes.
     */
    static final String KEY_SIGNIN_DATA = "SigninData";
    /**
     * Extra key from which getResult reads the CompanionUtilAuthorizationCodeData for all three
     * authorize request codes.
     */
    static final String KEY_AUTHORIZATION_CODE_DATA = "AuthorizationCodeData";

    /**
     * コンストラクタ
     *
     * @param offset
     *            リクエストコードのオフセット値
     */
    public CompanionUtilManager(int offset) {
        // The offset is added to every request code given to startActivityForResult and subtracted
        // in getResult; with offset 1000, signin() starts its activity with 1261 and
        // getResult(1261, ...) switches on 261.
        mOffset = offset;
    }

    /**
     * Set by bindServiceInternal and cleared by unbindServiceInternal; used to launch helper
     * activities and as the Context for setInitialInfo, authorization checks, getDuid and base-URL
     * lookup.
     */
    private Activity mHostActivity;
    /**
     * Target of the NOTIFY_* messages posted from mCallback; set to null on unbind, after which
     * service events are dropped instead of posted.
     */
    private Handler mHandler;
    /**
     * Non-null only from onServiceConnected until onServiceDisconnected or unbind; it is the gate
     * checked by almost every public method before doing anything.
     */
    private ICompanionUtilSessionService mSessionServiceIf = null;
    /**
     * Callback from bindService(activity, handler, callback) held while the bind is still pending;
     * onServiceConnected delivers it once and clears it, and a second pending call replaces it.
     */
    private ICompanionUtilManagerOnCallbackListener mBindCallback;
    /**
     * The initializer runs before the constructor body, so the value the constructor assigns is
     * the one that stays.
     */
    private int mOffset = 0;

    /**
     * This single instance is passed to both bindService and unbindService, as Android requires
     * the same ServiceConnection object to release a binding.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            CompanionUtilLogUtil.i(TAG,"onServiceConnected");
            // The binder is cast to the service's own SessionServiceBinder, which holds only when
            // the service runs in this process; a null from getService leaves the manager unbound
            // and any pending bind callback undelivered.
            mSessionServiceIf = ((CompanionUtilSessionService.SessionServiceBinder) service).getService();
            if(mSessionServiceIf==null){
                CompanionUtilLogUtil.e(TAG,"getService() is failed");
                return;
            }
            // The callback is registered before the pending bind callback fires, so events sent by
            // the service right after binding already reach the Handler.
            mSessionServiceIf.registerCallback(mCallback);
            // Clearing the field after delivery keeps a later reconnection from delivering the
            // same bind result a second time.
            if (null != mBindCallback) {
                deliver(mBindCallback,Activity.RESULT_OK);
                mBindCallback = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Android calls this when the service goes away without an unbind; mHostActivity is
            // left as is, so a later unbindService can still release the binding before throwing.
            CompanionUtilLogUtil.i(TAG,"onServiceDisconnected");
            if (null != mSessionServiceIf) {
                mSessionServiceIf.unregisterCallback(mCallback);
                mSessionServiceIf = null;
            }
        }
    };

    /**
     * Translates service callback codes into Handler messages; only the discovery update passes
     * the service's object on as msg.obj, the other notifications carry null.
     */
    private final ICompanionUtilSessionServiceCallback mCallback = new ICompanionUtilSessionServiceCallback() {
        @Override
        public void onResultReady(int code, Object obj) {
            CompanionUtilLogUtil.i(TAG,"onResultReady recv["+code+"]");
            switch (code) {
                case CompanionUtilSessionService.CALLBACK_RESULT_SOCKET_CLOSE: {      // 回線切断通知
                    // Each case posts only while a Handler is set; after unbind, mHandler is null
                    // and the event is silently dropped.
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = NOTIFY_NETWORK_DISCONNECT;
                        msg.obj = null;
                        mHandler.sendMessage(msg);
                    }
                }
                    break;
                case CompanionUtilSessionService.CALLBACK_RESULT_ANONYMOUS_DISCOVERY: {      // Discovery更新通知
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = NOTIFY_DISCOVERY;
                        // The object sent with a discovery update is forwarded untouched; its type
                        // is decided by the service, and the receiving Handler must cast it.
                        msg.obj = obj;
                        mHandler.sendMessage(msg);
                    }
                }
                    break;
                case CompanionUtilSessionService.CALLBACK_RESULT_SIGNIN_ACCOUNT_UPDATED: {      // サインインアカウント更新通知
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = NOTIFY_SIGNIN_ACCOUNT_UPDATED;
                        msg.obj = null;
                        mHandler.sendMessage(msg);
                    }
                }
                    break;
                case CompanionUtilSessionService.CALLBACK_RESULT_OSK_STATUS_UPDATED: {      // OSK情報更新通知
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = NOTIFY_OSK_UPDATED;
                        msg.obj = null;
                        mHandler.sendMessage(msg);
                    }
                }
                    break;
                // Callback codes without a NOTIFY_* counterpart are ignored.
                default:
                    break;
            }
        }
    };

    /**
     * Treats the device as an emulator when Build.PRODUCT contains "google_sdk" or starts with
     * "sdk"; a product named "sdk_x86", for instance, matches the second test.
     */
    static boolean isEmulator(){
        if (android.os.Build.PRODUCT.contains("google_sdk")) {
            return true;
        }
        if (android.os.Build.PRODUCT.startsWith("sdk")) {
            return true;
        }
        return false;
    }
    /**
     * Returns true only when the active network is Wi-Fi and connected, so an active mobile-data
     * network gives false; on an emulator it returns true whatever the network state.
     */
    static boolean isWifiConnected(Context context){
        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        boolean connected = false;
        if(info != null){
            if(info.getType()==ConnectivityManager.TYPE_WIFI){
                if(info.isConnected()){
                    connected = true;
                }
            }
        }
        if(isEmulator()){
            connected = true;
        }
        return connected;
    }

    public static String mBroadCastAddress;

    /**
     * Unlike isWifiConnected, any transport counts here, and no emulator exception is made.
     */
    static boolean isNetworkConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        return (info != null) && (info.isConnected());
    }

    /**
     * Returns false only when there is no connected or connecting network, airplane mode is on and
     * the Wi-Fi setting is off; with airplane mode off and no network at all it still returns
     * true.
     */
    static boolean isNetworkSettingsAvailable(Context context) {
        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if ((info != null) && (info.isConnectedOrConnecting())) {
            return true;
        }
        if (isAirplaneModeOn(context)) {
            return isWifiSettingEnabled(context);
        } else {
            return true;
        }
    }

    private static boolean isWifiSettingEnabled(Context context) {
        // A missing setting reads as 0; only the values 1 and 2 count as enabled.
        int state = Settings.Global.getInt(context.getContentResolver(), Settings.Global.WIFI_ON, 0);
        return ((state == 1) || (state == 2));
    }

    private static boolean isAirplaneModeOn(Context context) {
        // Any nonzero value of the global airplane-mode setting counts as on.
        int value = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        return (value != 0);
    }

    private Activity getHostActivity() {
        return mHostActivity;
    }

    private void setHostActivity(Activity hostActivity) {
        mHostActivity = hostActivity;
    }

    /**
     * All helper-activity launches go through here; a finishing activity is only logged as a
     * warning, and the launch still goes ahead.
     */
    private void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        if (activity.isFinishing()) {
            CompanionUtilLogUtil.w(TAG, "startActivityForResult on isFinishing");
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts from the application label and replaces it with the label of the first launcher
     * activity found in this package, so an app whose launcher activity has its own label reports
     * that label.
     */
    private static String getApplicationName(Context context){
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        // This fallback label is returned unchanged when the package has no launcher activity.
        String name = context.getApplicationInfo().loadLabel(pm).toString();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(packageName);
        PackageManager pkManager = context.getPackageManager();
        List<ResolveInfo> appList = pkManager.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo info : appList) {
            if (info.activityInfo.packageName.equals(packageName)){
                name = info.activityInfo.loadLabel(pm).toString();
                break;
            }
        }

        return name;
    }

    /**
     * Fills the shared CompanionUtilStoreApplicationInfo singleton with app name, OS release,
     * device and package details; setInitialInfo calls it right after storing the initial info.
     */
    static void setApplicationInfo(Context context){
        CompanionUtilStoreApplicationInfo info = CompanionUtilStoreApplicationInfo.getInstance();
        info.setInfo(4609);
        info.setName(getApplicationName(context));
        info.setOsVersion(android.os.Build.VERSION.RELEASE);
        // Model name is built as manufacturer, slash, model.
        info.setModelName(Build.MANUFACTURER + "/" + Build.MODEL);
        String packageName = context.getPackageName();
        info.setPackageName(packageName);
        PackageManager pm = context.getPackageManager();
        try {
            // If the package cannot be found, the exception is swallowed and the app version
            // simply stays unset in the store.
            PackageInfo pk = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            info.setAppVersion(pk.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // nop
        }
    }

    /**
     * Always replaces the host activity and Handler, even when already bound, and starts a new
     * bind only while mSessionServiceIf is null; when a connection already exists it returns true
     * without binding again.
     */
    private boolean bindServiceInternal(Activity activity, Handler handler){
        // The adjust-ratio helper is initialised with the application context, not the activity,
        // before any bind is attempted.
        CompanionUtilAdjustRatio.initialize(activity.getApplicationContext());
        setHostActivity(activity);
        mHandler = handler;
        boolean bound = true;
        if (mSessionServiceIf == null) {
            Intent serviceIntent = new Intent(activity, CompanionUtilSessionService.class);
            serviceIntent.putExtra("KEY_IS_SYSTEM_COMPANION", false);
            // BIND_AUTO_CREATE starts the service if needed; a false return means the system could
            // not bind, and in that case onServiceConnected will not be called.
            bound = activity.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
        return bound;
    }

    /**
     * Playstation関連サービスへのバインドを要求します。
     *
     * @param activity
     *            呼び出し側Activity
     * @param handler
     *            通知用のHandler
     */
    public void bindService(Activity activity, Handler handler) {
        // The outcome is reported through a helper activity for result, not by waiting for
        // onServiceConnected, so the host may get RESULT_OK before mSessionServiceIf is set;
        // getResult returns it as an Integer through its default branch.
        CompanionUtilLogUtil.i(TAG,"bindService call");
        int resultCode = Activity.RESULT_OK;
        boolean bound = bindServiceInternal(activity, handler);
        if(bound==false){
            // 2 marks a failed bind; it travels to the helper activity as the result-code extra.
            resultCode = 2;
        }
        Intent intent = new Intent(activity, CompanionUtilDummyActivity.class);
        intent.putExtra(KEY_REQUEST_CODE, REQUEST_BIND_SERVICE);
        intent.putExtra(KEY_RESULT_CODE, resultCode);
        intent.putExtra(KEY_HAS_STATUS_BAR_COLOR,
                CompanionUtilBaseActivity.hasStatusBarColor(activity.getWindow()));
        // The helper activity only passes back a result, so its transition animation is
        // suppressed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The shifted code lets the host's onActivityResult tell this bind result apart from its
        // own requests; getResult removes the offset again.
        startActivityForResult(activity, intent, REQUEST_BIND_SERVICE + mOffset);
    }

    /**
     * Playstation関連サービスへのバインドを要求します。
     *
     * @param activity
     *            呼び出し側Activity
     * @param handler
     *            通知用のHandler
     * @param callback
     *            コールバックメソッドを登録
     */
    public void bindService(Activity activity, Handler handler, ICompanionUtilManagerOnCallbackListener callback) {
        // Has three outcomes: bind failure delivers 2 at once, an existing connection delivers
        // RESULT_OK at once, and a pending bind stores the callback for onServiceConnected to
        // deliver.
        CompanionUtilLogUtil.i(TAG,"bindService(callback) call");
        int resultCode = Activity.RESULT_OK;
        // bindServiceInternal returns true both when already connected and when a new bind was
        // started, so the null check below tells the two apart.
        if (bindServiceInternal(activity, handler)) {
            if (null == mSessionServiceIf) {
                mBindCallback = callback;
                return;
            }
        } else {
            resultCode = 2;
        }
        // Reached on failure with code 2, or when the interface was already connected, with
        // RESULT_OK.
        deliver(callback, resultCode);
    }

    /**
     * Requires a connected service; otherwise it throws, having released only a bind that is still
     * pending or whose service disconnected. It unbinds with the same activity that was used to
     * bind, then clears the handler so no further notifications are posted.
     */
    private void unbindServiceInternal(){
        if (mSessionServiceIf == null) {
            // A bind still pending, or one whose service disconnected, is released before the throw.
            if (getHostActivity() != null) {
                getHostActivity().unbindService(mServiceConnection);
                setHostActivity(null);
            }
            throw new CompanionUtilException("not exist bind service");
        }

        // The activity used here is the one recorded at bind time, which is the one Android needs
        // for unbindService.
        Activity activity = getHostActivity();
        activity.unbindService(mServiceConnection);

        // The callback is unregistered so the service no longer calls into this manager; the
        // interface field is nulled afterwards, so all guarded methods throw again.
        mSessionServiceIf.unregisterCallback(mCallback);
        mSessionServiceIf = null;
        setHostActivity(null);
        // Clearing the Handler stops any further NOTIFY_* messages even if the service still calls
        // back.
        mHandler = null;
    }

    /**
     * Playstation関連サービスからのアンバインドを要求します。<br>
     *
     * アプリ終了時( <font color="yellow">{@link Activity#onDestroy() Activity#onDestroy()} </font>)などにリソースの削除としてこの関数を呼び出します。<br>
     * この関数が呼び出される前に{@link CompanionUtilManager#bindService(Activity, Handler) bindService()}が呼び出されていないとエラーが発生します。
     *
     * @see CompanionUtilManager#bindService(Activity, Handler)
     */
    public void unbindService() {
        CompanionUtilLogUtil.i(TAG,"unbindService call");
        // The activity is read before unbindServiceInternal, which clears mHostActivity, so the
        // result activity can still be launched from it.
        Activity activity = getHostActivity();
        // When no connection exists this throws, and the unbind result activity is never launched.
        unbindServiceInternal();

        Intent intent = new Intent(activity, CompanionUtilDummyActivity.class);
        intent.putExtra(KEY_REQUEST_CODE, REQUEST_UNBIND_SERVICE);
        intent.putExtra(KEY_RESULT_CODE, Activity.RESULT_OK);
        intent.putExtra(KEY_HAS_STATUS_BAR_COLOR,
                CompanionUtilBaseActivity.hasStatusBarColor(activity.getWindow()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The helper always reports RESULT_OK here, since the unbind itself already happened
        // synchronously above.
        startActivityForResult(activity, intent, REQUEST_UNBIND_SERVICE + mOffset);
    }

    /**
     * Playstation関連サービスからのアンバインドを要求します。<br>
     *
     * アプリ終了時( <font color="yellow">{@link Activity#onDestroy() Activity#onDestroy()} </font>)などにリソースの削除としてこの関数を呼び出します。<br>
     * この関数が呼び出される前に{@link CompanionUtilManager#bindService(Activity, Handler, ICompanionUtilManagerOnCallbackListener) bindService(callback)}が呼び出されていないとエラーが発生します。
     *
     * @param callback
     *            コールバックメソッドを登録
     */
    public void unbindService(ICompanionUtilManagerOnCallbackListener callback) {
        CompanionUtilLogUtil.i(TAG,"unbindService(callback) call");
        // If the manager is not bound, the exception propagates and the callback is never called.
        unbindServiceInternal();
        // The result is delivered right away with RESULT_OK, since unbinding completes before this
        // line.
        deliver(callback,Activity.RESULT_OK);
    }

    /**
     * コネクションを確立し、指定されたタイトルIDのゲームを起動します。<br>
     * 呼び出されるまでの間に{@link CompanionUtilManager#bindService(Activity, Handler) bindService()}と、
     * {@link CompanionUtilManager#setInitialInfo(CompanionUtilInitialInfo) setInitialInfo()}が呼び出されていないとエラーが発生します。
     *
     * @param titleIdList
     *            接続したいゲームのタイトルIDの配列です（要素数 1 ～ {@value #MAX_NUMBER_GAME_TITLE_ID}）。
     * @see CompanionUtilManager#bindService(Activity, Handler)
     * @see CompanionUtilManager#setInitialInfo(CompanionUtilInitialInfo)
     */
    public void connectAndStartGame(ArrayList<String> titleIdList) {
        CompanionUtilLogUtil.i(TAG,"connectAndStartGame call");
        // No server is named, so the intent carries no KEY_SERVER_DATA extra.
        connectAndStartGameInternal(null, titleIdList);
    }

    /**
     * 指定のサーバとのコネクションを確立し、指定されたタイトルIDのゲームを起動します。<br>
     * 呼び出されるまでの間に{@link CompanionUtilManager#bindService(Activity, Handler) bindService()}と、
     * {@link CompanionUtilManager#setInitialInfo(CompanionUtilInitialInfo) setInitialInfo()}が呼び出されていないとエラーが発生します。
     *
     * @param serverData
     *            接続したいサーバの情報
     * @param titleIdList
     *            接続したいゲームのタイトルIDの配列です（要素数 1 ～ {@value #MAX_NUMBER_GAME_TITLE_ID}）。
     * @see CompanionUtilManager#bindService(Activity, Handler)
     * @see CompanionUtilManager#startDiscovery(ArrayList)
     * @see CompanionUtilManager#setInitialInfo(CompanionUtilInitialInfo)
     */
    public void connectAndStartGame(CompanionUtilServerData serverData, ArrayList<String> titleIdList) {
        CompanionUtilLogUtil.i(TAG,"connectAndStartGame call");
        // The caller's server data is checked with isValid and then copied into the intent by
        // connectAndStartGameInternal.
        connectAndStartGameInternal(serverData, titleIdList);
    }

    /**
     * Checks run in this order: server validity, list size of 1 to 10, bound service, initial
     * data. An empty list or one with 11 IDs fails with IllegalArgumentException before the bind
     * state is looked at, and a null list throws NullPointerException at size().
     */
    private void connectAndStartGameInternal(CompanionUtilServerData serverData, ArrayList<String> titleIdList){
        if ((serverData!=null) && (false == serverData.isValid())) {
            throw new IllegalArgumentException("serverData is invalid");
        }
        if((0==titleIdList.size()) || (MAX_NUMBER_GAME_TITLE_ID<titleIdList.size())){
            throw new IllegalArgumentException("titleIdList is bad size");
        }
        if (null == mSessionServiceIf) {
            throw new CompanionUtilException("not exist bind service");
        }

        if (false == CompanionUtilStoreInitialInfo.getInstance().hasInitialData()) {
            throw new CompanionUtilInitialInfoException("not set initial data", 2);
        }

        // 次のコネクション確立で利用するtitleIdListを更新
        mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_SET_TITLE_ID, titleIdList);

        Activity activity = getHostActivity();
        Intent intent = new Intent(activity, CompanionUtilDummyActivity.class);
        intent.putExtra(KEY_REQUEST_CODE, REQUEST_CONNECT_AND_START_GAME);
        intent.putExtra(KEY_RESULT_CODE, Activity.RESULT_OK);
        intent.putExtra(KEY_HAS_STATUS_BAR_COLOR,
                CompanionUtilBaseActivity.hasStatusBarColor(activity.getWindow()));
        if(serverData!=null) {
            // A fresh CompanionUtilServerData is built from the GUID, name, IP address and port,
            // so only those four values are taken from the caller's object into the extra.
            serverData = new CompanionUtilServerData(serverData.getGuid(), serverData.getName(), serverData.getIpAddress(), serverData.getPort());
            intent.putExtra(KEY_SERVER_DATA, serverData);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // The server data chosen or connected is returned later by getResult under the
        // REQUEST_CONNECT_AND_START_GAME case.
        startActivityForResult(activity, intent, REQUEST_CONNECT_AND_START_GAME + mOffset);
    }

    /**
     * Sends the service a force-close command; the connection is dropped by the service, and this
     * method only checks that the interface exists.
     */
    private void disconnectInternal(){
        if (null == mSessionServiceIf) {
            throw new CompanionUtilException("not exist bind service");
        }

        mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_FORCE_CLOSE, null);
    }
    /**
     * Sends the standby command together with the callback and a 2000L value in one command
     * object; this class delivers no result itself, so the callback is reached only through the
     * service handling that object.
     */
    private void poweroffInternal(ICompanionUtilManagerOnCallbackListener callback){
        if (null == mSessionServiceIf) {
            throw new CompanionUtilException("not exist bind service");
        }
        mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_STANDBY,
                new CompanionUtilServiceCommandStandby(callback,2000L));
    }

    /**
     * Does nothing for a null callback; otherwise the result code is handed to a new
     * CompanionUtilCallbackDeliver that wraps the callback.
     */
    private static void deliver(ICompanionUtilManagerOnCallbackListener callback,int result_code) {
        if (null == callback) {
            return;
        }

        (new CompanionUtilCallbackDeliver(callback)).deliver(result_code);
    }

    /**
     * コネクションを解除します。
     *
     * @see CompanionUtilManager#unbindService()
     */
    public void disconnect() {
        CompanionUtilLogUtil.i(TAG,"disconnect call");
        // The activity is captured before the command for the same reason as in unbindService; on
        // an unbound manager the exception comes first and no activity is launched.
        Activity activity = getHostActivity();
        disconnectInternal();

        Intent intent = new Intent(activity, CompanionUtilDummyActivity.class);
        intent.putExtra(KEY_REQUEST_CODE, REQUEST_DISCONNECT);
        intent.putExtra(KEY_RESULT_CODE, Activity.RESULT_OK);
        intent.putExtra(KEY_HAS_STATUS_BAR_COLOR,
                CompanionUtilBaseActivity.hasStatusBarColor(activity.getWindow()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The helper reports RESULT_OK regardless of how the force-close ends, since the command
        // was already sent above.
        startActivityForResult(activity, intent, REQUEST_DISCONNECT + mOffset);
    }

    /**
     * コネクションを解除します。
     *
     * @param callback
     *            コールバックメソッドを登録
     * @see CompanionUtilManager#unbindService(ICompanionUtilManagerOnCallbackListener)
     */
    public void disconnect(ICompanionUtilManagerOnCallbackListener callback) {
        CompanionUtilLogUtil.i(TAG,"disconnect(callback) call");
        // The callback gets RESULT_OK as soon as the force-close command has been sent, not when
        // the connection has actually closed.
        disconnectInternal();
        deliver(callback,Activity.RESULT_OK);
    }

    /**
     * コネクションを解除します。<br>
     *
     * @param callback
     *            コールバックメソッドを登録
     * @param mode
     * <table border="1" width=550>
     *    <tr>
     *       <td width="220"  align="center"><p><div class="ConstTableTHead">mode</div></p></td>
     *       <td width="330"  align="center"><p><div class="ConstTableTHead">説明</div></p></td>
     *    </tr>
     *    <tr>
     *        <td bgcolor="#FFFFE0" align="center"><p>DISCONNECT_MODE_NONE</p></td>
     *        <td align="left"><p>コネクションを解除します。</p></td>
     *    </tr>
     *    <tr>
     *        <td bgcolor="#FFFFE0" align="center"><p>DISCONNECT_MODE_POWEROFF</p></td>
     *        <td align="left"><p>電源Off（スタンバイ）を要求します。</p></td>
     *    </tr>
     *    </table>
     * @see CompanionUtilManager#DISCONNECT_MODE_NONE
     * @see CompanionUtilManager#DISCONNECT_MODE_POWEROFF
     * @see CompanionUtilManager#disconnect()
     */
    public void disconnect(ICompanionUtilManagerOnCallbackListener callback, int mode) {
        CompanionUtilLogUtil.i(TAG,"disconnect(callback,mode) call");
        // Only DISCONNECT_MODE_POWEROFF takes the standby path; any other value, for example 5, is
        // handled like DISCONNECT_MODE_NONE.
        switch(mode) {
            case DISCONNECT_MODE_POWEROFF:
                // No deliver call follows here: the callback rides inside the standby command
                // instead of being answered at once.
                poweroffInternal(callback);
                break;
            case DISCONNECT_MODE_NONE:
            default:
                disconnectInternal();
                deliver(callback, Activity.RESULT_OK);
        }
    }

    /**
     * OSK（On-screen Keyboard）の表示を{@link CompanionUtilManager#REMOTE_OSK_MODE_NONE}で要求します。<br>
     * 結果は{@link CompanionUtilManager#getResult(int, int, Intent) getResult()}で取得します。
     *
     * @see CompanionUtilManager#getResult(int, int, Intent)
     * @see CompanionUtilManager#openRemoteOsk(int)
     */
    public void openRemoteOsk() {
        // Equivalent to openRemoteOsk(REMOTE_OSK_MODE_NONE).
        openRemoteOsk(REMOTE_OSK_MODE_NONE);
    }

    /**
     * デフォルトオープンモード
     */
    public static final int REMOTE_OSK_MODE_NONE = 0;
    /**
     * 自動クローズするオープンモード
     */
    public static final int REMOTE_OSK_MODE_AUTO_CLOSE = 1;
    /**
     * OSK（On-screen Keyboard）の表示を要求します。<br>
     * 結果は{@link CompanionUtilManager#getResult(int, int, Intent) getResult()}で取得します。
     *
     * @param mode 表示時のモードを選択します。
     *   <table border="1" width=550>
     *    <tr>
     *       <td width="220"  align="center"><p><div class="ConstTableTHead">mode</div></p></td>
     *       <td width="330"  align="center"><p><div class="ConstTableTHead">説明</div></p></td>
     *    </tr>
     *    <tr>
     *        <td bgcolor="#FFFFE0" align="center"><p>REMOTE_OSK_MODE_AUTO_CLOSE</p></td>
     *        <td align="left"><p>サーバのOSKを確定あるいはキャンセルするとリモートOSKを自動的に閉じます。</p></td>
     *    </tr>
     *    <tr>
     *        <td bgcolor="#FFFFE0" align="center"><p>REMOTE_OSK_MODE_NONE</p></td>
     *        <td align="left"><p>(Default)サーバのOSKを確定あるいはキャンセルしても自動的に閉じません。</p></td>
     *    </tr>
     *</table>
     *
     * @see CompanionUtilManager#getResult(int, int, Intent)
     * @see CompanionUtilManager#REMOTE_OSK_MODE_AUTO_CLOSE
     * @see CompanionUtilManager#REMOTE_OSK_MODE_NONE
     * @see CompanionUtilManager#bindService(Activity, Handler)
     */
    public void openRemoteOsk(int mode) {
        // Unlike the other requests, this launches CompanionUtilRemoteOskActivity directly, with
        // no status-bar extra and no animation flag, and the mode is passed as the "mode" extra
        // without range checking; getResult reads the outcome from the "RemoteOskData" extra.
        CompanionUtilLogUtil.i(TAG,"openRemoteOsk call");
        if (null == mSessionServiceIf) {
            throw new CompanionUtilException("not exist bind service");
        }
        Activity activity = getHostActivity();
        Intent intent = new Intent(activity, CompanionUtilRemoteOskActivity.class);
        intent.putExtra(KEY_REQUEST_CODE, REQUEST_OPEN_REMOTE_OSK);
        intent.putExtra(KEY_RESULT_CODE, Activity.RESULT_OK);
        intent.putExtra("mode", mode);
        startActivityForResult(activity, intent, REQUEST_OPEN_REMOTE_OSK + mOffset);
    }

    /**
     * OSK（On-screen Keyboard）が開いているかを返します。<br>
     * {@link CompanionUtilManager#openRemoteOsk(int) openRemoteOsk()} でオープンしたOSKの状態を取得できます。
     *
     * @see CompanionUtilManager#openRemoteOsk()
     * @see CompanionUtilManager#openRemoteOsk(int)
     */
    public boolean isOskOpened() {
        // Reads the OSK-open flag from the shared CompanionUtilStoreOskStatus instead of asking
        // the service; it reflects whatever was last stored there.
        CompanionUtilLogUtil.i(TAG, "isOskOpened call");
        if (null == mSessionServiceIf) {
            throw new CompanionUtilException("not exist bind service");
        }

        return CompanionUtilStoreOskStatus.getInstance().isServerOskOpened();
    }

    /**
     * 初期化情報を設定します。<br>
     * <font color="yellow">
     * <p>
     * ＜注意＞<br>
     * <ul>
     *   <li>初期化情報の設定は1度しか行えません。<br>
     *       2度目以降に{@link CompanionUtilManager#setInitialInfo(CompanionUtilInitialInfo) setInitialInfo()}関数を呼び出すとエラーが発生します。
     * </ul>
     * </font>
     *
     * @param initialInfoData
     *            初期化情報
     * @see CompanionUtilManager#bindService(Activity, Handler)
     * @see CompanionUtilInitialInfo
     * @see CompanionUtilManager#signin()
     * @see CompanionUtilManager#signinTransparent(int)
     * @see CompanionUtilManager#signinTransparentWithoutForm(int)
     * @see CompanionUtilManager#authorize(String)
     * @see CompanionUtilManager#authorizeTransparent(String, int)
     */
    public void setInitialInfo(CompanionUtilInitialInfo initialInfoData) {
        // Requires a bound service and refuses a second call with error code 1; the check is made
        // on the shared store from getInstance, not per manager instance, and a null argument
        // fails at clone().
        CompanionUtilLogUtil.i(TAG,"setInitialInfo call");
        if (null == mSessionServiceIf) {
            throw new CompanionUtilException("not exist bind service");
        }
        CompanionUtilStoreInitialInfo store = CompanionUtilStoreInitialInfo.getInstance();
        if (store.hasInitialData()) {
            throw new CompanionUtilInitialInfoException("already set initial Info", 1);
        }
        // The store keeps the result of clone() rather than the caller's object, so initial data
        // counts as set from here on.
        store.setInitialInfo(initialInfoData.clone());

        // NpManagerの setConfigAttribute
        Context context = mHostActivity;
        // The host activity is always set at this point, since the interface check above passed
        // and binding records the activity before it starts.
        CompanionUtilNpAccountManager.setConfigAttribute(context,store.getServer());
        // アプリケーション情報を保持
        setApplicationInfo(context);
    }

    /**
     * 0xFFFF (65535) is sent as the "type" extra for non-transparent sign-in and authorize
     * requests, a value outside the 0 and 1 used by the indicator constants.
     */
    static final int TYPE_SIGNIN_INDICATOR_INVALID = 0xFFFF;

    /**
     * サインインをします。<br>
     * 結果は{@link CompanionUtilManager#getResult(int, int, Intent) getResult()}で取得します。
     *
     * @see CompanionUtilManager#bindService(Activity, Handler)
     * @see CompanionUtilManager#setInitialInfo(CompanionUtilInitialInfo)
     * @see CompanionUtilManager#signinTransparent(int type)
     * @see CompanionUtilManager#signinTransparentWithoutForm(int type)
     */
    public void signin() {
        CompanionUtilLogUtil.i(TAG,"signin call");
        // The plain sign-in takes no indicator choice, so the invalid marker is passed on.
        signinInternal(REQUEST_SIGNIN,TYPE_SIGNIN_INDICATOR_INVALID);
    }

    /**
     * サインインを透過処理で行います。<br>
     *
     * @param indicator
     *            インディケータの属性
     *<table border="1" width=700>
     *
     *<tr>
     *<td align="center"><div class="ConstTableTHead">インディケータの属性</div></td>
     *<td align="center"><div class="ConstTableTHead">内容</div></td>
     *</tr>
     *
     *<tr>
     *<td bgcolor="#FFFFE0" align="center"><p>{@link #TYPE_SIGNIN_TRANSPARENT_INDICATOR}</p></td>
     *<td align="left">画面上にインディケータが表示されます。</td>
     *</tr>
     *<tr>
     *<td bgcolor="#FFFFE0" align="center"><p>{@link #TYPE_SIGNIN_TRANSPARENT_WITHOUT_INDICATOR}</p></td>
     *<td align="left">画面上にインディケータが表示されません。</td>
     *</tr>
     *</table>
     *
     * @see CompanionUtilManager#bindService(Activity, Handler)
     * @see CompanionUtilManager#setInitialInfo(CompanionUtilInitialInfo)
     * @see CompanionUtilManager#TYPE_SIGNIN_TRANSPARENT_INDICATOR
     * @see CompanionUtilManager#TYPE_SIGNIN_TRANSPARENT_WITHOUT_INDICATOR
     * @see CompanionUtilManager#signinTransparentWithoutForm(int)
     */
    public void signinTransparent(int indicator) {
        CompanionUtilLogUtil.i(TAG,"signinTransparent call");
        // The indicator is passed through unchecked; only 0 and 1 are listed in this method's
        // documentation.
        signinInternal(REQUEST_SIGNIN_TRANSPARENT, indicator);
    }

    /**
     * サインインをフォームなしの透過処理で行います。<br>
     *
     * @param indicator
     *            インディケータの属性
     *<table border="1" width=700>
     *
     *<tr>
     *<td align="center"><div class="ConstTableTHead">インディケータの属性</div></td>
     *<td align="center"><div class="ConstTableTHead">内容</div></td>
     *</tr>
     *
     *<tr>
     *<td bgcolor="#FFFFE0" align="center"><p>{@link #TYPE_SIGNIN_TRANSPARENT_WITHOUT_FORM_INDICATOR}</p></td>
     *<td align="left">画面上にインディケータが表示されます。</td>
     *</tr>
     *<tr>
     *<td bgcolor="#FFFFE0" align="center"><p>{@link #TYPE_SIGNIN_TRANSPARENT_WITHOUT_FORM_WITHOUT_INDICATOR}</p></td>
     *<td align="left">画面上にインディケータが表示されません。</td>
     *</tr>
     *</table>
     *
     * @see CompanionUtilManager#bindService(Activity, Handler)
     * @see CompanionUtilManager#setInitialInfo(CompanionUtilInitialInfo)
     * @see CompanionUtilManager#TYPE_SIGNIN_TRANSPARENT_WITHOUT_FORM_INDICATOR
     * @see CompanionUtilManager#TYPE_SIGNIN_TRANSPARENT_WITHOUT_FORM_WITHOUT_INDICATOR
     * @see CompanionUtilManager#signin()
     * @see CompanionUtilManager#signinTransparent(int)
     */
    public void signinTransparentWithoutForm(int indicator) {
        CompanionUtilLogUtil.i(TAG,"signinTransparentWithoutForm call");
        // Shares signinInternal with the other sign-in variants; only the request code differs.
        signinInternal(REQUEST_SIGNIN_TRANSPARENT_WITHOUT_FORM, indicator);
    }

    /**
     * 別の（新規あるいは既存）アカウントでのサインインをします。<br>
     * 別のアカウントを選択することが可能です。<br>
     *
     * @see CompanionUtilManager#bindService(Activity, Handler)
     * @see CompanionUtilManager#setInitialInfo(CompanionUtilInitialInfo)
     * @see CompanionUtilManager#signin()
     * @see CompanionUtilManager#signinTransparent(int)
     * @see CompanionUtilManager#signinTransparentWithoutForm(int)
     */
    public void signinAsAnotherUser() {
        CompanionUtilLogUtil.i(TAG,"signinAsAnotherUser call");
        // Like signin(), this has no indicator choice and passes the invalid marker.
        signinInternal(REQUEST_SIGNIN_AS_ANOTHER_USER,TYPE_SIGNIN_INDICATOR_INVALID);
    }

    /**
     * Needs a bound service and initial data; the request constant goes into the intent unshifted
     * while the launch uses the shifted code. For example, signinTransparent(1) with offset 0
     * sends extra 263, type 1 and request code 263.
     */
    private void signinInternal(int signinRequest, int indicator) {
        if (null == mSessionServiceIf) {
            throw new CompanionUtilException("not exist bind service");
        }
        if (false == CompanionUtilStoreInitialInfo.getInstance().hasInitialData()) {
            throw new CompanionUtilInitialInfoException("not set initial data", 2);
        }

        Activity activity = getHostActivity();
        Intent intent = new Intent(activity, CompanionUtilDummyActivity.class);
        intent.putExtra(KEY_REQUEST_CODE, signinRequest);
        intent.putExtra(KEY_RESULT_CODE, Activity.RESULT_OK);
        // The helper activity receives the indicator as the "type" extra.
        intent.putExtra("type", indicator);
        intent.putExtra(KEY_HAS_STATUS_BAR_COLOR,
                CompanionUtilBaseActivity.hasStatusBarColor(activity.getWindow()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(activity, intent, signinRequest + mOffset);
    }

    /**
     * 指定したスコープの認可を要求します。<br>
     * <font color="yellow">
     * <p>
     * ＜注意＞<br>
     * ・{@link CompanionUtilManager#setInitialInfo(CompanionUtilInitialInfo) setInitialInfo()}で認可用の設定がされていないと、
     *           {@link CompanionUtilInitialInfoException} が発生します。 <br>
     * </font>
     *
     * @param scope
     *            認可を取得したいスコープ文字列
     * @see CompanionUtilManager#signin()
     * @see CompanionUtilManager#signinAsAnotherUser()
     * @see CompanionUtilManager#signinTransparent(int)
     * @see CompanionUtilManager#bindService(Activity, Handler)
     * @see CompanionUtilManager#setInitialInfo(CompanionUtilInitialInfo)
     */
    public void authorize(String scope) throws CompanionUtilCoordinationAppUnsupportedException {
        CompanionUtilLogUtil.i(TAG,"authorize call");
        // Uses the same invalid indicator marker as the plain sign-in.
        authorizeInternal(REQUEST_AUTHORIZE, scope, TYPE_SIGNIN_INDICATOR_INVALID);
    }

    /**
     * 指定したスコープの認可を透過処理で要求します。<br>
     * <font color="yellow">
     * <p>
     * ＜注意＞<br>
     * ・{@link CompanionUtilManager#setInitialInfo(CompanionUtilInitialInfo) setInitialInfo()}で認可用の設定がされていないと、
     *           {@link CompanionUtilInitialInfoException} が発生します。 <br>
     * </font>
     *
     * @param indicator
     *            インディケータの属性
     *<table border="1" width=700>
     *
     *<tr>
     *<td align="center"><div class="ConstTableTHead">インディケータの属性</div></td>
     *<td align="center"><div class="ConstTableTHead">内容</div></td>
     *</tr>
     *
     *<tr>
     *<td bgcolor="#FFFFE0" align="center"><p>{@link #TYPE_AUTHORIZE_TRANSPARENT_INDICATOR}</p></td>
     *<td align="left">画面上にインディケータが表示されます。</td>
     *</tr>
     *<tr>
     *<td bgcolor="#FFFFE0" align="center"><p>{@link #TYPE_AUTHORIZE_TRANSPARENT_WITHOUT_INDICATOR}</p></td>
     *<td align="left">画面上にインディケータが表示されません。</td>
     *</tr>
     *</table>
     * @param scope
     *            認可を取得したいスコープ文字列
     * @see CompanionUtilManager#signin()
     * @see CompanionUtilManager#signinAsAnotherUser()
     * @see CompanionUtilManager#signinTransparent(int)
     * @see CompanionUtilManager#bindService(Activity, Handler)
     * @see CompanionUtilManager#setInitialInfo(CompanionUtilInitialInfo)
     */
    public void authorizeTransparent(String scope, int indicator) throws CompanionUtilCoordinationAppUnsupportedException {
        CompanionUtilLogUtil.i(TAG,"authorizeTransparent call");
        // The indicator goes to the helper activity unchecked, as with the sign-in variants.
        authorizeInternal(REQUEST_AUTHORIZE_TRANSPARENT, scope, indicator);
    }

    /**
     * 別の（新規あるいは既存）アカウントから認可をします。<br>
     * 別のアカウントを選択することが可能です。<br>
     * ＜注意＞<br>
     * ・{@link CompanionUtilManager#setInitialInfo(CompanionUtilInitialInfo) setInitialInfo()}で認可用の設定がされていないと、
     *           {@link CompanionUtilInitialInfoException} が発生します。<br>
     *
     * @param scope
     *            認可を取得したいスコープ文字列
     * @see CompanionUtilManager#signin()
     * @see CompanionUtilManager#signinAsAnotherUser()
     * @see CompanionUtilManager#signinTransparent(int)
     * @see CompanionUtilManager#bindService(Activity, Handler)
     * @see CompanionUtilManager#setInitialInfo(CompanionUtilInitialInfo)
     */
    public void authorizeAsAnotherUser(String scope) throws CompanionUtilCoordinationAppUnsupportedException {
        CompanionUtilLogUtil.i(TAG,"authorizeAsAnotherUser call");
        // Differs from authorize only in the request code the helper activity receives.
        authorizeInternal(REQUEST_AUTHORIZE_AS_ANOTHER_USER, scope,TYPE_SIGNIN_INDICATOR_INVALID);
    }

    /**
     * Checks authorization data, not just initial data, so initial info set without authorization
     * settings makes every authorize variant throw CompanionUtilInitialInfoException with code 2.
     */
    private void authorizeInternal(int requestCode, String scope, int indicator) throws CompanionUtilCoordinationAppUnsupportedException {
        if (null == mSessionServiceIf) {
            throw new CompanionUtilException("not exist bind service");
        }

        CompanionUtilStoreInitialInfo store = CompanionUtilStoreInitialInfo.getInstance();
        if (false == store.hasAuthorizationData()) {
            throw new CompanionUtilInitialInfoException("not set initial data", 2);
        }

        // 認可の対応バージョンチェック
        CompanionUtilOAuthClient oauthClient = CompanionUtilOAuthClient.INSTANCE;
        // The return value, if any, is discarded, so this step can stop the request only by
        // throwing, such as the declared CompanionUtilCoordinationAppUnsupportedException.
        oauthClient.isSupportedCapabilityVersion(mHostActivity, 2);

        // スコープ文字列の更新
        store.addAuthorizationScope(scope);

        Activity activity = getHostActivity();
        Intent intent = new Intent(activity, CompanionUtilDummyActivity.class);
        intent.putExtra(KEY_REQUEST_CODE,requestCode);
        intent.putExtra(KEY_RESULT_CODE, Activity.RESULT_OK);
        intent.putExtra("type", indicator);
        intent.putExtra(KEY_HAS_STATUS_BAR_COLOR,
                CompanionUtilBaseActivity.hasStatusBarColor(activity.getWindow()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The authorization code comes back through getResult from the KEY_AUTHORIZATION_CODE_DATA
        // extra.
        startActivityForResult(activity, intent, requestCode + mOffset);
    }

    /**
     * サインインされているかを判定して結果を返します。<br>
     * ＜注意＞本メソッドにより確認されるのはアクセストークンを保持しているかのみです。<br>
     *        サインイン成否やアクセストークンの有効性などは確認しません。<br>
     *
     * @return サインインされていればtrue、されていなければfalse
     *
     * @see CompanionUtilManager#signin()
     * @see CompanionUtilManager#signinAsAnotherUser()
     * @see CompanionUtilManager#signinTransparent(int)
     */
    public boolean isSignin() {
        // Reports only whether an access token is stored; a stored token that has expired still
        // yields true.
        CompanionUtilLogUtil.i(TAG,"isSignin call");
        boolean result;
        if (null == mSessionServiceIf) {
            throw new CompanionUtilException("not exist bind service");
        }
        CompanionUtilStoreToken token = CompanionUtilStoreToken.getInstance();
        if (true == token.hasAccessToken()) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * サインイン中のオンラインIDを返却します。<br>
     * アクセストークンを保持していない場合は{@link CompanionUtilNotSigninException}が発生します。
     *
     * @return サインインしているオンラインID
     *
     * @see CompanionUtilManager#signin()
     * @see CompanionUtilManager#signinAsAnotherUser()
     * @see CompanionUtilManager#signinTransparent(int)
     * @see CompanionUtilNotSigninException
     */
    public String getOnlineId() {
        // Pattern shared with the next three getters: bound check, then token presence, then a
        // read from a shared store; without a token, CompanionUtilNotSigninException is thrown
        // instead of returning null.
        CompanionUtilLogUtil.i(TAG,"getOnlineId call");
        String onlineId;
        if (null == mSessionServiceIf) {
            throw new CompanionUtilException("not exist bind service");
        }
        CompanionUtilStoreToken token = CompanionUtilStoreToken.getInstance();
        if (false == token.hasAccessToken()) {
            throw new CompanionUtilNotSigninException("not exist access token");
        }
        CompanionUtilStoreAccount account = CompanionUtilStoreAccount.getInstance();
        // The online ID comes from the account store, while only the token store's state is
        // checked, so the value is whatever the account store currently holds.
        onlineId = account.getOnlineId();
        return onlineId;
    }

    /**
     * サインイン中のアカウントIDを返却します。<br>
     * アクセストークンを保持していない場合は{@link CompanionUtilNotSigninException}が発生します。
     *
     * @return サインインしているアカウントID
     *
     * @see CompanionUtilManager#signin()
     * @see CompanionUtilManager#signinAsAnotherUser()
     * @see CompanionUtilManager#signinTransparent(int)
     * @see CompanionUtilNotSigninException
     */
    public String getAccountId() {
        // Same guard order as getOnlineId; only the field read from the account store differs.
        CompanionUtilLogUtil.i(TAG,"getAccountId call");
        String accountId;
        if (null == mSessionServiceIf) {
            throw new CompanionUtilException("not exist bind service");
        }
        CompanionUtilStoreToken token = CompanionUtilStoreToken.getInstance();
        if (false == token.hasAccessToken()) {
            throw new CompanionUtilNotSigninException("not exist access token");
        }
        CompanionUtilStoreAccount account = CompanionUtilStoreAccount.getInstance();
        accountId = account.getAccountId();
        return accountId;
    }

    /**
     * サインイン中のアクセストークンを返却します。<br>
     * アクセストークンを保持していない場合は{@link CompanionUtilNotSigninException}が発生します。
     *
     * @return サインイン中のアクセストークン
     *
     * @see CompanionUtilManager#signin()
     * @see CompanionUtilManager#signinAsAnotherUser()
     * @see CompanionUtilManager#signinTransparent(int)
     * @see CompanionUtilNotSigninException
     */
    public String getAccessToken() {
        // The token returned is the one whose presence was just checked, read from the same store
        // instance.
        CompanionUtilLogUtil.i(TAG,"getAccessToken call");
        String accessToken;
        if (null == mSessionServiceIf) {
            throw new CompanionUtilException("not exist bind service");
        }
        CompanionUtilStoreToken token = CompanionUtilStoreToken.getInstance();
        if (false == token.hasAccessToken()) {
            throw new CompanionUtilNotSigninException("not exist access token");
        }
        accessToken = token.getAccessToken();
        return accessToken;
    }

    /**
     * サインイン中の IDトークンを返却します。<br>
     * アクセストークンを保持していない場合は{@link CompanionUtilNotSigninException}が発生します。
     *
     * @return サインイン中の IDトークン
     *
     * @see CompanionUtilManager#signin()
     * @see CompanionUtilManager#signinAsAnotherUser()
     * @see CompanionUtilManager#signinTransparent(int)
     * @see CompanionUtilNotSigninException
     */
    public String getIdToken() {
        // Presence is checked on the access token, not the ID token, so the returned ID token
        // comes straight from the store without its own check.
        CompanionUtilLogUtil.i(TAG,"getIdToken call");
        String idToken;
        if (null == mSessionServiceIf) {
            throw new CompanionUtilException("not exist bind service");
        }
        CompanionUtilStoreToken token = CompanionUtilStoreToken.getInstance();
        if (false == token.hasAccessToken()) {
            throw new CompanionUtilNotSigninException("not exist access token");
        }
        idToken = token.getIdToken();
        return idToken;
    }

    /**
     * Joins the two parts with exactly one slash at the seam: "x/" with "/y" gives "x/y", "x" with
     * "y" gives "x/y", and "x/" with "y" or "x" with "/y" is joined as is. Only one leading slash
     * is removed, so "x/" with "//y" gives "x//y".
     */
    private String combineUrl(String baseUrl, String url) {
        if (baseUrl.endsWith("/")) {
            if (url.startsWith("/")) {
                return baseUrl + url.substring(1);
            } else {
                return baseUrl + url;
            }
        } else {
            if (url.startsWith("/")) {
                return baseUrl + url;
            } else {
                return baseUrl + "/" + url;
            }
        }
    }

    /**
     * Web API用URLコネクションを返却します。<br>
     * アクセストークンを保持していない場合は{@link CompanionUtilNotSigninException}が発生します。
     *
     * @param serviceName サービス名
     * @param path パス
     * @exception CompanionUtilWebApiException
     *              Web api利用エラー内容を報告する例外です。<br>
     * @exception IOException
     *              Web api通信エラーを報告する例外です。<br>
     *              I/O異常発生の場合に発生します。
     * @return Web API用URLコネクションを返却します。
     *              ベースURLを取得できなかった場合はnullを返却します。
     *
     * @see CompanionUtilManager#signin()
     * @see CompanionUtilManager#signinAsAnotherUser()
     * @see CompanionUtilManager#signinTransparent(int)
     * @see CompanionUtilNotSigninException
     */
    public HttpURLConnection psnWebApiGetUrlConnection(String serviceName, String path)
            throws CompanionUtilWebApiException, IOException {
        // Resolves a base URL per service name, from the cache or else by a lookup with the
        // current access token, joins it with the path and returns an unconnected connection that
        // already has timeouts and the bearer header set. The caller performs the request.
        if (null == mSessionServiceIf) {
            throw new CompanionUtilException("not exist bind service");
        }

        HttpURLConnection httpUrlCon;

        CompanionUtilStoreToken token = CompanionUtilStoreToken.getInstance();
        if (false == token.hasAccessToken()) {
            throw new CompanionUtilNotSigninException("not exist access token");
        }

        CompanionUtilStoreBaseUrl store = CompanionUtilStoreBaseUrl.getInstance();

        // A cached base URL skips the network lookup entirely; entries are keyed by the service
        // name string.
        String baseUrlStr = store.getCache(serviceName);

        URL url;
        if (null != baseUrlStr) {
            url = new URL(combineUrl(baseUrlStr, path));
        } else {
            // On a cache miss, the NP name from CompanionUtilNpConfig selects the base-URL client,
            // and the lookup authenticates with the current access token.
            String npName = (new CompanionUtilNpConfig()).getNpName(getHostActivity());
            CompanionUtilBaseUrlClient baseUrlClient = new CompanionUtilBaseUrlClient(npName);
            CompanionUtilBaseUrl baseUrl = baseUrlClient.getBaseUrl(token.getAccessToken(), serviceName);
            if (null == baseUrl) {
                // A failed lookup returns null without caching anything, so the next call tries
                // the lookup again.
                return null;
            }
            // Only a successful lookup is cached, so later calls for the same service name skip
            // the network.
            store.setCache(serviceName, baseUrl.url);

            url = new URL(combineUrl(baseUrl.url, path));
        }

        // openConnection only creates the connection object; nothing is sent until the caller
        // connects or reads.
        httpUrlCon = (HttpURLConnection) url.openConnection();
        if (null != httpUrlCon) {
            // Both the connect and read timeouts are 30000 ms, that is 30 seconds.
            httpUrlCon.setConnectTimeout(30000);
            httpUrlCon.setReadTimeout(30000);

            // The token is read again here instead of reusing a captured value, and is sent in the
            // standard "Bearer" form of the Authorization header.
            httpUrlCon.setRequestProperty("Authorization", "Bearer " + token.getAccessToken());
        }

        return httpUrlCon;
    }

    /**
     * 同一ネットワーク内に存在するサーバの検索（Discovery）をします。<br>
     * 検索結果は通知用のHandlerに{@link CompanionUtilManager#NOTIFY_DISCOVERY}で通知されます。<br>
     *
     * @param titleIdList
     *            検索するサーバのタイトルIDの配列です。
     * @exception CompanionUtilDiscoveryException
     *              Discoveryが既に実行中の場合に発生します。
     * @see CompanionUtilManager#bindService(Activity, Handler)
     * @see CompanionUtilManager#setInitialInfo(CompanionUtilInitialInfo)
     * @see CompanionUtilManager#cancelDiscovery()
     */
    public void startDiscovery(ArrayList<String> titleIdList) {
        // Needs a bound service and initial data, and refuses to start while the service reports a
        // discovery already running; unlike connectAndStartGame, the title ID list is not
        // size-checked here.
        CompanionUtilLogUtil.i(TAG,"startDiscovery call");
        if (null == mSessionServiceIf) {
            throw new CompanionUtilException("not exist bind service");
        }

        if (false == CompanionUtilStoreInitialInfo.getInstance().hasInitialData()) {
            throw new CompanionUtilInitialInfoException("not set initial data", 2);
        }

        // The service answers with a string array; only its first element is inspected, and any
        // text containing "true" means a discovery is in progress, which throws error code 1.
        String[] newResponse = mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_IS_ANONYMOUS_DISCOVERY, null);
        if (newResponse[0].contains("true")) {
            throw new CompanionUtilDiscoveryException("already running.", 1);
        }

        // Results arrive asynchronously through mCallback as NOTIFY_DISCOVERY messages carrying
        // the service's object.
        mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_START_ANONYMOUS_DISCOVERY, titleIdList);
    }

    /**
     * 検索中のDiscoveryをキャンセルします。
     *
     * @see CompanionUtilManager#bindService(Activity, Handler)
     * @see CompanionUtilManager#setInitialInfo(CompanionUtilInitialInfo)
     * @see CompanionUtilManager#startDiscovery(ArrayList)
     */
    public void cancelDiscovery() {
        // Sends the cancel command without asking whether a discovery is running, so cancelling
        // when none is active is not rejected here.
        CompanionUtilLogUtil.i(TAG,"cancelDiscovery call");
        if (null == mSessionServiceIf) {
            throw new CompanionUtilException("not exist bind service");
        }

        if (false == CompanionUtilStoreInitialInfo.getInstance().hasInitialData()) {
            throw new CompanionUtilInitialInfoException("not set initial data", 2);
        }

        mSessionServiceIf.serviceCommand(CompanionUtilSessionService.SERVICE_COMMAND_CANCEL_ANONYMOUS_DISCOVERY, null);
    }

    /**
     * DUID(Device Unique ID)を取得します。
     *
     * @return DUID
     *@exception            CompanionUtilInsufficientPermissionException
     *                      パーミッションが不足している場合に発行されます。<br>
     */
    public String getDuid() throws CompanionUtilInsufficientPermissionException {
        // Only the bind state is checked; the DUID comes from the OAuth client using the host
        // activity as context, and a missing permission surfaces as
        // CompanionUtilInsufficientPermissionException.
        CompanionUtilLogUtil.i(TAG, "getDuid call");
        if (null == mSessionServiceIf) {
            throw new CompanionUtilException("not exist bind service");
        }
        return CompanionUtilOAuthClient.INSTANCE.getDuid(mHostActivity);
    }

    /**
     * 認可用のカスタムパラメータを設定します。<br>
     *
     * @param customParams カスタムパラメータ<br/>
     *
     * @see CompanionUtilAuthorizationCustomParams
     */
    public void setCustomParams(CompanionUtilAuthorizationCustomParams customParams) {
        // Unlike the authorize methods, this does not require initial or authorization data; the
        // parameters go straight onto the shared store and are not checked for null.
        CompanionUtilLogUtil.i(TAG, "setCustomParams call");
        if (null == mSessionServiceIf) {
            throw new CompanionUtilException("not exist bind service");
        }
        CompanionUtilStoreInitialInfo store = CompanionUtilStoreInitialInfo.getInstance();

        store.setCustomParams(customParams);
    }

    /**
     * onActivityResultに引き渡された値から、要求に対応する結果を Object として取得するメソッドです。<br>
     * requestCodeからはコンストラクタで指定したオフセット値が差し引かれます。<br>
     *
     * @param requestCode
     *            onActivityResultに引き渡されるrequestCode
     * @param resultCode
     *            onActivityResultに引き渡されるresultCode
     * @param intent
     *            onActivityResultに引き渡されるintent
     * @return Object型の情報を返却します。<br>
     *         <font color="yellow">注意：戻り値のObjectは対応するものにキャストして利用してください。</font><br>
     *         <ul>
     *         <li>{@link CompanionUtilManager#REQUEST_CONNECT_AND_START_GAME}：{@link CompanionUtilServerData}</li>
     *         <li>{@link CompanionUtilManager#REQUEST_OPEN_REMOTE_OSK}：{@link CompanionUtilRemoteOskData}</li>
     *         <li>{@link CompanionUtilManager#REQUEST_SIGNIN}、{@link CompanionUtilManager#REQUEST_SIGNIN_AS_ANOTHER_USER}、
     *             {@link CompanionUtilManager#REQUEST_SIGNIN_TRANSPARENT}、{@link CompanionUtilManager#REQUEST_SIGNIN_TRANSPARENT_WITHOUT_FORM}：
     *             {@link CompanionUtilSigninData}</li>
     *         <li>{@link CompanionUtilManager#REQUEST_AUTHORIZE}、{@link CompanionUtilManager#REQUEST_AUTHORIZE_AS_ANOTHER_USER}、
     *             {@link CompanionUtilManager#REQUEST_AUTHORIZE_TRANSPARENT}：{@link CompanionUtilAuthorizationCodeData}</li>
     *         <li>その他：resultCode（Integer、上限100）</li>
     *         </ul>
     *         結果を取得できなかった場合はエラー100が設定されたデータを返却します。
     */
    public Object getResult(int requestCode, int resultCode, Intent intent) {
        // Maps an onActivityResult triple back to a result object by subtracting the offset first.
        // The typed branches never return null: a missing extra is replaced by an empty object
        // with error 100.
        CompanionUtilLogUtil.i(TAG, "getResult requestCode[" + requestCode + "]");
        Object result = null;
        // With offset 1000, a requestCode of 1257 selects the REQUEST_OPEN_REMOTE_OSK case; a code
        // from the host's own requests falls to the default branch.
        switch (requestCode-mOffset) {
            case REQUEST_CONNECT_AND_START_GAME: {
                CompanionUtilServerData serverData = null;
                if (intent != null) {
                    // The extra is read with getSerializable and cast, so it must be the
                    // serializable CompanionUtilServerData put there by the helper activity.
                    serverData = (CompanionUtilServerData) intent.getExtras().getSerializable(KEY_SERVER_DATA);
                }
                if (serverData == null) {
                    // When no server data came back, a placeholder is returned with "unknown" in
                    // every text field and error 100, like the other branches, so callers always
                    // receive a non-null CompanionUtilServerData.
                    serverData = new CompanionUtilServerData("unknown", "unknown", "unknown", 0);
                    serverData.setError(100);
                }
                result = serverData;
            }
                break;
            case REQUEST_OPEN_REMOTE_OSK: {
                CompanionUtilRemoteOskData oskData = null;
                if (intent != null) {
                    oskData = (CompanionUtilRemoteOskData) intent.getExtras().getSerializable("RemoteOskData");
                }
                // A missing or null OSK extra is turned into a default CompanionUtilRemoteOskData
                // with error 100.
                if (oskData == null) {
                    oskData = new CompanionUtilRemoteOskData();
                    oskData.setError(100);
                }
                result = oskData;
            }
                break;
            // All four sign-in request codes share one branch, since each returns its result under
            // the same KEY_SIGNIN_DATA extra.
            case REQUEST_SIGNIN:
            case REQUEST_SIGNIN_TRANSPARENT:
            case REQUEST_SIGNIN_TRANSPARENT_WITHOUT_FORM:
            case REQUEST_SIGNIN_AS_ANOTHER_USER: {
                CompanionUtilSigninData signinData = null;
                if (intent != null) {
                    signinData = (CompanionUtilSigninData) intent.getExtras().getSerializable(KEY_SIGNIN_DATA);
                }

                // Without returned sign-in data the caller still gets an object, with error 100
                // set instead of account details.
                if (signinData == null) {
                    signinData = new CompanionUtilSigninData();
                    signinData.setError(100);
                }
                result = signinData;
            }
                break;
            // The three authorize variants share one branch and all read the
            // KEY_AUTHORIZATION_CODE_DATA extra.
            case REQUEST_AUTHORIZE:
            case REQUEST_AUTHORIZE_TRANSPARENT:
            case REQUEST_AUTHORIZE_AS_ANOTHER_USER: {
                CompanionUtilAuthorizationCodeData codeData = null;
                if (intent != null) {
                    codeData = (CompanionUtilAuthorizationCodeData) intent.getExtras().getSerializable(KEY_AUTHORIZATION_CODE_DATA);
                }

                // Without returned code data, an empty CompanionUtilAuthorizationCodeData with
                // error 100 is returned.
                if (codeData == null) {
                    codeData = new CompanionUtilAuthorizationCodeData();
                    codeData.setError(100);
                }
                result = codeData;
            }
                break;
            // Covers bind, unbind, disconnect and any unknown code: the resultCode itself is
            // returned as an Integer, capped at 100. For example, RESULT_OK (-1) stays -1, 2 stays
            // 2, and 150 becomes 100.
            default: {
                result = resultCode;
                if (resultCode > 100) {
                    result = 100;
                }
            }
                break;
        }
        return result;
    }

}
