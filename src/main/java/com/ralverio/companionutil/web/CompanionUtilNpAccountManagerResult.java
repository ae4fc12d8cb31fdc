package com.ralverio.companionutil.web;

import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;

import com.draratro.snei.np.android.sso.share.data.CommonReasonCode;

import java.io.IOException;
import java.util.Locale;

/**
 * Reads the result bundle of a sign-in or authorization of the sign-on library's delegate.
 */
public class CompanionUtilNpAccountManagerResult {
    private static final String KEY_EXPIRATION_DATE = "SRQ";
    private static final String KEY_ID_TOKEN = "V4e";
    private static final String KEY_DIGEST = "pl1";
    private static final String KEY_REASON_CODE = "9qz";
    private static final String KEY_VERSA_HTTP_STATUS = "versa_http_status";
    private static final String KEY_VERSA_ERROR_CODE = "versa_error_code";
    /** The library's reason code when power saving keeps it from the way of signing in that it chose. */
    private static final int REASON_LOW_POWER_CONSUMPTION = 0x80F00006;
    private static final int HTTP_FORBIDDEN = 403;
    private static final int HTTP_GONE = 410;
    private static final int HTTP_SERVICE_UNAVAILABLE = 503;

    private Bundle mBundle = new Bundle();
    private boolean mCanceled;

    /**
     * Reads the future's result; an operation that was cancelled gives isCanceled().
     */
    public void parse(AccountManagerFuture<Bundle> future) throws AuthenticatorException, IOException {
        try {
            mBundle = future.getResult();
        } catch (OperationCanceledException e) {
            mCanceled = true;
        }
    }

    public boolean isCanceled() {
        return mCanceled || CommonReasonCode.isUserCancel(getReasonCode());
    }

    /**
     * The user must sign in on the browser screen.
     */
    public boolean getHasIntent() {
        return mBundle.containsKey(AccountManager.KEY_INTENT);
    }

    public boolean isServiceGone() {
        return getVersaErrorHttpStatusCode() == HTTP_GONE;
    }

    public boolean isMaintenance() {
        return getVersaErrorHttpStatusCode() == HTTP_SERVICE_UNAVAILABLE;
    }

    /**
     * The account may not sign in to this client; only another account can.
     */
    public boolean isUnResolvableFailed() {
        return getVersaErrorHttpStatusCode() == HTTP_FORBIDDEN;
    }

    public boolean isFailed() {
        return !mBundle.getBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
    }

    public boolean isLowPowerConsumption() {
        return getReasonCode() == REASON_LOW_POWER_CONSUMPTION;
    }

    /**
     * The access token of a sign-in, or the authorization code of an authorization.
     */
    public String getAccessToken() {
        return mBundle.getString(AccountManager.KEY_AUTHTOKEN);
    }

    public String getIdToken() {
        return mBundle.getString(KEY_ID_TOKEN);
    }

    public String getDigest() {
        return mBundle.getString(KEY_DIGEST);
    }

    /**
     * When the access token expires, in milliseconds since the epoch.
     */
    public long getExpirationDate() {
        return mBundle.getLong(KEY_EXPIRATION_DATE);
    }

    public int getReasonCode() {
        return mBundle.getInt(KEY_REASON_CODE);
    }

    public int getVersaErrorHttpStatusCode() {
        return mBundle.getInt(KEY_VERSA_HTTP_STATUS);
    }

    public int getVersaErrorCode() {
        return mBundle.getInt(KEY_VERSA_ERROR_CODE);
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "CompanionUtilNpAccountManagerResult{canceled=%b, failed=%b, reason=%08X, http=%d, error=%d}",
                mCanceled, isFailed(), getReasonCode(), getVersaErrorHttpStatusCode(), getVersaErrorCode());
    }
}
