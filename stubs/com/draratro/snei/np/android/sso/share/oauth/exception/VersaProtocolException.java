// Stand-in for the sign-on library (an outside SDK): an answer of the token service that the library cannot read.
package com.draratro.snei.np.android.sso.share.oauth.exception;

import com.draratro.snei.np.android.sso.share.data.CommonReasonCode;

public class VersaProtocolException extends VersaException {
    public VersaProtocolException(int httpStatus, int errorCode) {
        this(httpStatus, errorCode, null);
    }

    public VersaProtocolException(int httpStatus, int errorCode, Throwable cause) {
        super(CommonReasonCode.VERSA_PROTOCOL, httpStatus, errorCode, cause);
    }
}
