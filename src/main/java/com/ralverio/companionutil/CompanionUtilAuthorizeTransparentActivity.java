package com.ralverio.companionutil;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.ralverio.companionutil.web.CompanionUtilOAuthClient;

/**
 * @class CompanionUtilAuthorizeTransparentActivity.<br>
 *
 * The authorize request without a screen of its own (267): only the sign-on library's browser
 * screen shows, over the caller, with the loading indicator behind it when type is 0. The result
 * is "AuthorizationCodeData", as from CompanionUtilAuthorizeActivity.
 */
public class CompanionUtilAuthorizeTransparentActivity extends CompanionUtilBaseLegacyActivity {
    private static final String TAG = CompanionUtilAuthorizeTransparentActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CompanionUtilLogUtil.d(TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getIntent().getBooleanExtra("hasStatusBarColor", false)) {
            setStatusBarTransparentColor();
        }
        if (getIntent().getIntExtra("type", 0) == 0) {
            setContentView(R_layout("companionutil_layout_activity_signin_transparent"));
        }
        CompanionUtilAuthorizeActivity.authorize(this, false);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            CompanionUtilOAuthClient.INSTANCE.cancel();
            CompanionUtilAuthorizeActivity.finishResult(this, 0, 0, null);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
