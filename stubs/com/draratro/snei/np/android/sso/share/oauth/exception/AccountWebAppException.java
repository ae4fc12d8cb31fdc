// Stand-in for the sign-on library (an outside SDK): an error that the account web pages reported.
package com.draratro.snei.np.android.sso.share.oauth.exception;

import com.draratro.snei.np.android.sso.share.data.CommonReasonCode;

public class AccountWebAppException extends NpamException {
    private final int pdrErrorCode;

    public AccountWebAppException(int pdrErrorCode) {
        super(CommonReasonCode.makeReasonCode(CommonReasonCode.ACCOUNT_WEB_APP, pdrErrorCode), "page error " + pdrErrorCode, null);
        this.pdrErrorCode = pdrErrorCode;
    }

    public int getPdrErrorCode() {
        return pdrErrorCode;
    }
}
