// Stand-in for the sign-on library (an outside SDK): a failed exchange with the token service, with its HTTP
// status and error number.
package com.draratro.snei.np.android.sso.share.oauth.exception;

import com.draratro.snei.np.android.sso.share.data.CommonReasonCode;

public class VersaException extends NpamException {
    private final int httpStatus;
    private final int errorCode;

    VersaException(int base, int httpStatus, int errorCode, Throwable cause) {
        super(CommonReasonCode.makeReasonCode(base, errorCode), "HTTP " + httpStatus + ", error " + errorCode, cause);
        this.httpStatus = httpStatus;
        this.errorCode = errorCode;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
