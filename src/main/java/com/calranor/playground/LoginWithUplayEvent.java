/*
 * Display event that carries a user's credentials: the public constructor builds an owned native
 * event from the given Credentials, and delete frees it before DisplayEvent's own delete runs.
 */
package com.calranor.playground;

public class LoginWithUplayEvent extends DisplayEvent {
  private long swigCPtr;

  protected LoginWithUplayEvent(long cPtr, boolean cMemoryOwn) {
    // The base gets the address upcast to DisplayEvent, while this class keeps the original
    // address for its own delete.
    super(PlaygroundJNI.LoginWithUplayEvent_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(LoginWithUplayEvent obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PlaygroundJNI.delete_LoginWithUplayEvent(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public LoginWithUplayEvent(Credentials credentials) {
    this(PlaygroundJNI.new_LoginWithUplayEvent(Credentials.getCPtr(credentials), credentials), true);
  }

}
