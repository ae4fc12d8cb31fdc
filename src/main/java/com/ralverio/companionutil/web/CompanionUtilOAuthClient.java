package com.ralverio.companionutil.web;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.draratro.snei.np.android.sso.client.internal.delegate.AbstractDelegate;
import com.draratro.snei.np.android.sso.client.internal.delegate.DelegateFactory;
import com.draratro.snei.np.android.sso.client.internal.delegate.DelegateListener;
import com.ralverio.companionutil.CompanionUtilCoordinationAppUnsupportedException;
import com.ralverio.companionutil.CompanionUtilInsufficientPermissionException;
import com.ralverio.companionutil.CompanionUtilNpConfig;
import com.ralverio.companionutil.CompanionUtilSigninExceptionCallback;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Signs in and authorizes through the sign-on library's delegate, which shows the sign-in page in the library's
 * browser screen. The results come to the caller's callback as the delegate's result bundle (read it with
 * CompanionUtilNpAccountManagerResult).
 */
public enum CompanionUtilOAuthClient {
    INSTANCE;

    /** The capability version that sign-in and authorization through the browser screen support. */
    private static final int CAPABILITY_VERSION = 2;
    private static final String REDIRECT_URI = "companionutil://redirect";
    private static final String SIGNIN_SCOPE = "openid";
    private static final String LOGIN_ENTRANCE_ID = "companionutil";
    private static final String PREFERENCES = "companionutil_oauth";
    private static final String KEY_DIGEST = "digest";

    private final List<DelegateListener> mListeners = new CopyOnWriteArrayList<DelegateListener>();
    private int mSsoTypes;
    private Activity mActivity;
    private AbstractDelegate mDelegate;
    private AccountManagerFuture<Bundle> mFuture;

    public void isSupportedCapabilityVersion(Context context, int version) throws CompanionUtilCoordinationAppUnsupportedException {
        if (version > CAPABILITY_VERSION) {
            throw new CompanionUtilCoordinationAppUnsupportedException("capability version " + version + " is not supported");
        }
    }

    public String getDuid(Context context) throws CompanionUtilInsufficientPermissionException {
        for (String permission : getRequiredRuntimePermissions(context)) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                throw new CompanionUtilInsufficientPermissionException(permission);
            }
        }
        return getDelegate(context).getDuid();
    }

    /**
     * A digest matches when it is the one saved at the last sign-in, or when none is saved.
     */
    public static boolean isMatchDigest(Context context, String digest) {
        String saved = getPreferences(context).getString(KEY_DIGEST, null);
        return saved == null || saved.equals(digest);
    }

    public static void setDigest(Context context, String digest) {
        getPreferences(context).edit().putString(KEY_DIGEST, digest).apply();
    }

    public static void clearDigest(Context context) {
        getPreferences(context).edit().remove(KEY_DIGEST).apply();
    }

    /**
     * Chooses the ways of signing in (flags of the sign-on library) that the next operation may use.
     */
    public void changeSsoTypes(int ssoTypes) {
        mSsoTypes = ssoTypes;
        mDelegate = null;
    }

    /**
     * The sign-in through the browser screen needs no runtime permission.
     */
    public Set<String> getRequiredRuntimePermissions(Context context) {
        return new HashSet<String>();
    }

    /**
     * Sets the activity that the browser screen is started from.
     */
    public void setup(Activity activity) {
        mActivity = activity;
        mDelegate = null;
    }

    /**
     * Signs in with the stored refresh token, or else through the browser screen.
     */
    public void signin(String clientId, String clientSecret, AccountManagerCallback<Bundle> callback,
            CompanionUtilSigninExceptionCallback exceptionCallback) {
        start(delegate -> delegate.getAuthToken(false, mActivity, clientId, clientSecret, REDIRECT_URI,
                SIGNIN_SCOPE, LOGIN_ENTRANCE_ID, null, callback, null), exceptionCallback);
    }

    /**
     * Signs in through the browser screen, which asks for the user again.
     */
    public void signinWithAnotherUser(String clientId, String clientSecret, AccountManagerCallback<Bundle> callback,
            CompanionUtilSigninExceptionCallback exceptionCallback) {
        start(delegate -> delegate.signInAsAnotherUser(mActivity, clientId, clientSecret, REDIRECT_URI,
                SIGNIN_SCOPE, LOGIN_ENTRANCE_ID, null, callback, null), exceptionCallback);
    }

    /**
     * Refreshes the signed-in user's access token without showing anything. When the user must sign in on the
     * browser screen instead, the result has an intent.
     */
    public void signinWithNoDisplay(String clientId, String clientSecret, AccountManagerCallback<Bundle> callback,
            CompanionUtilSigninExceptionCallback exceptionCallback) {
        start(delegate -> delegate.refreshAuthToken(clientId, clientSecret, REDIRECT_URI, SIGNIN_SCOPE,
                LOGIN_ENTRANCE_ID, null, callback, null), exceptionCallback);
    }

    /**
     * Asks, through the browser screen, for an authorization code for the scope; the result carries the code
     * where a sign-in carries the access token.
     */
    public void authorize(String clientId, String scope, boolean asAnotherUser, AccountManagerCallback<Bundle> callback,
            CompanionUtilSigninExceptionCallback exceptionCallback) {
        authorize(clientId, scope, asAnotherUser, null, callback, exceptionCallback);
    }

    /**
     * The same, with extra query parameters for the authorization request.
     */
    public void authorize(String clientId, String scope, boolean asAnotherUser, Bundle loginExtras,
            AccountManagerCallback<Bundle> callback, CompanionUtilSigninExceptionCallback exceptionCallback) {
        start(delegate -> delegate.getAuthCode(mActivity, clientId, REDIRECT_URI, scope, LOGIN_ENTRANCE_ID,
                loginExtras, callback, null, asAnotherUser), exceptionCallback);
    }

    /**
     * Cancels the operation in progress; its callback gets a cancelled result.
     */
    public void cancel() {
        if (mFuture != null) {
            mFuture.cancel(true);
        }
    }

    private interface Operation {
        AccountManagerFuture<Bundle> start(AbstractDelegate delegate) throws Exception;
    }

    private void start(Operation operation, CompanionUtilSigninExceptionCallback exceptionCallback) {
        try {
            mFuture = operation.start(getDelegate(mActivity));
        } catch (Exception e) {
            exceptionCallback.callbackCall(e);
        }
    }

    void addListener(DelegateListener listener) {
        mListeners.add(listener);
    }

    void removeListener(DelegateListener listener) {
        mListeners.remove(listener);
    }

    private AbstractDelegate getDelegate(Context context) {
        if (mDelegate == null) {
            String npName = new CompanionUtilNpConfig().getNpName(context);
            mDelegate = new DelegateFactory(context, CompanionUtilNpConfig.getServerUrl(npName)).createDelegate(mSsoTypes, mListeners);
        }
        return mDelegate;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
