// Stand-in for the sign-on library (an outside SDK): the states of a delegate.
package com.draratro.snei.np.android.sso.client.internal.delegate;

public enum DelegateStateId {
    SignedIn,
    SignedOut,
    Invalidated,
    Disposed
}
