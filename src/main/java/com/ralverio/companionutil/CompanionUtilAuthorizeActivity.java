/*
 * Runs an OAuth authorize request through CompanionUtilOAuthClient and turns its outcome into an
 * activity result that carries a CompanionUtilAuthorizationCodeData. onCreate shows the toolbar
 * layout and starts authorize straight away; authorize is static, so the transparent variant
 * reuses it with its own activity. The outcomes go to finishResult, which sets the result and
 * finishes the screen: a cancel from the toolbar, the back key or the library gives 0; a parse
 * error, a failed result or the exception callback gives 3 with the generic OAuth detail; and a
 * success gives -1 with the code.
 */
package com.ralverio.companionutil;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralverio.companionutil.web.CompanionUtilNpAccountManagerResult;
import com.ralverio.companionutil.web.CompanionUtilOAuthClient;

/**
 * @class CompanionUtilAuthorizeActivity.<br>
 *
 * The visible authorize screen: gets an authorization code for the scopes asked for, through the
 * sign-on library's browser screen (266: as another user). The result is "AuthorizationCodeData".
 */
public class CompanionUtilAuthorizeActivity extends CompanionUtilBaseActivity {
    private static final String TAG = CompanionUtilAuthorizeActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CompanionUtilLogUtil.d(TAG, "onCreate");
        setContentViewWithToolbar(
                "companionutil_layout_activity_signin",
                "com_ralverio_companionutil_msg_title_authorize", this::onButtonCancelClick);
        // Only the request code REQUEST_AUTHORIZE_AS_ANOTHER_USER asks for another user; a missing
        // extra defaults to REQUEST_AUTHORIZE, which is a plain authorize.
        authorize(this, getIntent().getIntExtra("request_code", CompanionUtilManager.REQUEST_AUTHORIZE) == CompanionUtilManager.REQUEST_AUTHORIZE_AS_ANOTHER_USER);
    }

    @Override
    public void onBackPressed() {
        onButtonCancelClick(null);
    }

    public void onButtonCancelClick(View v) {
        // Cancels the pending request first; if its callback still arrives afterwards, the
        // isFinishing check drops it, so the result is not set twice.
        CompanionUtilOAuthClient.INSTANCE.cancel();
        finishResult(this, 0, 0, null);
    }

    /**
     * Asks the sign-on library for the code, with the client id, the scopes and the custom
     * parameters of the initial info, and finishes the screen with the outcome.
     */
    static void authorize(final Activity activity, boolean asAnotherUser) {
        CompanionUtilStoreInitialInfo store = CompanionUtilStoreInitialInfo.getInstance();
        CompanionUtilOAuthClient oauthClient = CompanionUtilOAuthClient.INSTANCE;
        oauthClient.setup(activity);
        oauthClient.authorize(store.getClientId(), store.getAuthorizationScope(), asAnotherUser, store.getCustomParams(),
                new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        // The screen has already finished, for example through a cancel, so its
                        // result stands and this late outcome is dropped.
                        if (activity.isFinishing()) {
                            return;
                        }
                        CompanionUtilNpAccountManagerResult result = new CompanionUtilNpAccountManagerResult();
                        try {
                            result.parse(future);
                        } catch (Exception e) {
                            CompanionUtilLogUtil.e(TAG, e.getClass() + ":" + e.getMessage());
                            finishResult(activity, 3, CompanionUtilResult.ERROR_DETAIL_SIGNIN_OAUTH_GENERIC, null);
                            return;
                        }
                        // Cancel is checked before failure, so a result that reports both counts
                        // as a cancel; only the remaining case counts as a success.
                        if (result.isCanceled()) {
                            finishResult(activity, 0, 0, null);
                        } else if (result.isFailed()) {
                            CompanionUtilLogUtil.w(TAG, "authorize failed:" + result);
                            finishResult(activity, 3, CompanionUtilResult.ERROR_DETAIL_SIGNIN_OAUTH_GENERIC, null);
                        } else {
                            // The code comes where a sign-in's access token comes.
                            finishResult(activity, -1, 0, result.getAccessToken());
                        }
                    }
                }, new CompanionUtilSigninExceptionCallback() {
                    @Override
                    public void callbackCall(Exception e) {
                        CompanionUtilLogUtil.e(TAG, e.getClass() + ":" + e.getMessage());
                        finishResult(activity, 3, CompanionUtilResult.ERROR_DETAIL_SIGNIN_OAUTH_GENERIC, null);
                    }
                });
    }

    /**
     * The result code equals the error: -1 with the code, 0 on cancel, 3 on failure.
     */
    static void finishResult(Activity activity, int error, int errorDetail, String authorizationCode) {
        CompanionUtilLogUtil.i(TAG, "finishResult " + error);
        CompanionUtilAuthorizationCodeData data = new CompanionUtilAuthorizationCodeData();
        data.setError(error);
        data.setDetailError(errorDetail);
        data.setAuthorizationCode(authorizationCode);
        // Using error as the result code makes -1 equal Activity.RESULT_OK and 0 equal
        // RESULT_CANCELED, so a caller can test resultCode alone before it reads the extra.
        activity.setResult(error, new Intent().putExtra("AuthorizationCodeData", data));
        activity.finish();
    }
}
