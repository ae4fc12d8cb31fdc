// Stand-in for the sign-on library (an outside SDK): the options of an authorization request.
package com.draratro.snei.np.android.sso.share.oauth.versa;

import android.os.Bundle;

public class VersaOAuthClientOption {
    String serviceEntity;
    String duid;
    Bundle queryExtras;

    public void setServiceEntity(String serviceEntity) {
        this.serviceEntity = serviceEntity;
    }

    public void setDuid(String duid) {
        this.duid = duid;
    }

    public void setQueryExtras(Bundle queryExtras) {
        this.queryExtras = queryExtras;
    }
}
