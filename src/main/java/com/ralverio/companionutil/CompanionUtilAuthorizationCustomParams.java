package com.ralverio.companionutil;

import android.os.Bundle;

/**
 * Extra query parameters that authorization requests carry to the authorization server.
 */
public class CompanionUtilAuthorizationCustomParams {
    private final Bundle mParams = new Bundle();

    public void put(String name, String value) {
        mParams.putString(name, value);
    }

    Bundle toBundle() {
        return new Bundle(mParams);
    }
}
