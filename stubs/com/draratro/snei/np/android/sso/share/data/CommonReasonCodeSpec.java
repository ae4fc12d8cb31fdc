// Stand-in for the sign-on library (an outside SDK): what a reason code asks of its caller. Codes that a sign-in
// through the browser screen can cure come back with a view intent.
package com.draratro.snei.np.android.sso.share.data;

import com.draratro.snei.np.android.sso.server.SignInServer;

public final class CommonReasonCodeSpec {
    private final boolean returnIntent;

    private CommonReasonCodeSpec(boolean returnIntent) {
        this.returnIntent = returnIntent;
    }

    public static CommonReasonCodeSpec lookupReasonCodeSpec(int reasonCode) {
        return new CommonReasonCodeSpec(reasonCode == CommonReasonCode.NO_ACTIVITY
                || reasonCode == CommonReasonCode.NO_REFRESH_TOKEN
                || reasonCode == CommonReasonCode.INVALID_STATE
                || reasonCode == CommonReasonCode.makeReasonCode(CommonReasonCode.VERSA_SERVER, SignInServer.INVALID_GRANT));
    }

    public boolean isReturnIntentInAuthenticator() {
        return returnIntent;
    }
}
