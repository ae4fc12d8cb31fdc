// Stand-in for the sign-on library (an outside SDK): told of each state change of a delegate.
package com.draratro.snei.np.android.sso.client.internal.delegate;

public interface DelegateListener {
    void onStateChanged(AbstractDelegate delegate, DelegateStateId stateId);
}
