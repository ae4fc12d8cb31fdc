// Stand-in for the sign-on library (an outside SDK): an error that the token service answered.
package com.draratro.snei.np.android.sso.share.oauth.exception;

import com.draratro.snei.np.android.sso.share.data.CommonReasonCode;

public class VersaServerException extends VersaException {
    public VersaServerException(int httpStatus, int errorCode) {
        super(CommonReasonCode.VERSA_SERVER, httpStatus, errorCode, null);
    }
}
