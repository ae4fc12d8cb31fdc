// Stand-in for the sign-on library (an outside SDK): thrown when a delegate is used after it was disposed or
// invalidated.
package com.draratro.snei.np.android.sso.client;

public class InvalidInstanceException extends Exception {
    public InvalidInstanceException(String message) {
        super(message);
    }
}
