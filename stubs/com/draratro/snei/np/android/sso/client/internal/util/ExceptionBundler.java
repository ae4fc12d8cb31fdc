// Stand-in for the sign-on library (an outside SDK): the result bundle of a failed operation. It carries the
// reason code under "9qz" and, for a failed exchange with the token service, its HTTP status and error number.
package com.draratro.snei.np.android.sso.client.internal.util;

import android.accounts.AccountManager;
import android.accounts.OperationCanceledException;
import android.os.Bundle;

import com.draratro.snei.np.android.sso.share.data.CommonReasonCode;
import com.draratro.snei.np.android.sso.share.oauth.exception.NpamException;
import com.draratro.snei.np.android.sso.share.oauth.exception.VersaException;

public final class ExceptionBundler {
    private ExceptionBundler() {
    }

    public static Bundle toBundle(Exception exception) {
        int reasonCode;
        if (exception instanceof NpamException) {
            reasonCode = ((NpamException) exception).getReasonCode();
        } else if (exception instanceof OperationCanceledException) {
            reasonCode = CommonReasonCode.USER_CANCEL;
        } else if (exception instanceof IllegalStateException) {
            reasonCode = CommonReasonCode.INVALID_STATE;
        } else if (exception instanceof IllegalArgumentException) {
            reasonCode = CommonReasonCode.INVALID_ARGUMENT;
        } else {
            reasonCode = CommonReasonCode.UNKNOWN;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        bundle.putString(AccountManager.KEY_ERROR_MESSAGE, String.valueOf(exception));
        bundle.putInt("9qz", reasonCode);
        if (exception instanceof VersaException) {
            bundle.putInt("versa_http_status", ((VersaException) exception).getHttpStatus());
            bundle.putInt("versa_error_code", ((VersaException) exception).getErrorCode());
        }
        return bundle;
    }
}
