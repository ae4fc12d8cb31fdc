// Stand-in for the sign-on library (an outside SDK): checks that the library may run. The stand-in has no
// condition of its own to check.
package com.draratro.snei.np.android.sso.client.internal.util;

public class PreconditionChecker {
    private static final PreconditionChecker INSTANCE = new PreconditionChecker();

    public static PreconditionChecker getInstance() {
        return INSTANCE;
    }

    public void check() {
    }
}
